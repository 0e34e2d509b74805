/*
 * Keeps the proxy blocks of a multiblock door in step with its controller block. IrisDoorGeometry
 * gives, for each facing and animation pose, a map from offsets to shapes; syncProxiesForState
 * places proxies in the cells of the active map, removes this door's proxies from cells that left
 * it, and refreshes cells whose shape changed. Each proxy stores its controller, so findController
 * and owns let shape, power, use and redstone queries at any part resolve to the controller's
 * state. SYNCING and LAST_SYNC are static state shared by every controller and keyed by the
 * controller's block entity. Whole-door removal clears the controller, then its proxies, and can
 * drop one item.
 */
package hu.zennerel.util;

import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Manages the Iris door's proxy blocks, its selection and collision shapes, and whole-door removal.
 */
public final class IrisDoorManager
{
	/**
	 * Controllers whose sync is running, compared by identity; it blocks nested syncs of the same
	 * controller and makes forwardRedstone ignore that controller meanwhile.
	 */
	private static final Set<BlockEntity> SYNCING = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Facing and pose from the last sync that handled every cell; weak keys let an entry go once
	 * its block entity is no longer referenced elsewhere.
	 */
	private static final Map<BlockEntity, SyncedPose> LAST_SYNC = new WeakHashMap<>();

	private record SyncedPose(Direction facing, int pose) {}

	private IrisDoorManager()
	{
	}

	private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();

	public static List<BlockPos> getFootprint(BlockPos controller, Direction facing)
	{
		// The list is built at most once per cache key and passed through List.copyOf, so callers
		// receive an unmodifiable list.
		return POSITION_CACHE_0.get(
			controller,
			facing,
			0,
			() -> List.copyOf(createCached_getFootprint(controller.m_7949_(), facing))
		);
	}

	private static List<BlockPos> createCached_getFootprint(BlockPos controller, Direction facing)
	{
		// Maps each managed offset for the facing through controller.m_121955_, keeping the
		// geometry's order.
		return IrisDoorGeometry.managed(facing).stream().map(controller::m_121955_).toList();
	}

	/**
	 * A position holding the IRIS block is its own controller; any other position is resolved
	 * through proxy data stored under the "iris" type, which can give null.
	 */
	public static BlockPos findController(BlockGetter level, BlockPos pos)
	{
		BlockState state = level.m_8055_(pos);
		if (state == null) return null;
		if (state.m_60713_(ModBlocks.IRIS.get())) return pos;
		return MultiblockProxyHelper.findStoredController(level, pos, "iris", ModBlocks.IRIS.get());
	}

	/**
	 * True only for a proxy block entity of type "iris" whose stored controller equals this one,
	 * so plain blocks and other doors' proxies never count.
	 */
	private static boolean owns(BlockGetter level, BlockPos pos, BlockPos controller)
	{
		return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
			&& proxy.isType("iris")
			&& proxy.getControllerPos().equals(controller);
	}

	/**
	 * The pose fails on the first cell that fails any of the three level checks; the controller's
	 * cell and this door's own proxies are accepted without testing the block already there.
	 */
	private static boolean canOccupy(Level level, BlockPos controller, Direction facing, int animation)
	{
		for (BlockPos offset : IrisDoorGeometry.shapes(facing, animation).keySet())
		{
			BlockPos pos = controller.m_121955_(offset);
			if (level.m_151570_(pos)
				|| !level.m_6857_().m_61937_(pos)
				|| !level.m_46805_(pos))
			{
				return false;
			}
			if (pos.equals(controller) || owns(level, pos, controller)) continue;
			if (!level.m_8055_(pos).m_247087_()) return false;
		}
		return true;
	}

	public static boolean hasValidPlacement(Level level, BlockPos controller, Direction facing)
	{
		return canOccupy(level, controller, facing, 0);
	}

	public static boolean canTransition(Level level, BlockPos controller, Direction facing)
	{
		// Movement is allowed only when both the pose-0 and the pose-2 footprints fit.
		return canOccupy(level, controller, facing, 0) && canOccupy(level, controller, facing, 2);
	}

	public static void placeProxyBlocks(Level level, BlockPos controller, Direction facing)
	{
		// Placement is the same sync, which reads facing and pose from the controller state
		// itself.
		syncProxiesForState(level, controller, false);
	}

