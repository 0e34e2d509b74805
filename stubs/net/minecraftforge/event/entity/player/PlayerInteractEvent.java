// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent: only the members this mod calls, worked out from its callers.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends net.minecraftforge.eventbus.api.Event {
    private final Player player;
    private final Level level;
    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, Level level, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.level = level;
        this.hand = hand;
        this.pos = pos;
    }

    public Player getEntity() {
        return player;
    }

    public Level getLevel() {
        return level;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** What the click returns when the event is cancelled; PASS unless a listener set it. */
    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    /**
     * Posted when a player right-clicks a block, before the block or the held item reacts.
     * Cancelling it stops both, and the click returns getCancellationResult().
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
            super(player, level, hand, pos);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
