/*
 * A trap door that players toggle by hand and that server code can set to a requested state
 * through requestApiState. Both paths write the open property with flag 2, which sends the change
 * to clients without notifying neighbors, and then play the set's open or close sound. Pistons,
 * fluids and entities cannot move, replace or destroy it, and mobs never path through it.
 */
package hu.zennerel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;

public class HandOpenIronTrapDoorBlock extends TrapDoorBlock {

    /**
     * Kept so that use and requestApiState can pick the set's open or close sound.
     */
    private final BlockSetType soundSetType;

    public HandOpenIronTrapDoorBlock(BlockBehaviour.Properties properties, BlockSetType blockSetType) {
        super(properties, blockSetType);
        this.soundSetType = blockSetType;
    }

    public boolean canEntityDestroy(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * No fluid may replace the trap door.
     */
    public boolean m_5946_(BlockState state, Fluid fluid) {
        return false;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Spectators pass. Cycling flips the open value, and the sound is chosen from the new
        // value, so opening plays the open sound.
        if (player.m_5833_()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            BlockState toggled = state.m_61122_(f_57514_);
            level.m_7731_(pos, toggled, 2);
            boolean open = toggled.m_61143_(f_57514_);
            level.m_5594_(null, pos, open ? this.soundSetType.f_271258_() : this.soundSetType.f_271425_(), SoundSource.BLOCKS, 2.8125f, 1.0f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Sets the trap door to exactly the requested state. Nothing happens if the block at pos is
     * not this trap door or already has that state, so a repeated request plays no sound. Example:
     * open set to true on a closed trap door writes true and plays the open sound, and a second
     * identical call returns early.
     */
    public void requestApiState(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() != this || state.m_61143_(TrapDoorBlock.f_57514_) == open) {
            return;
        }
        level.m_7731_(pos, state.m_61124_(TrapDoorBlock.f_57514_, open), 2);
        level.m_5594_(null, pos, open ? this.soundSetType.f_271258_() : this.soundSetType.f_271425_(), SoundSource.BLOCKS, 2.8125f, 1.0f);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return super.m_5573_(context);
    }

    /**
     * Returns false for every path type, so mobs never plan a route through it, whether it is open
     * or closed.
     */
    public boolean m_7357_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }

    /**
     * Rotation and mirroring return the state unchanged.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }
}
