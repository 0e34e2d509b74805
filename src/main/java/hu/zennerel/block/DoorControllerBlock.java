/*
 * Links a placed controller block to one door and toggles that door on each rising edge of
 * redstone power at the controller. Placement reads the door position from the item stack, checks
 * dimension, door type, range and the shared DoorControllerLinks registry, and only then stores
 * the position in the DoorControllerBlockEntity. Neighbor updates run the same edge check that
 * placement ends with, comparing current power against the wasPowered flag kept in the block
 * entity. Using the block reports the link, while removal of the block or a failed toggle
 * unregisters the controller so its slot on the door is released.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.DoorControllerBlockEntity;
import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.util.DoorControllerLinkHandler;
import hu.zennerel.util.DoorControllerLinks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class DoorControllerBlock extends BaseEntityBlock implements EntityBlock {

    public DoorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Linking runs only where m_5776_ is false; the ServerLevel casts further down rely on
        // this guard having returned first.
        if (level.m_5776_()) {
            return;
        }
        if (!(level.m_7702_(pos) instanceof DoorControllerBlockEntity controller)) {
            return;
        }

        // A stack that carries no link leaves the controller unlinked and sends no message.
        BlockPos linkedDoor = DoorControllerItem.getLinkedDoor(stack);
        if (linkedDoor == null) {
            return;
        }

        // The dimension check comes before the door and range checks because those read this
        // level; every rejection below clears the controller, so it never keeps a link that failed
        // a check.
        if (!DoorControllerItem.isLinkedDimension(stack, level)) {
            controller.clearLinkedDoor();
            if (placer instanceof Player player) {
                player.m_5661_(
                        Component.m_237113_("Door link belongs to another dimension or is outdated. Select the door again."),
                        true
                );
            }
            return;
        }

        // A missing or unsupported door is dropped without telling the placer, unlike the other
        // rejections.
        if (!DoorControllerLinkHandler.isSupportedDoor(level, linkedDoor)) {
            controller.clearLinkedDoor();
            return;
        }
        if (!DoorControllerLinkHandler.isInRange(pos, linkedDoor)) {
            controller.clearLinkedDoor();
            if (placer instanceof Player player) {
                player.m_5661_(
                        Component.m_237113_("The linked door is too far away. Max range: 50 blocks."),
                        true
                );
            }
            return;
        }
        // Registration is the last check, so the registry never counts a controller that an
        // earlier check refused; a refusal from tryRegister is reported as the door already having
        // 4 controllers.
        if (!DoorControllerLinks.tryRegister((ServerLevel) level, linkedDoor, pos)) {
            controller.clearLinkedDoor();
            if (placer instanceof Player player) {
                player.m_5661_(
                        Component.m_237113_("This door is already linked to 4 controllers."),
                        true
                );
            }
            return;
        }

        controller.setLinkedDoorPos(linkedDoor);
        // Syncs power at once: if isPowered is true at placement and the stored wasPowered is
        // false, the door toggles right away instead of waiting for the next neighbor update.
        handleRedstoneChange((ServerLevel) level, pos, controller);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {

        if (!(level.m_7702_(pos) instanceof DoorControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }

        // Where m_5776_ is true the use only highlights the linked door, passing 100 to
        // showLinkedDoorHighlight, and returns SUCCESS whether or not a link exists.
        BlockPos linkedDoor = controller.getLinkedDoorPos();
        if (level.m_5776_()) {
            if (linkedDoor != null) {
                DoorControllerItem.showLinkedDoorHighlight(level, linkedDoor, 100);
            }
            return InteractionResult.SUCCESS;
        }

        if (linkedDoor == null) {
            player.m_5661_(Component.m_237113_("No linked door."), true);
            return InteractionResult.SUCCESS;
        }

        // A door that no longer passes isSupportedDoor is removed from both the registry and the
        // controller, while an out-of-range door only warns and keeps its link.
        if (!DoorControllerLinkHandler.isSupportedDoor(level, linkedDoor)) {
            DoorControllerLinks.unregister((ServerLevel) level, linkedDoor, pos);
            controller.clearLinkedDoor();
            player.m_5661_(Component.m_237113_("Linked door not found. Link cleared."), true);
            return InteractionResult.SUCCESS;
        }

        if (!DoorControllerLinkHandler.isInRange(pos, linkedDoor)) {
            player.m_5661_(
                    Component.m_237113_("The linked door is too far away. Max range: 50 blocks."),
                    true
            );
            return InteractionResult.SUCCESS;
        }

        player.m_5661_(Component.m_237113_(
                "Linked door: X " + linkedDoor.m_123341_()
                        + " Y " + linkedDoor.m_123342_()
                        + " Z " + linkedDoor.m_123343_()),
                true
        );
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                        BlockPos fromPos, boolean moving) {

        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);

        if (level.m_5776_()) {
            return;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!(level.m_7702_(pos) instanceof DoorControllerBlockEntity controller)) {
            return;
        }

        handleRedstoneChange(serverLevel, pos, controller);
    }

    /**
     * Edge detector shared by placement and neighbor updates: the new power state is stored before
     * any early return, so a falling edge is remembered and the next rising edge toggles again.
     * Only a rising edge acts; for example off to on toggles the door, while on to on and on to
     * off change nothing but the stored flag.
     */
    private void handleRedstoneChange(ServerLevel level, BlockPos pos, DoorControllerBlockEntity controller) {
        boolean powered = isPowered(level, pos);
        boolean wasPowered = controller.wasPowered();

        if (powered == wasPowered) {
            return;
        }
        controller.setWasPowered(powered);

        if (!powered) {
            return;
        }

        BlockPos linkedDoor = controller.getLinkedDoorPos();
        if (linkedDoor == null) {
            return;
        }

        // Out of range skips the toggle but keeps the link in place.
        if (!DoorControllerLinkHandler.isInRange(pos, linkedDoor)) {
            return;
        }

        // When toggleDoor returns false the link is dropped from the registry and from the
        // controller, so later rising edges do nothing.
        if (!DoorControllerLinkHandler.toggleDoor(level, linkedDoor)) {
            DoorControllerLinks.unregister(level, linkedDoor, pos);
            controller.clearLinkedDoor();
        }
    }

    /**
     * Any of three readings counts as power: a true m_276867_ at pos, a positive m_277086_ at pos,
     * or a positive m_277185_ taken at pos.m_7494_() toward Direction.DOWN.
     */
    private boolean isPowered(Level level, BlockPos pos) {
        return level.m_276867_(pos)
                || level.m_277086_(pos) > 0
                || level.m_277185_(pos.m_7494_(), Direction.DOWN) > 0;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The registry entry is released only when the block itself changes, not on a mere state
        // change, and before super.m_6810_, so the block entity and its link are still readable.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_() && level instanceof ServerLevel serverLevel) {
            if (level.m_7702_(pos) instanceof DoorControllerBlockEntity controller && controller.getLinkedDoorPos() != null) {
                DoorControllerLinks.unregister(serverLevel, controller.getLinkedDoorPos(), pos);
            }
        }

        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Returns 15 while a door is linked and 0 otherwise.
        return level.m_7702_(pos) instanceof DoorControllerBlockEntity controller
                && controller.getLinkedDoorPos() != null ? 15 : 0;
    }

    @Override
    public float m_5880_(BlockState state, net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
        return 0.083333336F;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DoorControllerBlockEntity(pos, state);
    }
}
