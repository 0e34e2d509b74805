/*
 * Fills the cells of a multi-cell hatch with invisible proxy blocks that stand in for a
 * HatchDoor2Block controller. Each proxy state stores its offset from the controller, plus copies
 * of the controller's facing, animation and wall flags, and HatchDoor2Geometry turns these into
 * the cell's shapes. Clicks, neighbour updates and player breaking are passed on to the position
 * returned by HatchDoor2Manager.findController. Raised (non-base) cells can be waterlogged and
 * built into with ordinary block items. When a base cell is replaced outside a manager-driven
 * removal, it breaks the controller it offsets back to.
 */
package hu.zennerel.block;

import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.HatchDoor2Geometry;
import hu.zennerel.util.HatchDoor2Manager;
import hu.zennerel.util.HatchDoor2Offsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor2ProxyBlock extends WaterloggedHatchProxyBlock {
    /**
     * These reuse HatchDoor2Offsets' own properties, so its x, z and decode helpers can read
     * states built here; Y is stored encoded and always read back through decode.
     */
    public static final IntegerProperty OFFSET_X = HatchDoor2Offsets.X;
    public static final IntegerProperty OFFSET_Y = HatchDoor2Offsets.Y;
    public static final IntegerProperty OFFSET_Z = HatchDoor2Offsets.Z;

    public HatchDoor2ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every added property starts at zero offset, north, animation 0 and floor mode.
        m_49959_(m_49966_()
                .m_61124_(OFFSET_X, 0)
                .m_61124_(OFFSET_Y, 0)
                .m_61124_(OFFSET_Z, 0)
                .m_61124_(HatchDoor2Block.FACING, Direction.NORTH)
                .m_61124_(HatchDoor2Block.ANIMATION, 0)
                .m_61124_(HatchDoor2Block.WALL, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeping the parent's registration means its properties stay in the state alongside the
        // offset and copied controller properties added here.
        super.m_7926_(builder);
        builder.m_61104_(OFFSET_X, OFFSET_Y, OFFSET_Z,
                HatchDoor2Block.FACING,
                HatchDoor2Block.ANIMATION,
                HatchDoor2Block.WALL);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Proxies draw nothing themselves; what players select or bump into comes only from the
        // shape methods below.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean canWaterlog(BlockState state) {
        // Only raised cells may hold water; base cells always report false.
        return isRaisedPart(state);
    }

    /** True for proxy cells of the hatch that are not one of its base cells. */
    public static boolean isRaisedPart(BlockState state) {
        // The block-type test runs first, so a state from another block never has these properties
        // read. The base-cell test uses the decoded Y together with wall and facing, because which
        // offsets count as base cells depends on the hatch's orientation.
        return state.m_60734_() instanceof HatchDoor2ProxyBlock
                && !HatchDoor2Geometry.isBaseCell(HatchDoor2Offsets.x(state), HatchDoor2Offsets.decode(state.m_61143_(OFFSET_Y)),
                HatchDoor2Offsets.z(state), state.m_61143_(HatchDoor2Block.WALL), state.m_61143_(HatchDoor2Block.FACING));
    }

    /**
     * A raised cell yields to any block item except a door controller item; the same rule drives
     * replacement and the click pass-through.
     */
    public static boolean allowsBuilding(BlockState state, ItemStack stack) {
        return isRaisedPart(state)
                && stack.m_41720_() instanceof BlockItem
                && !(stack.m_41720_() instanceof DoorControllerItem);
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // The stack being placed decides replacement, so base cells can never be built over.
        return allowsBuilding(state, context.m_43722_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This uses the same geometry as the controller, fed with this cell's offset, so each cell
        // gives its own slice of the hatch shape for the current animation frame.
        return HatchDoor2Geometry.selectionShape(state.m_61143_(HatchDoor2Block.FACING), state.m_61143_(HatchDoor2Block.WALL),
                state.m_61143_(HatchDoor2Block.ANIMATION), HatchDoor2Offsets.x(state), HatchDoor2Offsets.decode(state.m_61143_(OFFSET_Y)),
                HatchDoor2Offsets.z(state));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return HatchDoor2Geometry.collisionShape(state.m_61143_(HatchDoor2Block.FACING), state.m_61143_(HatchDoor2Block.WALL),
                state.m_61143_(HatchDoor2Block.ANIMATION), HatchDoor2Offsets.x(state), HatchDoor2Offsets.decode(state.m_61143_(OFFSET_Y)),
                HatchDoor2Offsets.z(state));
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // Returns 15 only for a base cell of a floor hatch (WALL false) at animation 0, and 0
        // otherwise; for example, the same base cell at animation 2 gives 0.
        return !state.m_61143_(HatchDoor2Block.WALL) && state.m_61143_(HatchDoor2Block.ANIMATION) == 0
                && HatchDoor2Geometry.isBaseCell(HatchDoor2Offsets.x(state), HatchDoor2Offsets.decode(state.m_61143_(OFFSET_Y)),
                HatchDoor2Offsets.z(state), state.m_61143_(HatchDoor2Block.WALL), state.m_61143_(HatchDoor2Block.FACING)) ? 15 : 0;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // True exactly when the method above returns 0, so the two always agree.
        return m_7753_(state, level, pos) == 0;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // If either hand holds the debug tool, the click passes so the tool's own use runs instead
        // of a toggle.
        if (ProxyDebugToolItem.isDebugTool(player.m_21205_())
                || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
            return InteractionResult.PASS;
        }
        // Both hands are checked so a player can build against a raised cell with a block item in
        // either hand without toggling the hatch.
        if (allowsBuilding(state, player.m_21205_()) || allowsBuilding(state, player.m_21206_())) {
            return InteractionResult.PASS;
        }
        // The controller may not be found (null); toggling happens only on the server, and the
        // same sided result is returned either way.
        BlockPos main = HatchDoor2Manager.findController(level, pos);
        if (main != null && level instanceof ServerLevel server) HatchDoor2Manager.toggle(server, main);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moved) {
        // Any neighbour change is forwarded to the controller as a redstone check, on the server
        // only.
        BlockPos main = HatchDoor2Manager.findController(level, pos);
        if (main != null && level instanceof ServerLevel server) HatchDoor2Manager.redstone(server, main);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos main = HatchDoor2Manager.findController(level, pos);
        if (main != null && !level.m_5776_()) {
            // Breaking any proxy breaks the controller, with the drop flag set to the negation of
            // player.m_7500_().
            level.m_46961_(main, !player.m_7500_());
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // This runs only when the block really changes to another block, on the server, for
        // positions the manager is not currently removing, and for base cells; raised cells can be
        // replaced by built blocks without tearing down the hatch.
        if (!newState.m_60713_(this) && !level.m_5776_() && !HatchDoor2Manager.isRemovingPart(pos) && !isRaisedPart(state)) {
            // The controller sits at pos minus the stored offset; for example, offset (1, 0, -1)
            // at (10, 64, 10) gives (9, 64, 11).
            BlockPos main = pos.m_7918_(
                    -HatchDoor2Offsets.x(state),
                    -HatchDoor2Offsets.decode(state.m_61143_(OFFSET_Y)),
                    -HatchDoor2Offsets.z(state)
            );
            // The controller is broken with drops only if a HatchDoor2Block is still at the
            // computed position.
            if (level.m_8055_(main).m_60734_() instanceof HatchDoor2Block)
                level.m_46961_(main, true);
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Picking any proxy yields the hatch item.
        return new ItemStack(ModBlocks.HATCH_DOOR2_ITEM.get());
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot move proxies, since a move would separate a cell from the offset it
        // stores.
        return PushReaction.BLOCK;
    }
}
