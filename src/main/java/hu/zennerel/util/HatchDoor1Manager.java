/*
 * Locates a hatch controller from either its own cell or its proxy cell, and drives its animation
 * state from toggles and redstone. The proxy sits one block behind the controller, opposite their
 * shared FACING; findController and removeProxy both rely on that placement and on the facings
 * matching. Among these methods, request alone writes ANIMATION. While the hatch is moving it only
 * records a wish on the block entity; otherwise it starts a new open or close. toggle and redstone
 * both reach it.
 */
package hu.zennerel.util;

import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.block.HatchDoor1ProxyBlock;
import hu.zennerel.blockentity.HatchDoor1BlockEntity;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Proxy ownership, controller discovery and safe animation command handling.
 */
public final class HatchDoor1Manager {
    private HatchDoor1Manager() {
    }

    /**
     * Returns pos for a controller. For a proxy, it steps one block along the proxy's FACING and
     * accepts that cell only if it holds a controller with the same FACING. Anything else,
     * including a proxy with no matching controller, yields null, which callers must check.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.HATCH_DOOR1.get())) return pos;
        if (state.m_60713_(ModBlocks.HATCH_DOOR1_PROXY.get())) {
            Direction facing = state.m_61143_(HatchDoor1ProxyBlock.FACING);
            BlockPos main = pos.m_121945_(facing);
            BlockState controller = level.m_8055_(main);
            if (controller.m_60713_(ModBlocks.HATCH_DOOR1.get()) && controller.m_61143_(HatchDoor1Block.FACING) == facing)
                return main;
        }
        return null;
    }

    /**
     * The facing must match, so that a proxy belonging to a neighbouring hatch is not treated as
     * this one's.
     */
    private static boolean ownedProxy(BlockState state, Direction facing) {
        return state.m_60713_(ModBlocks.HATCH_DOOR1_PROXY.get())
                && state.m_61143_(HatchDoor1ProxyBlock.FACING) == facing;
    }

    public static void removeProxy(Level level, BlockPos pos, Direction facing) {
        // The proxy sits opposite the controller's FACING, the reverse of the step findController
        // takes.
        BlockPos other = pos.m_121945_(facing.m_122424_());
        if (ownedProxy(level.m_8055_(other), facing)) level.m_7471_(other, false);
    }

    public static void request(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR1.get()) || !(level.m_7702_(pos) instanceof HatchDoor1BlockEntity entity))
            return;
        // Animation states: 1 opening, 2 open, 3 closing
        int animation = state.m_61143_(HatchDoor1Block.ANIMATION);
        // While the hatch is moving, only the desired target is stored on the block entity; the
        // running animation is not restarted.
        if (animation == 1 || animation == 3) {
            entity.setDesiredOpen(open);
            return;
        }
        // Returns when the hatch already rests at the requested end. For example, a close request
        // with animation 0 returns here, while an open request with animation 0 goes on.
        if ((animation == 2) == open) return;
        removeProxy(level, pos, state.m_61143_(HatchDoor1Block.FACING));
        // Removing the proxy can update neighbouring blocks, so the state is read again and the
        // controller and motion checks are repeated before acting.
        state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR1.get())) return;
        if (state.m_61143_(HatchDoor1Block.ANIMATION) == 1
                || state.m_61143_(HatchDoor1Block.ANIMATION) == 3) {
            entity.setDesiredOpen(open);
            return;
        }
        entity.begin(open);
        level.m_7731_(pos, state.m_61124_(HatchDoor1Block.ANIMATION, open ? 1 : 3), Block.UPDATE_ALL);
        level.m_5594_(null, pos, open ? ModSounds.HATCH_DOOR1_OPEN.get() : ModSounds.HATCH_DOOR1_CLOSE.get(),
                SoundSource.BLOCKS, 0.65F, 1.0F);
    }

    /**
     * Flips the stored desired target, not the current animation, so a second toggle during motion
     * reverses the wish through request.
     */
    public static void toggle(ServerLevel level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof HatchDoor1BlockEntity entity)) return;
        request(level, pos, !entity.desiredOpen());
    }

    public static void redstone(ServerLevel level, BlockPos pos) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) return;
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR1.get())
                || !(level.m_7702_(pos) instanceof HatchDoor1BlockEntity entity)) return;
        BlockPos other = pos.m_121945_(state.m_61143_(HatchDoor1Block.FACING).m_122424_());
        // Power is read at both the controller and the proxy cell behind it, so a signal on either
        // side counts.
        boolean powered = level.m_276867_(pos) || level.m_276867_(other);
        // Only a change against the stored POWERED goes on, so a steady signal does not retrigger
        // the hatch.
        if (powered == state.m_61143_(HatchDoor1Block.POWERED)) return;
        level.m_7731_(pos, state.m_61124_(HatchDoor1Block.POWERED, powered), Block.UPDATE_CLIENTS);
        // A rising edge stamps the game time and toggles. A falling edge closes only if power
        // lasted at least 50 ticks: powered at tick 100 and cut at 130 gives 30, so the hatch
        // stays put; cut at 160 gives 60, so it closes.
        if (powered) {
            entity.powerStarted = level.m_46467_();
            toggle(level, pos);
        } else if (level.m_46467_() - entity.powerStarted >= 50L) {
            request(level, pos, false);
        }
        // Marks the block entity changed after each edge, covering a new powerStarted.
        entity.m_6596_();
    }
}
