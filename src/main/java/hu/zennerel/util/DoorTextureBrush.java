/*
 * Resolves door texture and model paths according to whether a block entity has its
 * original-texture flag set, and handles the brush click that toggles that flag. tryApply first
 * defers to BigOTextureBrush and then finds the door through DoorControllerLinkHandler. It runs
 * permission checks, and on the server it toggles the shared DoorTextureState, updates the state's
 * ORIGINAL_TEXTURE where present, sends the update to clients and damages the item.
 */
package hu.zennerel.util;

import hu.zennerel.block.PlasmaDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared server-side authorization and texture state for door retexturing.
 */
public final class DoorTextureBrush {
    private DoorTextureBrush() {}

    /**
     * With the original flag set, "door.png" becomes "door_simple.png". The last four characters
     * are cut without checking the extension, so the path must end in .png.
     */
    public static ResourceLocation simpleTexture(BlockEntity entity, ResourceLocation current) {
        if (!(entity instanceof DoorTextureTarget target) || !target.textureState().original()) return current;
        String path = current.m_135815_();
        return new ResourceLocation(current.m_135827_(),
                path.substring(0, path.length() - ".png".length()) + "_simple.png");
    }

    /**
     * Only .geo.json and .png paths get the "_original" suffix before their extension, and
     * anything else is returned unchanged.
     */
    public static ResourceLocation resource(BlockEntity entity, ResourceLocation current) {
        if (!(entity instanceof DoorTextureTarget target) || !target.textureState().original()) return current;
        String path = current.m_135815_();
        if (path.endsWith(".geo.json")) {
            path = path.substring(0, path.length() - ".geo.json".length()) + "_original.geo.json";
        } else if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - ".png".length()) + "_original.png";
        } else {
            return current;
        }
        return new ResourceLocation(current.m_135827_(), path);
    }

    public static boolean tryApply(Level level, BlockPos clicked, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A stack of another item returns false so other interaction handlers can run.
        if (!stack.m_150930_(Items.f_271356_)) return false;
        if (BigOTextureBrush.tryApply(level, clicked, player, hand)) return true;
        BlockPos pos = DoorControllerLinkHandler.findDoorController(level, clicked);
        if (pos == null) return false;
        // From here on, returning true consumes the click even when nothing changes.
        if (!(level.m_7702_(pos) instanceof DoorTextureTarget target)) return true;
        // Spectators and players failing the build or interaction check at either position are
        // refused silently.
        if (player.m_5833_() || !player.m_36326_() || !level.m_7966_(player, clicked) || !level.m_7966_(player, pos)) return true;
        // The client stops here, and only the server toggles the state.
        if (level.m_5776_()) return true;

        DoorTextureState appearance = target.textureState();
        if (!appearance.tryToggle(level.m_46467_(), player.m_7500_())) {
            // Rounds remaining ticks up to whole seconds: 21 ticks give (21 + 19) / 20 = 2.
            long wait = (appearance.remaining(level.m_46467_()) + 19) / 20;
            player.m_5661_(Component.m_237113_("You can change the texture again in " + wait + " seconds."), true);
            return true;
        }
        BlockEntity entity = (BlockEntity) target;
        BlockState oldState = level.m_8055_(pos);
        BlockState state = oldState;

        // Only door blocks exposing ORIGINAL_TEXTURE get the flag mirrored into their block state.
        if (state.m_61138_(PlasmaDoorBlock.ORIGINAL_TEXTURE)) {
            state = state.m_61124_(PlasmaDoorBlock.ORIGINAL_TEXTURE, appearance.original());
            level.m_7731_(pos, state, 2);
        }
        // The entity is marked changed and a block update is sent even when the state is
        // unchanged, so the new texture state reaches clients.
        entity.m_6596_();
        level.m_7260_(pos, oldState, state, 2);

        // Costs one point of durability, and the callback handles breakage for the hand used.
        stack.m_41622_(1, player, user -> user.m_21190_(hand));
        return true;
    }
}
