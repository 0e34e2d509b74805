/*
 * Forge-bus handlers for door controllers. When a broken block belongs to a door, that door's
 * links are dropped a tick later if the controller block is really gone. Right-clicks go through
 * the timer, texture brush and frame-material handlers before falling back to controller linking.
 * With a DoorControllerItem in hand, clicking any part of a door stores the controller position in
 * the stack; with other items, clicks on linked doors are swallowed on the server.
 */
package hu.zennerel.listener;

import hu.zennerel.block.HatchDoor2ProxyBlock;
import hu.zennerel.block.HatchDoor3ProxyBlock;
import hu.zennerel.block.HatchDoor4ProxyBlock;
import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.util.ArkFrameMaterial;
import hu.zennerel.util.BigOFrameMaterial;
import hu.zennerel.util.DoorControllerLinkHandler;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.DoorTextureBrush;
import hu.zennerel.util.DoorTimerInteraction;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "g3project_doors_reborn")
public final class DoorControllerListener {
    private DoorControllerListener() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only server levels are handled, because the link lookup and removal here need a
        // ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos controllerPos = DoorControllerLinkHandler.findDoorController(level, event.getPos());
        if (controllerPos != null) {
            // The block type at the controller is captured before the break takes effect, so the
            // delayed check can tell whether it was replaced.
            Block originalBlock = level.m_8055_(controllerPos).m_60734_();
            // Check a tick later whether the door block is really gone before dropping its links
            ScheduledTaskManager.schedule(level, 1, () -> {
                // Links are kept if the position fails m_46805_ or still holds the captured block.
                // That covers a break that was canceled and a break that removed another part of
                // the door while the controller stayed.
                if (!level.m_46805_(controllerPos)
                        || level.m_8055_(controllerPos).m_60713_(originalBlock)) {
                    return;
                }

                DoorControllerLinks.removeDoor(level, controllerPos);
            });
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // The handlers are tried in a fixed order, and the first one that returns true claims the
        // click. The result is SUCCESS where m_5776_ is true and CONSUME otherwise.
        if (DoorTimerInteraction.open(event.getLevel(), event.getPos(), player, event.getHand())) {
            event.setCancellationResult(event.getLevel().m_5776_() ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        if (DoorTextureBrush.tryApply(event.getLevel(), event.getPos(), player, event.getHand())) {
            event.setCancellationResult(event.getLevel().m_5776_() ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        if (ArkFrameMaterial.tryApply(event.getLevel(), event.getPos(), player, event.getHand())) {
            event.setCancellationResult(event.getLevel().m_5776_() ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        if (BigOFrameMaterial.tryApply(event.getLevel(), event.getPos(), player, event.getHand())) {
            event.setCancellationResult(event.getLevel().m_5776_() ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        ItemStack stack = player.m_21120_(event.getHand());
        if (!(stack.m_41720_() instanceof DoorControllerItem)) {
            // When a hatch proxy block allows building with the held stack, the event is left
            // untouched so normal placement against it goes ahead.
            if (HatchDoor4ProxyBlock.allowsBuilding(event.getLevel().m_8055_(event.getPos()), stack)) {
                return;
            }

            if (HatchDoor3ProxyBlock.allowsBuilding(event.getLevel().m_8055_(event.getPos()), stack)) {
                return;
            }

            if (HatchDoor2ProxyBlock.allowsBuilding(event.getLevel().m_8055_(event.getPos()), stack)) {
                return;
            }

            // Clicks with other items on a linked door are canceled only on the server, with
            // SUCCESS as the result; the client side is not canceled here.
            if (!event.getLevel().m_5776_() && event.getLevel() instanceof ServerLevel serverLevel) {
                BlockPos doorPos = DoorControllerLinkHandler.findDoorController(serverLevel, event.getPos());
                if (doorPos != null && DoorControllerLinks.isDoorLinked(serverLevel, doorPos)) {
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    event.setCanceled(true);
                }
            }
            return;
        }

        BlockPos doorPos = DoorControllerLinkHandler.findDoorController(event.getLevel(), event.getPos());
        if (doorPos == null) {
            return;
        }

        // The link is written on both sides. The client then highlights the door with the value
        // 100, and the server sends the coordinates in a message.
        DoorControllerItem.setLinkedDoor(stack, doorPos, event.getLevel());
        if (event.getLevel().m_5776_()) {
            DoorControllerItem.showLinkedDoorHighlight(event.getLevel(), doorPos, 100);
        } else {
            player.m_5661_(Component.m_237113_(
                    "Door Controller linked: X " + doorPos.m_123341_()
                            + " Y " + doorPos.m_123342_()
                            + " Z " + doorPos.m_123343_()
            ), true);
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
