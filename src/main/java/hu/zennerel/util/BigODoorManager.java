/*
 * Keeps a BigO door's multiblock in step with its controller. Proxies are "bigo" proxies whose
 * stored controller is this origin. They are placed, removed or refreshed so they cover the cells
 * of the current pose from BigODoorGeometry. Other code reaches the controller through
 * findController, then reads collision, open state and power, or forwards use and redstone.
 * SYNCING stops a nested sync of the same controller. LAST_SYNC records the facing and pose last
 * applied in full, so a later sync touches only the old and new pose cells.
 */
package hu.zennerel.util;

import hu.zennerel.block.BigODoorBlock;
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

public final class BigODoorManager {
	/**
	 * Compared by instance, not equals; while a controller is in here, forwardRedstone ignores it.
	 */
	private static final Set<BlockEntity> SYNCING = Collections.newSetFromMap(new IdentityHashMap<>());
	private record SyncedPose(Direction facing, int pose) {}
	/**
	 * A missing entry means the whole managed region must be rescanned on the next sync.
	 */
	private static final Map<BlockEntity, SyncedPose> LAST_SYNC = new WeakHashMap<>();

	private BigODoorManager() {}

	private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();
	/**
	 * The managed offsets translated to this origin, cached by origin and facing.
	 */
	public static List<BlockPos> getFootprint(BlockPos origin, Direction facing) {
		return FOOTPRINT_CACHE.get(origin, facing, 0, () -> List.copyOf(createCached_getFootprint(origin.m_7949_(), facing)));
	}

	private static List<BlockPos> createCached_getFootprint(BlockPos origin, Direction facing) {
		return BigODoorGeometry.managed(facing).stream().map(origin::m_121955_).toList();
	}

	/**
	 * Returns pos itself for a controller, otherwise the controller recorded by a "bigo" proxy, or
	 * null.
	 */
	public static BlockPos findController(BlockGetter level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		if (state == null) return null;
		if (state.m_60713_(ModBlocks.BIGO.get())) return pos;
		return MultiblockProxyHelper.findStoredController(level, pos, "bigo", ModBlocks.BIGO.get());
	}

	/**
	 * A proxy belonging to a different door does not count and is treated as a foreign block.
	 */
	private static boolean owns(BlockGetter level, BlockPos pos, BlockPos origin) {
		return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
				&& proxy.isType("bigo") && proxy.getControllerPos().equals(origin);
	}