	public static void syncProxiesForState(Level level, BlockPos controller, boolean open)
	{
		// Works only when level.m_5776_() is false and the controller position still holds an IRIS
		// block.
		if (level.m_5776_() || !level.m_8055_(controller).m_60713_(ModBlocks.IRIS.get())) return;
		BlockEntity controllerEntity = level.m_7702_(controller);
		// Set.add returns false for a controller already syncing, so a reentrant call returns at
		// once; the finally block always removes the entry again.
		if (controllerEntity == null || !SYNCING.add(controllerEntity)) return;

		try
		{
			BlockState controllerState = level.m_8055_(controller);
			Direction facing = controllerState.m_61143_(IrisDoorBlock.FACING);
			int animation = IrisDoorBlock.getProxyAnimation(controllerState);
			Map<BlockPos, VoxelShape> activeShapes = IrisDoorGeometry.shapes(facing, animation);
			SyncedPose previous = LAST_SYNC.get(controllerEntity);
			Map<BlockPos, VoxelShape> previousShapes = previous == null
				? Map.of()
				: IrisDoorGeometry.shapes(previous.facing(), previous.pose());

			// Visit both the current and the previously synced cells so stale proxies get removed
			Set<BlockPos> affected = new HashSet<>(activeShapes.keySet());
			// With no recorded sync, every managed cell is visited so proxies left by an unknown
			// earlier pose are cleared too.
			if (previous == null) affected.addAll(IrisDoorGeometry.managed(facing));
			else affected.addAll(previousShapes.keySet());

			boolean syncedAll = true;
			for (BlockPos offset : affected)
			{
				BlockPos pos = controller.m_121955_(offset);
				if (pos.equals(controller)) continue;
				// A skipped cell marks the sync incomplete.
				if (!level.m_46805_(pos))
				{
					syncedAll = false;
					continue;
				}

				boolean ours = owns(level, pos, controller);
				// A cell outside the active pose loses its proxy only if this controller owns it;
				// other blocks are left untouched.
				if (!activeShapes.containsKey(offset))
				{
					if (ours) level.m_7471_(pos, false);
					continue;
				}

				if (!ours)
				{
					// A new proxy goes only where the existing state passes m_247087_; otherwise
					// the cell is left as it is.
					if (!level.m_8055_(pos).m_247087_()) continue;
					level.m_7731_(pos, ModBlocks.IRIS_PROXY.get().m_49966_(), 3);
					if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)
					{
						// Stores the type, controller and offset that owns and findController read
						// back.
						proxy.configure("iris", controller, offset);
					}
					// Re-checks ownership so the update is sent only when configuration actually
					// took effect.
					if (owns(level, pos, controller))
					{
						BlockState state = level.m_8055_(pos);
						level.m_7260_(pos, state, state, 2);
					}
				}
				else
				{
					VoxelShape oldShape = previousShapes.get(offset);
					VoxelShape newShape = activeShapes.get(offset);
					// A refresh is needed with no previous pose, when the cell was absent from it,
					// or when the two shapes differ; identical shape objects skip the comparison.
					boolean shapeChanged = previous == null
						|| oldShape == null
						|| (oldShape != newShape
							&& Shapes.m_83157_(oldShape, newShape, BooleanOp.f_82687_));
					if (shapeChanged)
					{
						BlockState current = level.m_8055_(pos);
						level.m_7260_(pos, current, current, 3);
					}
				}
			}

			// Only a complete sync is remembered; after a partial one the entry is dropped, so the
			// next call revisits the full managed footprint.
			if (syncedAll) LAST_SYNC.put(controllerEntity, new SyncedPose(facing, animation));
			else LAST_SYNC.remove(controllerEntity);
		}
		finally
		{
			SYNCING.remove(controllerEntity);
		}
	}

	public static VoxelShape getControllerSelectionShape(BlockState state)
	{
		// The controller's own cell is read under BlockPos.f_121853_; a pose without that key
		// falls back to Shapes.m_83144_().
		return IrisDoorGeometry.shapes(
			state.m_61143_(IrisDoorBlock.FACING),
			IrisDoorBlock.getProxyAnimation(state)
		).getOrDefault(BlockPos.f_121853_, Shapes.m_83144_());
	}

	/**
	 * Joins the cell's closed-pose shape and current-pose shape through Shapes.m_83110_, with
	 * Shapes.m_83040_() standing for a pose that lacks the offset, so both poses shape the result.
	 */
	public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos)
	{
		BlockPos controller = findController(level, pos);
		if (controller == null) return Shapes.m_83040_();
		BlockState state = level.m_8055_(controller);
		if (state == null || !state.m_60713_(ModBlocks.IRIS.get())) return Shapes.m_83040_();
		BlockPos offset = pos.m_121996_(controller);
		Direction facing = state.m_61143_(IrisDoorBlock.FACING);
		VoxelShape closed = IrisDoorGeometry.shapes(facing, 0).getOrDefault(offset, Shapes.m_83040_());
		VoxelShape current = IrisDoorGeometry.shapes(facing, IrisDoorBlock.getProxyAnimation(state)).getOrDefault(offset, Shapes.m_83040_());
		return Shapes.m_83110_(closed, current);
	}

	/**
	 * Unlike getDoorShapeAt, only the current pose's shape for the cell's offset from the
	 * controller is returned.
	 */
	public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos)
	{
		BlockPos controller = findController(level, pos);
		if (controller == null) return Shapes.m_83040_();
		BlockState state = level.m_8055_(controller);
		if (state == null || !state.m_60713_(ModBlocks.IRIS.get())) return Shapes.m_83040_();
		return IrisDoorGeometry.shapes(
			state.m_61143_(IrisDoorBlock.FACING),
			IrisDoorBlock.getProxyAnimation(state)
		).getOrDefault(pos.m_121996_(controller), Shapes.m_83040_());
	}

	public static boolean isOpenAt(BlockGetter level, BlockPos pos)
	{
		BlockPos controller = findController(level, pos);
		if (controller == null) return false;
		BlockState state = level.m_8055_(controller);
		if (state == null) return false;
		// Passes whether the controller is in pose 2, together with the cell's collision shape, to
		// DoorNavigation.isPassable.
		return DoorNavigation.isPassable(IrisDoorBlock.getProxyAnimation(state) == 2, getDoorCollisionShapeAt(level, pos));
	}

	public static void forwardUse(ServerLevel level, BlockPos proxyPos)
	{
		BlockPos controller = findController(level, proxyPos);
		if (controller == null) return;
		BlockState state = level.m_8055_(controller);
		int animation = state.m_61143_(IrisDoorBlock.ANIMATION);
		// Only poses 0 and 2 start a manual trigger, with true passed for pose 0; any other
		// ANIMATION value ignores the use.
		if (animation == 0 || animation == 2)
		{
			((IrisDoorBlock)state.m_60734_()).triggerManual(level, controller, state, animation == 0);
		}
	}

	public static void forwardRedstone(ServerLevel level, BlockPos proxyPos)
	{
		BlockPos controller = findController(level, proxyPos);
		// Redstone forwarded while this controller is in SYNCING is dropped, so changes made
		// during a sync cannot re-enter its redstone handling.
		if (controller == null || SYNCING.contains(level.m_7702_(controller))) return;
		BlockState state = level.m_8055_(controller);
		((IrisDoorBlock)state.m_60734_()).handleRedstoneUpdate(level, controller, state);
	}

	public static boolean isAnyPartPowered(Level level, BlockPos controller)
	{
		Direction facing = level.m_8055_(controller).m_61143_(IrisDoorBlock.FACING);
		for (BlockPos pos : getFootprint(controller, facing))
		{
			// Only the controller and cells this controller owns count; other blocks in the
			// footprint are skipped.
			if (!pos.equals(controller) && !owns(level, pos, controller)) continue;
			if (level.m_276867_(pos)) return true;
		}
		return false;
	}

	public static void removeProxies(Level level, BlockPos controller, Direction facing)
	{
		if (level.m_5776_()) return;
		for (BlockPos pos : getFootprint(controller, facing))
		{
			// Only proxies owned by this controller are removed, and cells failing m_46805_ are
			// passed over.
			if (!pos.equals(controller) && level.m_46805_(pos) && owns(level, pos, controller))
			{
				level.m_7471_(pos, false);
			}
		}
	}

	public static void breakWholeDoor(Level level, BlockPos partPos, Player player)
	{
		// An item is dropped only when player.m_7500_() is false.
		removeWholeDoor(level, partPos, !player.m_7500_());
	}

	public static void explodeWholeDoor(Level level, BlockPos partPos)
	{
		// Explosions never drop the item through this path.
		removeWholeDoor(level, partPos, false);
	}

	private static void removeWholeDoor(Level level, BlockPos partPos, boolean drop)
	{
		BlockPos controller = findController(level, partPos);
		if (controller == null || level.m_5776_()) return;
		// Facing is read before the controller position is changed by m_7471_, since removeProxies
		// needs it for the footprint.
		Direction facing = level.m_8055_(controller).m_61143_(IrisDoorBlock.FACING);
		level.m_7471_(controller, false);
		// Proxies are still found after the controller goes, because owns reads the controller
		// position stored in each proxy.
		removeProxies(level, controller, facing);
		// At most one item per door, at the controller position.
		if (drop) Block.m_49840_(level, controller, getCloneStack());
	}

	public static ItemStack getCloneStack()
	{
		return new ItemStack(ModBlocks.IRIS_ITEM.get());
	}
}
