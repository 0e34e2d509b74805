/*
 * Runs a multi-block plasma door controller with a four-phase animation and a short transition.
 * Player use and redstone both call the public trigger. The trigger writes the transitional phase,
 * plays a sound, updates the block entity and schedules the final phase after
 * TRANSITION_DURATION_TICKS. Redstone acts only on edges: the last power level is kept on
 * PlasmaDoorBlockEntity and compared with the current one on each neighbour update. An open door
 * has no collision only for entity contexts. PlasmaDoorManager handles placement, shapes, power
 * checks and whole-door removal.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.PlasmaDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.PlasmaDoorManager;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PlasmaDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty   ANIMATION        = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Part of the block state with a default of false; this class never changes it.
     */
    public static final BooleanProperty   ORIGINAL_TEXTURE = BooleanProperty.m_61465_("original_texture");
    /**
     * Three ticks is one tick longer than the two-tick transition.
     */
    private static final int INTERACTION_LOCK_TICKS = 3;
    /**
     * Ticks from phase 1 or 3 to phase 2 or 0.
     */
    private static final int TRANSITION_DURATION_TICKS = 2;
    /**
     * 45/16 = 2.8125.
     */
    private static final float PLASMA_SOUND_VOLUME = 45.0f / 16.0f;

    public PlasmaDoorBlock(Properties props) {
        super(props);
        m_49959_(m_49966_()
                .m_61124_(FACING,           Direction.NORTH)
                .m_61124_(ANIMATION,        0)
                .m_61124_(ORIGINAL_TEXTURE, false));
    }

    /**
     * Rendered as the block model for each state, not by a block entity renderer.
     */
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    // ─── Placement ────────────────────────────────────────────────────────────

    @Nullable @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The facing is the reverse of the horizontal direction taken from the placement context.
        Direction face = ctx.m_8125_().m_122424_();
        BlockPos pos = ctx.m_8083_();
        // Returning null cancels placement; m_6402_ checks again afterwards.
        if (!PlasmaDoorManager.hasValidPlacement(ctx.m_43725_(), pos)) {
            return null;
        }
        // ORIGINAL_TEXTURE keeps its default of false.
        return m_49966_().m_61124_(FACING, face).m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline shape depends only on the state.
        return PlasmaDoorManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Whether the door is open is asked from the manager by position, not read from this
        // state, and the empty shape applies only to EntityCollisionContext queries; any other
        // context still gets the door shape.
        return PlasmaDoorManager.isOpenAt(level, pos) && ctx instanceof EntityCollisionContext
                ? Shapes.m_83040_()
                : PlasmaDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // No entity may destroy this block.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe makes mining 2.5 times faster, 0.025 against 0.01 per tick.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // PASS leaves the debug tool's click to the item.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) return InteractionResult.PASS;
        // A manual toggle goes straight to trigger, with no redstone flag and no scheduled
        // auto-close.
        if (!level.m_5776_() && level instanceof ServerLevel sl) trigger(sl, pos, state, !isOpen(state));
        return InteractionResult.m_19078_(level.m_5776_());
    }

    // ─── Redstone ─────────────────────────────────────────────────────────────

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moved) {
        super.m_6861_(state, level, pos, block, from, moved);
        // Only a server level handles redstone.
        if (level.m_5776_() || !(level instanceof ServerLevel sl)) return;
        handleRedstoneUpdate(sl, pos, state);
    }

    /**
     * Public, so other code can have the powered state checked again.
     */
    public void handleRedstoneUpdate(ServerLevel sl, BlockPos pos, BlockState state) {
        // Linked controllers can turn off external redstone for this door.
        if (DoorControllerLinks.shouldBlockExternalRedstone(sl, pos)) {
            return;
        }
        // Power on any part of the door counts.
        boolean now = PlasmaDoorManager.isAnyPartPowered(sl, pos);
        boolean was = wasLastPowered(sl, pos);
        // The stored level follows every change, even if the trigger below is refused. For
        // example, power rising while the door is opening saves true and does nothing, and the
        // door closes on the next falling edge only if it is fully open by then.
        if (now != was) setLastPowered(sl, pos, now);
        // A rising edge opens only a fully closed door, and a falling edge closes only a fully
        // open one; steady power causes nothing.
        if (now && !was && isClosed(state)) trigger(sl, pos, state, true);
        else if (!now && was && isOpen(state)) trigger(sl, pos, state, false);
    }

    // ─── Trigger ──────────────────────────────────────────────────────────────

    public void trigger(ServerLevel sl, BlockPos pos, BlockState state, boolean open) {
        int cur = state.m_61143_(ANIMATION);
        // Refused during phases 1 and 3 or while locked, with no sound.
        if (cur == 1 || cur == 3 || isInteractionLocked(sl, pos)) return;
        // The lock comes before the state change so neighbour updates from it cannot trigger
        // again.
        lockInteraction(sl, pos, INTERACTION_LOCK_TICKS);

        int transitioningState = open ? 1 : 3;
        int finalState = open ? 2 : 0;
        sl.m_7731_(pos, state.m_61124_(ANIMATION, transitioningState), 3);
        // The sound plays only if the block here is still this door.
        playTransitionSound(sl, pos, open);

        net.minecraft.world.level.block.entity.BlockEntity blockEntity = sl.m_7702_(pos);
        if (blockEntity instanceof PlasmaDoorBlockEntity doorBe) {
            // The destination is stored at once so a save during the transition keeps the stable
            // value.
            doorBe.setPersistedStableAnimation(finalState);
            doorBe.onAnimationTriggered(transitioningState);
        }

        // The task finishes only if the block is still this door in the same transitional phase.
        ScheduledTaskManager.schedule(sl, TRANSITION_DURATION_TICKS, () -> {
            BlockState current = sl.m_8055_(pos);
            if (current.m_60734_() != this) return;
            if (current.m_61143_(ANIMATION) != transitioningState) return;
            sl.m_7731_(pos, current.m_61124_(ANIMATION, finalState), 3);
            net.minecraft.world.level.block.entity.BlockEntity stateBlockEntity = sl.m_7702_(pos);
            if (stateBlockEntity instanceof PlasmaDoorBlockEntity finalDoorBe) {
                finalDoorBe.setPersistedStableAnimation(finalState);
                finalDoorBe.onAnimationTriggered(finalState);
            }
        });
    }

    private void playTransitionSound(ServerLevel sl, BlockPos pos, boolean open) {
        playMarkerSound(sl, pos,
                open ? ModSounds.PLASMA_DOOR_OPEN.get()  : ModSounds.PLASMA_DOOR_CLOSE.get(),
                PLASMA_SOUND_VOLUME, 1.0f);
    }

    private void playMarkerSound(ServerLevel sl, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // The sound is skipped if the block at the position is no longer this door.
        if (sl.m_8055_(pos).m_60734_() != this) return;
        sl.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    // ─── Placement / destruction ──────────────────────────────────────────────

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Placement is checked again after placement; on failure the server breaks the block with
        // drops.
        if (!PlasmaDoorManager.hasValidPlacement(level, pos)) {
            if (!level.m_5776_()) level.m_46961_(pos, true);
            return;
        }
        // Proxy parts are placed, then the block entity is given the starting phase for its
        // animation.
        PlasmaDoorManager.placeProxyBlocks(level, pos);
        net.minecraft.world.level.block.entity.BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof PlasmaDoorBlockEntity doorBe) doorBe.onAnimationTriggered(state.m_61143_(ANIMATION));
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server all parts are removed before the normal break handling.
        if (!level.m_5776_()) PlasmaDoorManager.breakWholeDoor(level, pos, player);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // An explosion removes the whole door on the server.
        if (!level.m_5776_()) PlasmaDoorManager.explodeWholeDoor(level, pos);
        super.onBlockExploded(state, level, pos, explosion);
    }

    // ─── Block state / rotation ───────────────────────────────────────────────

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(FACING, ANIMATION, ORIGINAL_TEXTURE); }
    /**
     * Rotation and mirroring leave the state unchanged.
     */
    @Override public BlockState m_6843_(BlockState state, Rotation rot)     { return state; }
    @Override public BlockState m_6943_(BlockState state, Mirror mir)       { return state; }
    /**
     * Pistons cannot push this block.
     */
    public PushReaction getPistonPushReaction(BlockState state)  { return PushReaction.BLOCK; }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity type comes from the mod registry.
        return ModBlockEntities.PLASMA_DOOR.get().m_155264_(pos, state);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private boolean isOpen(BlockState state)   { return state.m_61143_(ANIMATION) == 2; }
    /**
     * Phases 1 and 3 count as neither closed nor open.
     */
    private boolean isClosed(BlockState state) { return state.m_61143_(ANIMATION) == 0; }

    /**
     * A missing block entity reads as unpowered, so the next powered update counts as a rising
     * edge.
     */
    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof PlasmaDoorBlockEntity plasma && plasma.wasLastPowered();
    }

    /**
     * Without a PlasmaDoorBlockEntity the level is not stored.
     */
    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof PlasmaDoorBlockEntity plasma) {
            plasma.setLastPowered(powered);
        }
    }

    /**
     * A missing block entity reads as unlocked.
     */
    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof PlasmaDoorBlockEntity plasma && plasma.isInteractionLocked();
    }

    /**
     * Without a PlasmaDoorBlockEntity no lock is applied.
     */
    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof PlasmaDoorBlockEntity plasma) {
            plasma.lockInteractionForTicks(ticks);
        }
    }
}