	/**
	 * Each cell of the pose fails on any of the three level checks. It is skipped if it is the
	 * origin or one of this door's own proxies, and otherwise must pass the block state test.
	 */
	private static boolean canOccupy(Level level, BlockPos origin, Direction facing, int state) {
		for (BlockPos localOffset : BigODoorGeometry.shapes(facing, state).keySet()) {
			BlockPos pos = origin.m_121955_(localOffset);
			if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos)
					|| !level.m_46805_(pos)) return false;
			if (pos.equals(origin) || owns(level, pos, origin)) continue;
			if (!level.m_8055_(pos).m_247087_()) return false;
		}
		return true;
	}

	public static boolean hasValidPlacement(Level level, BlockPos origin, Direction facing) {
		return canOccupy(level, origin, facing, 0);
	}

	/**
	 * The door passes through both poses, so both must fit.
	 */
	public static boolean canTransition(Level level, BlockPos origin, Direction facing) {
		return canOccupy(level, origin, facing, 0) && canOccupy(level, origin, facing, 2);
	}

	public static void placeProxyBlocks(Level level, BlockPos origin, Direction facing) {
		syncProxiesForState(level, origin, false);
	}

	/**
	 * Returns at once on the client, when the origin is not a BigO controller, when it has no
	 * block entity, or for a nested call on a controller already syncing.
	 */
	public static void syncProxiesForState(Level level, BlockPos origin, boolean open) {
		if (level.m_5776_() || !level.m_8055_(origin).m_60713_(ModBlocks.BIGO.get())) return;
		BlockEntity controller = level.m_7702_(origin);
		if (controller == null || !SYNCING.add(controller)) return;
		try {
			BlockState controllerState = level.m_8055_(origin);
			Direction facing = controllerState.m_61143_(BigODoorBlock.FACING);
			int animation = BigODoorBlock.getProxyAnimation(controllerState);
			Map<BlockPos, VoxelShape> newShapes = BigODoorGeometry.shapes(facing, animation);
			SyncedPose previous = LAST_SYNC.get(controller);
			Map<BlockPos, VoxelShape> oldShapes = previous == null ? Map.of()
					: BigODoorGeometry.shapes(previous.facing(), previous.pose());
			Set<BlockPos> affected = new HashSet<>(newShapes.keySet());
			// A newly loaded controller is authoritative; clear any stale region it manages.
			if (previous == null) affected.addAll(BigODoorGeometry.managed(facing));
			else affected.addAll(oldShapes.keySet());
			boolean allChunksLoaded = true;
			for (BlockPos localOffset : affected) {
				BlockPos pos = origin.m_121955_(localOffset);
				if (pos.equals(origin)) continue;
				// Unloaded cells are skipped and flagged, so this pose is not recorded as applied.
				if (!level.m_46805_(pos)) { allChunksLoaded = false; continue; }
				boolean owns = owns(level, pos, origin);
				VoxelShape newShape = newShapes.get(localOffset);
				// A cell outside the new pose loses only this door's proxy; foreign blocks are
				// left alone.
				if (newShape == null) {
					if (owns) level.m_7471_(pos, false);
					continue;
				}
				// A new proxy goes only where the current block passes the state test. After
				// configuring it, a second update for the unchanged state is sent once ownership
				// is confirmed.
				if (!owns) {
					if (!level.m_8055_(pos).m_247087_()) continue;
					level.m_7731_(pos, ModBlocks.BIGO_PROXY.get().m_49966_(), 3);
					if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)
						proxy.configure("bigo", origin, localOffset);
					if (owns(level, pos, origin)) {
						BlockState configured = level.m_8055_(pos);
						level.m_7260_(pos, configured, configured, 2);
					}
					continue;
				}
				// A cell counts as changed on the first sync, when it was not in the old pose, or
				// when its old and new shapes differ. The same shape instance skips the
				// comparison.
				VoxelShape oldShape = oldShapes.get(localOffset);
				boolean shapeChanged = previous == null || oldShape == null
						|| (oldShape != newShape && Shapes.m_83157_(oldShape, newShape, BooleanOp.f_82687_));
				if (shapeChanged) {
					BlockState state = level.m_8055_(pos);
					level.m_7260_(pos, state, state, 3);
				}
			}
			// A partly loaded footprint must be retried once its remaining chunks load.
			if (allChunksLoaded) LAST_SYNC.put(controller, new SyncedPose(facing, animation));
			else LAST_SYNC.remove(controller);
		} finally {
			// Runs even if a step throws, so the controller never stays locked out of later syncs.
			SYNCING.remove(controller);
		}
	}

	/**
	 * Falls back to a full block when the pose has no piece at the controller cell.
	 */
	public static VoxelShape getControllerSelectionShape(BlockState state) {
		return BigODoorGeometry.shapes(state.m_61143_(BigODoorBlock.FACING),
				BigODoorBlock.getProxyAnimation(state)).getOrDefault(BlockPos.f_121853_, Shapes.m_83144_());
	}

	public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
		return getDoorCollisionShapeAt(level, pos);
	}

	/**
	 * Empty when pos is not part of a live BigO; otherwise the shape at pos minus origin in the
	 * current pose.
	 */
	public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
		BlockPos origin = findController(level, pos);
		if (origin == null) return Shapes.m_83040_();
		BlockState state = level.m_8055_(origin);
		if (state == null || !state.m_60713_(ModBlocks.BIGO.get())) return Shapes.m_83040_();
		return BigODoorGeometry.shapes(state.m_61143_(BigODoorBlock.FACING),
				BigODoorBlock.getProxyAnimation(state)).getOrDefault(pos.m_121996_(origin), Shapes.m_83040_());
	}

	/**
	 * Passes DoorNavigation both whether the pose is 2 and this cell's shape.
	 */
	public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
		BlockPos origin = findController(level, pos);
		if (origin == null) return false;
		BlockState state = level.m_8055_(origin);
		return state != null && DoorNavigation.isPassable(
				BigODoorBlock.getProxyAnimation(state) == 2, getDoorCollisionShapeAt(level, pos));
	}

	/**
	 * Fallback order: a disabled or passable profile gives no collision. Otherwise the profile's
	 * own shape is used, then nothing if the controller is gone, then the live pose geometry.
	 */
	public static VoxelShape getProxyCollisionShape(BlockGetter level, BlockPos pos,
													MultiblockProxyBlockEntity proxy) {
		// Use the live controller animation when the controller is present;
		// otherwise fall back to the controller state stored on the proxy.
		BlockPos origin = proxy.getControllerPos();
		BlockState state = level.m_8055_(origin);
		boolean live = state != null && state.m_60713_(ModBlocks.BIGO.get());
		// The proxy pose decides, so the open profile holds while the proxies stay in the open pose.
		boolean open = live ? BigODoorBlock.getProxyAnimation(state) == 2
				: proxy.isControllerOpen();

		// Open and closed are distinct profiles: one can be passable while its sibling
		// is solid or absent. The selected phase therefore fully owns collision truth.
		if (!proxy.isProfileEnabled(open) || proxy.isProfilePassable(open)) return Shapes.m_83040_();
		if (proxy.hasProfileShape(open))
			return proxy.getProfileShape(open, Shapes.m_83040_());
		if (!live) return Shapes.m_83040_();
		return BigODoorGeometry.shapes(state.m_61143_(BigODoorBlock.FACING),
				BigODoorBlock.getProxyAnimation(state)).getOrDefault(pos.m_121996_(origin), Shapes.m_83040_());
	}

	/**
	 * Reads the raw ANIMATION value, not the proxy pose. The flag passed is true exactly when the
	 * door rests in pose 0.
	 */
	public static void forwardUse(ServerLevel level, BlockPos pos) {
		BlockPos origin = findController(level, pos);
		if (origin == null) return;
		BlockState state = level.m_8055_(origin);
		int animation = state.m_61143_(BigODoorBlock.ANIMATION);
		// A moving BigO ignores use until its animation completes.
		if (animation == 0 || animation == 2)
			((BigODoorBlock) state.m_60734_()).triggerManual(level, origin, state, animation == 0);
	}

	/**
	 * Redstone updates that arrive while the controller is mid-sync are dropped.
	 */
	public static void forwardRedstone(ServerLevel level, BlockPos pos) {
		BlockPos origin = findController(level, pos);
		if (origin == null || SYNCING.contains(level.m_7702_(origin))) return;
		((BigODoorBlock) level.m_8055_(origin).m_60734_())
				.handleRedstoneUpdate(level, origin, level.m_8055_(origin));
	}

	/**
	 * If the last recorded sync does not match the current facing and pose, proxies may sit
	 * anywhere in the managed region, so that whole region is scanned. The controller is tested
	 * first, and only loaded cells holding this door's proxies count.
	 */
	public static boolean isAnyPartPowered(Level level, BlockPos origin) {
		BlockState controllerState = level.m_8055_(origin);
		Direction facing = controllerState.m_61143_(BigODoorBlock.FACING);
		int animation = BigODoorBlock.getProxyAnimation(controllerState);
		SyncedPose previous = LAST_SYNC.get(level.m_7702_(origin));
		Set<BlockPos> offsets = previous == null || previous.facing() != facing || previous.pose() != animation
				? BigODoorGeometry.managed(facing) : BigODoorGeometry.shapes(facing, animation).keySet();
		if (level.m_276867_(origin)) return true;
		for (BlockPos offset : offsets) {
			if (offset.equals(BlockPos.f_121853_)) continue;
			BlockPos pos = origin.m_121955_(offset);
			if (level.m_46805_(pos) && owns(level, pos, origin) && level.m_276867_(pos)) return true;
		}
		return false;
	}

	/**
	 * Only loaded cells holding this door's own proxies are removed.
	 */
	public static void removeProxies(Level level, BlockPos origin, Direction facing) {
		if (level.m_5776_()) return;
		for (BlockPos pos : getFootprint(origin, facing)) {
			if (!pos.equals(origin) && level.m_46805_(pos) && owns(level, pos, origin)) level.m_7471_(pos, false);
		}
	}

	public static void breakWholeDoor(Level level, BlockPos pos, Player player) {
		removeWholeDoor(level, pos, !player.m_7500_());
	}

	public static void explodeWholeDoor(Level level, BlockPos pos) {
		removeWholeDoor(level, pos, false);
	}

	/**
	 * Facing is read before the controller is removed, since its state is gone afterwards. The
	 * single item drops at the origin.
	 */
	private static void removeWholeDoor(Level level, BlockPos pos, boolean drop) {
		BlockPos origin = findController(level, pos);
		if (origin == null || level.m_5776_()) return;
		Direction facing = level.m_8055_(origin).m_61143_(BigODoorBlock.FACING);
		level.m_7471_(origin, false);
		removeProxies(level, origin, facing);
		if (drop) Block.m_49840_(level, origin, getCloneStack());
	}

	public static ItemStack getCloneStack() {
		return new ItemStack(ModBlocks.BIGO_ITEM.get());
	}
}
