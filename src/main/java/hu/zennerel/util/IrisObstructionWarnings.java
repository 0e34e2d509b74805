/*
 * Sends a message to players near an Iris controller when a transition is refused or when its open
 * passage holds a block with a non-empty shape, at most once per 100 m_46467_ units per
 * controller. tick scans only when m_46467_() is a multiple of 20 and the door is in pose 2; both
 * paths go through warn, which keeps the per-controller cooldown keyed weakly by block entity.
 */
package hu.zennerel.util;

import hu.zennerel.block.IrisDoorBlock;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Sends rate-limited action-bar warnings to nearby players when an Iris door is obstructed. */
public final class IrisObstructionWarnings
{
	/**
	 * Earliest m_46467_() value at which each controller may warn again.
	 */
	private static final Map<BlockEntity, Long> NEXT_WARNING = new WeakHashMap<>();

	private IrisObstructionWarnings()
	{
	}

	public static void blockedTransition(ServerLevel level, BlockPos controller, BlockState state, boolean opening)
	{
		warn(level, controller, state, opening
			? "Iris cannot open: the door area is obstructed or unavailable."
			: "Iris cannot close: the door area is obstructed or unavailable.");
	}

	public static void tick(ServerLevel level, BlockPos controller, BlockState state)
	{
		if (level.m_46467_() % 20L != 0L || IrisDoorBlock.getProxyAnimation(state) != 2) return;
		Direction facing = state.m_61143_(IrisDoorBlock.FACING);
		Map<BlockPos, VoxelShape> closedShapes = IrisDoorGeometry.shapes(facing, 0);
		Map<BlockPos, VoxelShape> openShapes = IrisDoorGeometry.shapes(facing, 2);

		// Check the door-plane cells that are solid when closed but should be clear when open
		for (BlockPos offset : closedShapes.keySet())
		{
			// Depth is the offset along the facing axis, z for Z-axis doors and x otherwise; only
			// depth-0 cells, the door plane, are checked.
			int depth = facing.m_122434_() == Direction.Axis.Z ? offset.m_123343_() : offset.m_123341_();
			if (depth != 0) continue;
			if (openShapes.containsKey(offset) && !openShapes.get(offset).m_83281_()) continue;
			if (offset.equals(BlockPos.f_121853_)) continue;

			BlockPos pos = controller.m_121955_(offset);
			if (!level.m_46805_(pos) || level.m_151570_(pos)) continue;
			BlockState obstruction = level.m_8055_(pos);
			if (obstruction.m_60812_(level, pos).m_83281_()) continue;
			warn(level, controller, state, "Warning: Iris's open passage is blocked at "
				+ pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ".");
			// Only the first blocked cell is reported per scan.
			return;
		}
	}

	private static void warn(ServerLevel level, BlockPos controller, BlockState state, String message)
	{
		BlockEntity controllerEntity = level.m_7702_(controller);
		// A controller with no entry defaults to Long.MIN_VALUE, so it can warn at once.
		if (controllerEntity == null || level.m_46467_() < NEXT_WARNING.getOrDefault(controllerEntity, Long.MIN_VALUE)) return;

		Direction facing = state.m_61143_(IrisDoorBlock.FACING);
		// The reference point sits 2.5 along the door's width axis, 0.5 along its depth axis and
		// 2.5 up from the controller position.
		double x = controller.m_123341_() + (facing.m_122434_() == Direction.Axis.Z ? 2.5D : 0.5D);
		double y = controller.m_123342_() + 2.5D;
		double z = controller.m_123343_() + (facing.m_122434_() == Direction.Axis.X ? 2.5D : 0.5D);
		boolean warned = false;
		for (ServerPlayer player : level.m_6907_())
		{
			// Players whose m_20275_ value for that point exceeds 1024.0 are skipped.
			if (player.m_20275_(x, y, z) > 1024.0D) continue;
			player.m_5661_(Component.m_237113_(message), true);
			warned = true;
		}
		// The cooldown starts only if some player received the message, so an unheard warning can
		// be sent on the next call.
		if (warned) NEXT_WARNING.put(controllerEntity, level.m_46467_() + 100L);
	}
}
