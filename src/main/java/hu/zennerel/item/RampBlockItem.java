/*
 * Block item for the ramp that picks a workable origin before placing and checks the whole
 * footprint for obstruction. m_7732_ tries the RampPlacement origins in order and keeps the first
 * context that passes m_7059_ and gets a state from m_5965_. m_40610_ then rejects the placement
 * if any RampGeometry cell is obstructed, and m_40576_ messages a server player when placement
 * fails.
 */
package hu.zennerel.item;

import hu.zennerel.block.RampBlock;
import hu.zennerel.util.RampGeometry;
import hu.zennerel.util.RampPlacement;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RampBlockItem extends BlockItem {

    public RampBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        super.m_7373_(stack, level, lines, flags);
        // The footprint text is a fixed string that is not computed from RampGeometry.
        lines.add(Component.m_237113_("Required space: 4 x 7 blocks").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public BlockPlaceContext m_7732_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos clicked = context.m_8083_();

        // Try each possible origin and use the first one the ramp fits at
        for (BlockPos origin : RampPlacement.origins(clicked, facing)) {
            // The clicked position reuses the original context; every other origin gets a copy
            // built by m_43644_ that keeps the original's m_43719_ value.
            BlockPlaceContext candidate = origin.equals(clicked)
                ? context
                : BlockPlaceContext.m_43644_(context, origin, context.m_43719_());

            if (candidate.m_7059_() && m_5965_(candidate) != null) {
                return candidate;
            }
        }

        // When no origin passes both checks, null is returned instead of a context.
        return null;
    }

    @Override
    protected boolean m_40610_(BlockPlaceContext context, BlockState state) {
        if (!super.m_40610_(context, state)) {
            return false;
        }

        // Cell offsets come from RampGeometry for the state's FACING, with 0 as the second
        // argument. Each offset is added to the origin and its shape is moved to that absolute
        // position before the level check with the placing player, so one blocked cell rejects the
        // whole ramp.
        for (Map.Entry<BlockPos, VoxelShape> cell :
            RampGeometry.cells(state.m_61143_(RampBlock.FACING), 0).entrySet()) {
            BlockPos pos = context.m_8083_().m_121955_(cell.getKey());
            if (!context.m_43725_().m_5450_(context.m_43723_(), cell.getValue().m_83216_(
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        InteractionResult result = super.m_40576_(context);
        // Only a FAIL on the server with a ServerPlayer produces feedback; the result is returned
        // unchanged either way.
        if (result == InteractionResult.FAIL && context.m_43723_() instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_("Not enough space for the ramp. Required frame: 4 x 7 blocks."), true);
            player.f_36095_.m_182423_();
        }
        return result;
    }
}
