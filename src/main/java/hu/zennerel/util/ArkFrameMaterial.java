/*
 * Lets a player retexture an Ark door frame by using a held block on it, or restore the default
 * texture with the reset gesture. tryApply checks that the clicked block belongs to an Ark frame
 * and finds its controller's block entity, then on the server stores a block registry id as the
 * frame material. decode turns such an id back into a block state, or null when the block cannot
 * serve as a texture.
 */
package hu.zennerel.util;

import hu.zennerel.blockentity.ArkDoorBlockEntity;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public final class ArkFrameMaterial {
    private ArkFrameMaterial() {}

    /**
     * Gives the block's default state, or null when the id does not parse, names no registered
     * block, or that state fails any of the three checks that follow.
     */
    public static BlockState decode(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null || !BuiltInRegistries.f_256975_.m_7804_(key)) return null;
        BlockState state = BuiltInRegistries.f_256975_.m_7745_(key).m_49966_();
        return (state.m_60795_() || state.m_60799_() != RenderShape.MODEL || !state.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) ? null : state;
    }

    public static boolean tryApply(Level level, BlockPos clicked, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A reset needs both player checks and then accepts whatever is held, including an empty
        // hand; otherwise only a block item can supply a material.
        boolean reset = player.m_6144_() && stack.m_41619_();
        if (!reset && !(stack.m_41720_() instanceof BlockItem)) return false;
        if (!level.m_8055_(clicked).m_60713_(ModBlocks.ARK.get())
                && (!(level.m_7702_(clicked) instanceof MultiblockProxyBlockEntity proxy) || !proxy.isType("ark"))) {
            return false;
        }
        BlockPos origin = ArkDoorManager.findController(level, clicked);
        // Other proxies on the door are rejected: only the controller itself or a frame proxy can
        // be retextured.
        if (origin == null || (!origin.equals(clicked) && !ArkDoorManager.isFrameProxy(level, clicked))
                || !(level.m_7702_(origin) instanceof ArkDoorBlockEntity door)
                || player.m_5833_() || !player.m_36326_() || !level.m_7966_(player, origin)) {
            return false;
        }
        // A reset stores the empty id, and decode is not run on it.
        String material = reset ? "" : BuiltInRegistries.f_256975_.m_7981_(((BlockItem) stack.m_41720_()).m_40614_()).toString();
        // Both sides return true once the checks pass, but only the server changes the material
        // and sends the status message.
        if (!level.m_5776_()) {
            if (reset || decode(material) != null) {
                door.setFrameMaterial(material);
                player.m_5661_(Component.m_237113_(reset
                        ? "Ark frame texture restored."
                        : "Ark frame texture updated."), true);
            } else {
                player.m_5661_(Component.m_237113_("Use a full block to change the frame texture."), true);
            }
        }
        return true;
    }
}
