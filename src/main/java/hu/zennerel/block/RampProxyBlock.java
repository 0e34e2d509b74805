/*
 * Invisible filler cell of a ramp that forwards its behaviour to the controller position stored in
 * its RampProxyBlockEntity. Redstone updates, shapes, right-clicks and pick-block are delegated to
 * the controller or the ramp item, and breaking a proxy also breaks the controller. Light blocking
 * comes from a per-cell LIGHT_BLOCKING flag instead of an animation step. Without a proxy block
 * entity the controller is null: the redstone, removal, use and break handlers then do nothing or
 * pass, and the shape helpers get a null controller.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.RampProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.RampManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

public class RampProxyBlock extends NonReplaceableDoorEntityBlock {
    /**
     * Set per cell; true blocks all light and stops skylight.
     */
    public static final BooleanProperty LIGHT_BLOCKING = BooleanProperty.m_61465_("light_blocking");

    public RampProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(LIGHT_BLOCKING, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LIGHT_BLOCKING); }
    @Override public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(LIGHT_BLOCKING) ? 15 : 0;
    }
    @Override public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_61143_(LIGHT_BLOCKING);
    }
    @Override public boolean m_7923_(BlockState state) { return false; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new RampProxyBlockEntity(pos, state); }
    private BlockPos main(BlockGetter level, BlockPos pos) {
        // Null when the block entity is missing or is not a proxy.
        return level.m_7702_(pos) instanceof RampProxyBlockEntity proxy ? proxy.controller() : null;
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        BlockPos controller = main(level, pos);
        // Neighbour changes at any cell re-run the redstone check for the whole ramp at its
        // controller.
        if (controller != null && level instanceof ServerLevel server) RampManager.redstone(server, controller);
    }
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (!state.m_60713_(next.m_60734_()) && !level.m_5776_()) {
            BlockPos controller = main(level, pos);
            // Skips controllers that RampManager reports as being removed, so their own trim of
            // these cells does not destroy them a second time; it also requires a ramp still
            // standing there.
            if (controller != null && !RampManager.isRemoving(controller)
                    && level.m_8055_(controller).m_60734_() instanceof RampBlock) {
                // Destroying with drops set to true drops the controller's loot.
                level.m_46961_(controller, true);
            }
        }
        super.m_6810_(state, level, pos, next, moving);
    }
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return RampManager.shape(level, pos, main(level, pos));
    }
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return RampManager.collisionShape(level, pos, main(level, pos), context);
    }
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos controller = main(level, pos);
        // The controller's use is called with the controller's current state and position, so
        // toggling behaves the same whichever cell is clicked.
        return controller != null && level.m_8055_(controller).m_60734_() instanceof RampBlock block
                ? block.m_6227_(level.m_8055_(controller), level, controller, player, hand, hit) : InteractionResult.PASS;
    }
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The controller is read before the parent call runs.
        BlockPos controller = main(level, pos);
        super.m_5707_(level, pos, state, player);
        if (!level.m_5776_() && controller != null && level.m_8055_(controller).m_60734_() instanceof RampBlock) {
            // Drops only when the player is not in creative and has the right tool for the
            // controller's state.
            level.m_46953_(controller, !player.m_7500_() && player.m_36298_(level.m_8055_(controller)), player);
        }
    }
    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block on any cell gives the ramp item.
        return new ItemStack(ModBlocks.RAMP_ITEM.get());
    }
    /**
     * Pistons cannot push proxy cells.
     */
    @Override public PushReaction getPistonPushReaction(BlockState state) { return PushReaction.BLOCK; }
}
