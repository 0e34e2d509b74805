/*
 * Runs a silo door built from one controller block plus proxy blocks over a 9-by-9 grid in front
 * of it. The door has a closed form and an open form: the open form has a cleared centre and a
 * raised ring one block up. Grid cells are "lateral,forward" keys. They become world positions
 * along the facing and along the span axis, which is the facing turned clockwise. The resulting
 * position sets are cached per controller, facing and animation. Placement, sync and removal walk
 * those sets to write, refresh or remove proxies tied to the controller through their block
 * entities. The per-position shape and passability queries first resolve the controller, then read
 * its facing and animation, where animation 2 means open. Collision boxes saved per cell and state
 * in world data are rotated to the current facing whenever a proxy is configured.
 */
package hu.zennerel.util;

import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.block.SiloDoorProxyBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.blockentity.ShipDoorBlockEntity;
import hu.zennerel.blockentity.SiloDoorBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds only static state and helpers; the private constructor keeps it from being instantiated.
 */
public final class SiloDoorManager {

	// -----------------------------------------------------------------------
	// Multiblock geometry
	//
	// Cells are keyed as "lateral,forward" relative to the controller,
	// with lateral = -4..4 and forward = -8..0.
	// -----------------------------------------------------------------------
	private static final double SHAPE_HEIGHT = 12.0D;
	/**
	 * Heights are in sixteenths of a block, matching the 0..16 boxes below: closed and pier cells
	 * rise to 12, low edge cells to 8, and the open upper panels are 2 thick.
	 */
	private static final double LOWER_OUTER_HEIGHT = 8.0D;
	private static final double OPEN_PANEL_HEIGHT = 2.0D;
	/**
	 * Bounds for the grid loops. Keys built outside these bounds, such as neighbour probes at
	 * lateral -5, are absent from every cell set, so they read as outside the door.
	 */
	private static final int LEFT_OFFSET = -4;
	private static final int RIGHT_OFFSET = 4;
	private static final int FRONT_OFFSET = 0;
	private static final int BACK_OFFSET = -8;
	/**
	 * 69 cells in rows of 5, 7, 9, 9, 9, 9, 9, 7 and 5, giving a rough octagon that includes the
	 * controller cell 0,0.
	 */
	private static final Set<String> CLOSED_CELLS = new HashSet<>(List.of(
		// row 1: -2..2
		"-2,-8", "-1,-8", "0,-8", "1,-8", "2,-8",
		// row 2: -3..3
		"-3,-7", "-2,-7", "-1,-7", "0,-7", "1,-7", "2,-7", "3,-7",
		// row 3..6: -4..4
		"-4,-6", "-3,-6", "-2,-6", "-1,-6", "0,-6", "1,-6", "2,-6", "3,-6", "4,-6",
		"-4,-5", "-3,-5", "-2,-5", "-1,-5", "0,-5", "1,-5", "2,-5", "3,-5", "4,-5",
		"-4,-4", "-3,-4", "-2,-4", "-1,-4", "0,-4", "1,-4", "2,-4", "3,-4", "4,-4",
		"-4,-3", "-3,-3", "-2,-3", "-1,-3", "0,-3", "1,-3", "2,-3", "3,-3", "4,-3",
		// row 7: -4..4
		"-4,-2", "-3,-2", "-2,-2", "-1,-2", "0,-2", "1,-2", "2,-2", "3,-2", "4,-2",
		// row 8: -3..3
		"-3,-1", "-2,-1", "-1,-1", "0,-1", "1,-1", "2,-1", "3,-1",
		// row 9: -2..2
		"-2,0", "-1,0", "0,0", "1,0", "2,0"
	));

	/**
	 * 48 cells. Together with the 6 half piers, 54 of the 69 closed cells stay occupied when open,
	 * so 15 cells become the opening.
	 */
	private static final Set<String> OPEN_FULL_CELLS = new HashSet<>(List.of(
		// Frame ring that stays solid in the open state.
		"-2,-8", "-1,-8", "0,-8", "1,-8", "2,-8",
		"-3,-7", "-2,-7", "-1,-7", "0,-7", "1,-7", "2,-7", "3,-7",
		"-4,-6", "-3,-6", "-2,-6", "2,-6", "3,-6", "4,-6",
		"-4,-5", "-3,-5", "3,-5", "4,-5",
		"-4,-4", "-3,-4", "3,-4", "4,-4",
		"-4,-3", "-3,-3", "3,-3", "4,-3",
		"-4,-2", "-3,-2", "-2,-2", "2,-2", "3,-2", "4,-2",
		"-3,-1", "-2,-1", "-1,-1", "0,-1", "1,-1", "2,-1", "3,-1",
		"-2,0", "-1,0", "0,0", "1,0", "2,0"
	));

	private static final Set<String> OPEN_HALF_CELLS = new HashSet<>(List.of(
		// Mirrored center half piers in open state.
		"-2,-5", "-2,-4", "-2,-3",
		"2,-5", "2,-4", "2,-3"
	));

	/**
	 * 26 cells, placed one block up by createCached_getFootprintSet; shape code gives the lateral
	 * ±2 cells a half-width panel and the rest a full thin panel.
	 */
	private static final Set<String> OPEN_UPPER_CELLS = new HashSet<>(List.of(
		// Cells one block above the controller level in the open state.
		// Outer columns (mirrored):
		"-3,-6", "-3,-5", "-3,-4", "-3,-3", "-3,-2",
		"3,-6", "3,-5", "3,-4", "3,-3", "3,-2",
		"-4,-5", "-4,-4", "-4,-3",
		"4,-5", "4,-4", "4,-3",
		// Center piers (mirrored):
		"-2,-6", "-2,-5", "-2,-4", "-2,-3", "-2,-2",
		"2,-6", "2,-5", "2,-4", "2,-3", "2,-2"
	));

	/**
	 * Every entry is also a closed cell; in both states these cells get the 8-high box where other
	 * edge cells would be 12 high.
	 */
	private static final Set<String> LOW_HEIGHT_CELLS = new HashSet<>(List.of(
		// Side rails and edge cells
		"-4,-6", "-4,-5", "-4,-4", "-4,-3", "-4,-2",
		"-3,-7", "-3,-1",
		// Back/front edge cells (mirrored left/right)
		"-2,-8", "-1,-8", "0,-8", "1,-8", "2,-8",
		"-2,0", "-1,0", "0,0", "1,0", "2,0",
		"3,-7", "3,-1",
		"4,-6", "4,-5", "4,-4", "4,-3", "4,-2"
	));

	private SiloDoorManager() {}

	// -----------------------------------------------------------------------
	// Collision / shape helpers
	// -----------------------------------------------------------------------

	/**
	 * Closed cells whose four horizontal neighbours are also closed cells.
	 */
	private static final Set<String> LIGHT_BLOCKING_CELLS = createLightBlockingCells();

	/**
	 * Visits every grid position and filters on the four-neighbour rule. For example, "-4,-5"
	 * fails because "-5,-5" is outside the door, while "0,-4" passes because all of its neighbours
	 * are closed.
	 */
	private static Set<String> createLightBlockingCells() {
		Set<String> result = new HashSet<>();

		for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
			for (int forward = BACK_OFFSET; forward <= FRONT_OFFSET; forward++) {
				String key = cellKey(lateral, forward);
				if (!CLOSED_CELLS.contains(key)) {
					continue;
				}

				boolean enclosed =
					CLOSED_CELLS.contains(cellKey(lateral - 1, forward))
						&& CLOSED_CELLS.contains(cellKey(lateral + 1, forward))
						&& CLOSED_CELLS.contains(cellKey(lateral, forward - 1))
						&& CLOSED_CELLS.contains(cellKey(lateral, forward + 1));
				if (enclosed) {
					result.add(key);
				}
			}
		}

		// Returns an immutable copy, so the static set cannot be changed after class
		// initialisation.
		return Set.copyOf(result);
	}

	/**
	 * Takes an offset from the controller rather than a world position. It measures the offset
	 * from the zero origin, so only the rotation by facing matters.
	 */
	public static boolean isLightBlockingCell(Direction facing, BlockPos offset) {
		// Upper-row cells never block light; only offsets at the controller's height can.
		if (offset.m_123342_() != 0) {
			return false;
		}
		int lateral = getLateralOffset(BlockPos.f_121853_, offset, getSpanDirection(facing));
		int forward = getForwardOffset(BlockPos.f_121853_, offset, facing);
		return LIGHT_BLOCKING_CELLS.contains(cellKey(lateral, forward));
	}

	// -----------------------------------------------------------------------
	// Placement / sync
	// -----------------------------------------------------------------------

	public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {
		// Checks only the closed footprint; open upper cells are never tested. A cell passes if it
		// already holds a proxy of this controller. Otherwise it blocks placement when it is not
		// replaceable, the same test syncProxyBlocks applies before
		// writing a proxy.
		List<BlockPos> footprint = getFootprint(controllerPos, facing);
		for (BlockPos pos : footprint) {
			if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
				&& proxy.isType(TYPE) && proxy.getControllerPos().equals(controllerPos)) {
				continue;
			}
			if (!pos.equals(controllerPos)
				&& !level.m_8055_(pos).m_247087_()) {
				return false;
			}
		}
		// The controller spot must be replaceable or already hold a silo door controller, so
		// re-checking an existing door passes.
		return level.m_8055_(controllerPos).m_247087_()
			|| level.m_8055_(controllerPos).m_60713_(ModBlocks.SILO_DOOR.get());
	}

	/**
	 * Writes proxies over whatever occupies each closed cell without testing it. hasValidPlacement
	 * is the check that covers the same cells.
	 */
	public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
		for (BlockPos pos : getFootprint(controllerPos, facing)) {
			if (pos.equals(controllerPos)) {
				continue;
			}

			placeCollisionProxy(level, pos, controllerPos);
		}
	}

	public static void syncProxyBlocks(Level level, BlockPos controllerPos, Direction facing, int animation) {
		// Does nothing on the client, or once the controller block at controllerPos is gone.
		if (level.m_5776_() || !level.m_8055_(controllerPos).m_60713_(ModBlocks.SILO_DOOR.get())) {
			return;
		}

		// Open doors never block light. Here the offset is zero, so the cell is 0,0, which has no
		// closed cell in front. The expression therefore comes out false for every facing.
		boolean desiredLightBlocking = animation != 2 && isLightBlockingCell(facing, BlockPos.f_121853_);
		BlockState controllerState = level.m_8055_(controllerPos);
		if (controllerState.m_60713_(ModBlocks.SILO_DOOR.get())
			&& controllerState.m_61143_(SiloDoorProxyBlock.LIGHT_BLOCKING) != desiredLightBlocking) {
			// Flag 2 sends the new state to clients without triggering neighbour updates.
			level.m_7731_(controllerPos,
				controllerState.m_61124_(SiloDoorProxyBlock.LIGHT_BLOCKING, desiredLightBlocking),
				2);
		}

		// Makes the light engine recheck the controller position, because the light-blocking
		// property may have just changed.
		level.m_7726_().m_7827_().m_7174_(controllerPos);

		// desired holds 69 positions when closed or 80 when open (54 ground cells plus 26 upper).
		// allPossible is their union of 95 positions.
		Set<BlockPos> desired = getFootprintSet(controllerPos, facing, animation);
		Set<BlockPos> allPossible = getAllPotentialFootprint(controllerPos, facing);

		// Walks the union of both states so that cells leaving the desired set lose their proxy:
		// the upper row on closing, and the 15 hole cells on opening. A desired cell that holds
		// some other non-replaceable block is left as it is, without a proxy.
		for (BlockPos pos : allPossible) {
			if (pos.equals(controllerPos)) continue;
			
			// A proxy counts as owned only if its block entity has this door's type and points at
			// this controllerPos. Proxies of another door are neither refreshed nor removed here.
			boolean shouldExist = desired.contains(pos);
			boolean isProxy = isSiloDoorProxy(level, pos);
			boolean isOwned = isProxy
				&& level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
				&& proxy.isType(TYPE) && proxy.getControllerPos().equals(controllerPos);

			if (shouldExist) {
				// Only replaceable blocks are overwritten with a proxy.
				if (!isProxy && level.m_8055_(pos).m_247087_()) {
					placeCollisionProxy(level, pos, controllerPos);
				} else if (isOwned && level.m_8055_(pos).m_60713_(ModBlocks.SILO_DOOR_PROXY.get())) {
					// Already a proxy, just refresh its configuration to ensure it matches current controller pos/facing
					configureCollisionProxy(level, pos, controllerPos);
				}
			} else {
				// PROXY TO REMOVE
				if (isOwned) {
					// Removal only happens for owned proxies, so a desired-set change cannot
					// delete a neighbouring door's blocks.
					level.m_7471_(pos, false);
				}
			}
		}
	}

	/**
	 * Removes the controller first, then every silo door proxy in the 95-cell union, without
	 * checking which controller the proxy points at.
	 */
	public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
		level.m_7471_(controllerPos, false);
		for (BlockPos pos : getAllPotentialFootprint(controllerPos, facing)) {
			if (pos.equals(controllerPos)) {
				continue;
			}

			if (isSiloDoorProxy(level, pos)) {
				level.m_7471_(pos, false);
			}
		}
	}

	/**
	 * Removes the loaded proxy blocks that belong to the controller at {@code origin}.
	 */
	public static void removeOwnedProxies(Level level, BlockPos origin, Direction facing) {
		// Unlike removeWholeDoor, this keeps the controller and removes only proxies whose block
		// entity names origin as controller.
		for (BlockPos pos : getAllPotentialFootprint(origin, facing)) {
			if (pos.equals(origin)) {
				continue;
			}
			// Positions in unloaded chunks are skipped instead of being read.
			if (!level.m_46805_(pos)) {
				continue;
			}
			if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
				&& proxy.isType(TYPE) && proxy.getControllerPos().equals(origin)) {
				level.m_7471_(pos, false);
				// Each removal is followed by a light recheck at that position.
				level.m_7726_().m_7827_().m_7174_(pos);
			}
		}
	}

	public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
		// Any clicked part is mapped to its controller. If none is found, only the clicked block
		// is removed and nothing drops.
		BlockPos controllerPos = findController(level, anyDoorPos);
		if (controllerPos == null) {
			level.m_7471_(anyDoorPos, false);
			return;
		}

		BlockState controllerState = level.m_8055_(controllerPos);
		// Falls back to NORTH when the controller state has no facing property; the same fallback
		// appears in the query helpers below.
		Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;

		// Drops a single door item at the controller, except for creative-mode players.
		if (!player.m_7500_()) {
			Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.SILO_DOOR_ITEM.get()));
		}
		removeWholeDoor(level, controllerPos, facing);
	}

	/**
	 * Same lookup and removal as breakWholeDoor, but never drops an item.
	 */
	public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
		BlockPos controllerPos = findController(level, anyDoorPos);
		if (controllerPos == null) {
			level.m_7471_(anyDoorPos, false);
			return;
		}

		BlockState controllerState = level.m_8055_(controllerPos);
		Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;
		removeWholeDoor(level, controllerPos, facing);
	}

	public static void forwardUse(ServerLevel level, BlockPos clickedPos, Player player) {
	}

	/**
	 * Routes a redstone change at any door part to the controller block's own handler, when a
	 * controller is found.
	 */
	public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
		BlockPos controllerPos = findController(level, clickedPos);
		if (controllerPos != null) {
			BlockState controllerState = level.m_8055_(controllerPos);
			if (controllerState.m_60734_() instanceof SiloDoorBlock siloBlock) {
				siloBlock.handleRedstoneUpdate(level, controllerPos, controllerState);
			}
		}
	}

	// -----------------------------------------------------------------------
	// Query helpers
	// -----------------------------------------------------------------------

	public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
		// Returns false when no controller is found; otherwise it reports whether the controller's
		// animation value is 2.
		BlockPos controllerPos = findController(level, pos);
		if (controllerPos == null) {
			return false;
		}

		return isOpenState(level.m_8055_(controllerPos));
	}

	/**
	 * A closed door, or a position with no controller, is never passable.
	 */
	public static boolean isPassableAt(BlockGetter level, BlockPos pos) {
		BlockPos controllerPos = findController(level, pos);
		if (controllerPos == null) {
			return false;
		}

		BlockState controllerState = level.m_8055_(controllerPos);
		if (!isOpenState(controllerState)) {
			return false;
		}

		Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;
		Direction spanDirection = getSpanDirection(facing);
		int lateral = getLateralOffset(controllerPos, pos, spanDirection);
		int forward = getForwardOffset(controllerPos, pos, facing);
		int vertical = getVerticalOffset(controllerPos, pos);
		// One block up, only the 26 upper cells are solid. Any other vertical offset is judged by
		// the ground-level open sets.
		if (vertical == 1) {
			return !isOpenUpperCell(lateral, forward);
		}

		return !isOpenSolidCell(lateral, forward);
	}

	/**
	 * Outline shape for any door part. The result depends on vertical offset, open or closed
	 * state, and which cell set the lateral and forward position falls in.
	 */
	public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
		BlockPos controllerPos = findController(level, pos);
		if (controllerPos == null) {
			// With no controller found, this returns a plain full cube.
			return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
		}

		BlockState controllerState = level.m_8055_(controllerPos);
		Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;
		Direction spanDirection = getSpanDirection(facing);
		int lateral = getLateralOffset(controllerPos, pos, spanDirection);
		int forward = getForwardOffset(controllerPos, pos, facing);
		int vertical = getVerticalOffset(controllerPos, pos);

		// Only the controller's level and the one above it have door shapes.
		if (vertical < 0 || vertical > 1) {
			return Shapes.m_83040_();
		}

		// The upper layer is shaped only while open, and only on upper cells; everything else up
		// there is empty.
		if (vertical == 1) {
			if (!isOpenState(controllerState) || !isOpenUpperCell(lateral, forward)) {
				return Shapes.m_83040_();
			}

			// The lateral ±2 upper cells sit over the centre piers and get a half-width panel
			// (0..8 or 8..16), on the outer side, which the sign of lateral and the facing give.
			if (lateral == -2 || lateral == 2) {
				return upperInnerPanelShapeForFacing(facing, lateral < 0);
			}

			return upperPanelShapeForFacing(facing);
		}

		// A ground position inside no closed cell is given a full cube.
		if (!isInsideFootprint(lateral, forward)) {
			return Shapes.m_83144_();
		}

		// When open, the 15 opening cells return an empty shape, the 6 piers return half-width
		// boxes, and ring cells return 8- or 12-high boxes.
		if (isOpenState(controllerState)) {
			if (isOpenHalfCell(lateral, forward)) {
				return halfBlockForFacing(facing, lateral < 0);
			}

			if (isOpenFullCell(lateral, forward)) {
				if (isLowHeightCell(lateral, forward)) {
					return lowerOuterBlockForFacing(facing);
				}
				return fullBlockForFacing(facing);
			}

			return Shapes.m_83040_();
		}

		// In the closed state a cell is an edge cell when any of its four neighbours is outside
		// the 69 closed cells. For example, "-3,-7" is an edge cell because "-4,-7" is missing.
		boolean isBlockPos = !isInsideFootprint(lateral - 1, forward)
			|| !isInsideFootprint(lateral + 1, forward)
			|| !isInsideFootprint(lateral, forward - 1)
			|| !isInsideFootprint(lateral, forward + 1);

		if (isBlockPos && isLowHeightCell(lateral, forward)) {
			return lowerOuterBlockForFacing(facing);
		}

		// Interior cells use thickness 16, so the inset is (16-16)/2 = 0 and the box spans the
		// full 0..16 width at height 12.
		return isBlockPos ? fullBlockForFacing(facing) : centeredThicknessForFacing(facing, 16.0D);
	}

	/**
	 * Closed doors collide exactly as they outline. When open, upper cells get their panel here,
	 * and every other position defers to getDoorShapeAt.
	 */
	public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
		BlockPos controllerPos = findController(level, pos);
		if (controllerPos == null) {
			return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
		}

		BlockState controllerState = level.m_8055_(controllerPos);
		if (!isOpenState(controllerState)) {
			return getDoorShapeAt(level, pos);
		}

		Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;
		Direction spanDirection = getSpanDirection(facing);
		int lateral = getLateralOffset(controllerPos, pos, spanDirection);
		int forward = getForwardOffset(controllerPos, pos, facing);
		int vertical = getVerticalOffset(controllerPos, pos);

		if (vertical == 1 && isOpenUpperCell(lateral, forward)) {
			if (lateral == -2 || lateral == 2) {
				return upperInnerPanelShapeForFacing(facing, lateral < 0);
			}
			return upperPanelShapeForFacing(facing);
		}

		return getDoorShapeAt(level, pos);
	}

	private static boolean isInsideFootprint(int lateral, int forward) {
		return CLOSED_CELLS.contains(cellKey(lateral, forward));
	}

	/**
	 * True for the 54 ground cells still occupied when open: 48 ring cells plus 6 piers.
	 */
	private static boolean isOpenSolidCell(int lateral, int forward) {
		return isOpenFullCell(lateral, forward) || isOpenHalfCell(lateral, forward);
	}

	private static boolean isOpenFullCell(int lateral, int forward) {
		return OPEN_FULL_CELLS.contains(cellKey(lateral, forward));
	}

	private static boolean isOpenHalfCell(int lateral, int forward) {
		return OPEN_HALF_CELLS.contains(cellKey(lateral, forward));
	}

	private static boolean isOpenUpperCell(int lateral, int forward) {
		return OPEN_UPPER_CELLS.contains(cellKey(lateral, forward));
	}

	/**
	 * Tries three ways in order: the position itself being a controller, the controller stored on
	 * a proxy, and finally a search of nearby positions. It returns null when all three fail.
	 */
	public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
		if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.SILO_DOOR.get())) {
			return anyDoorPos;
		}

		BlockPos storedController = MultiblockProxyHelper.findStoredController(
			level, anyDoorPos, TYPE, ModBlocks.SILO_DOOR.get());
		if (storedController != null) {
			return storedController;
		}

		// The search covers 2 heights, 9 forward, 9 lateral and 4 facings, which is 648 candidate
		// positions.
		for (int vertical = 0; vertical <= 1; vertical++) {
			for (int forward = BACK_OFFSET; forward <= FRONT_OFFSET; forward++) {
				for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
					for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
						// Undoes the offset being tested. If anyDoorPos were that cell of a door
						// with this facing, the candidate is where its controller would be; the
						// vertical step looks one block down for upper-row parts.
						BlockPos candidate = shift(anyDoorPos, facing, -lateral, -forward).m_6625_(vertical);
						BlockState candidateState = level.m_8055_(candidate);
						if (!candidateState.m_60713_(ModBlocks.SILO_DOOR.get()) || !candidateState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
							continue;
						}

						// A candidate is accepted only if its own facing's full footprint, open or
						// closed, really contains anyDoorPos, which rules out false hits from the
						// guessed facing.
						if (getAllPotentialFootprint(candidate, candidateState.m_61143_(HorizontalDirectionalBlock.f_54117_)).contains(anyDoorPos)) {
							return candidate;
						}
					}
				}
			}
		}

		return null;
	}

	public static ItemStack getCloneStack() {
		return new ItemStack(ModBlocks.SILO_DOOR_ITEM.get());
	}

	/**
	 * Returns false unless a proxy block stands at proxyPos and a silo door controller stands at
	 * controllerPos.
	 */
	public static boolean configureCollisionProxy(Level level, BlockPos proxyPos, BlockPos controllerPos) {
		if (!level.m_8055_(proxyPos).m_60713_(ModBlocks.SILO_DOOR_PROXY.get())
			|| !level.m_8055_(controllerPos).m_60713_(ModBlocks.SILO_DOOR.get())) {
			return false;
		}

		if (level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy) {
			// Stores the world offset from the controller. For example, a proxy at (3,65,-2) with
			// its controller at (1,64,0) is stored with offset (2,1,-2).
			proxy.configure(TYPE, controllerPos, new BlockPos(
				proxyPos.m_123341_() - controllerPos.m_123341_(),
				proxyPos.m_123342_() - controllerPos.m_123342_(),
				proxyPos.m_123343_() - controllerPos.m_123343_()));
			BlockState proxyState = level.m_8055_(proxyPos);
			if (!proxyState.m_60713_(ModBlocks.SILO_DOOR_PROXY.get())) {
				return false;
			}

			BlockState controllerState = level.m_8055_(controllerPos);
			// Recomputes light blocking from the proxy's offset: an open controller never blocks,
			// and a closed one blocks only on enclosed ground cells.
			boolean desiredLightBlocking = controllerState.m_61143_(SiloDoorBlock.ANIMATION) != 2
				&& isLightBlockingCell(getFacing(controllerState), proxyPos.m_121996_(controllerPos));
			if (proxyState.m_61143_(SiloDoorProxyBlock.LIGHT_BLOCKING) != desiredLightBlocking) {
				level.m_7731_(proxyPos,
					proxyState.m_61124_(SiloDoorProxyBlock.LIGHT_BLOCKING, desiredLightBlocking),
					2);
			}
			level.m_7726_().m_7827_().m_7174_(proxyPos);
			// Loads any saved collision box for this cell and state, after the light update.
			applySavedCollisionShape(level, controllerPos, proxyPos, proxy);
			// Re-sends the unchanged state with flag 2 so that clients receive the updated block
			// entity data.
			level.m_7260_(proxyPos, level.m_8055_(proxyPos), level.m_8055_(proxyPos), 2);
			return true;
		}

		return false;
	}

	/**
	 * Works only on the server, for a proxy that currently holds a debug shape, and while a
	 * controller still stands.
	 */
	public static boolean saveCollisionDefault(Level level, BlockPos controllerPos, BlockPos proxyPos) {
		if (!(level instanceof ServerLevel serverLevel)
			|| !(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy)
			|| !proxy.hasDebugShape()
			|| !level.m_8055_(controllerPos).m_60713_(ModBlocks.SILO_DOOR.get())) {
			return false;
		}

		Direction facing = getFacing(level.m_8055_(controllerPos));
		// Stores the proxy's debug box under a key for this cell and the door's current open or
		// closed state, together with the facing it was drawn in, so it can be rotated for other
		// facings later.
		ShipDoorDebugDefaults.get(serverLevel).setShape(
			getDefaultKey(controllerPos, proxyPos, facing, isOpenAt(level, controllerPos)),
			new ShipDoorBlockEntity.DebugShape(
				proxy.getDebugMinX(),
				proxy.getDebugMinY(),
				proxy.getDebugMinZ(),
				proxy.getDebugMaxX(),
				proxy.getDebugMaxY(),
				proxy.getDebugMaxZ()),
			facing);
		// Once saved, the debug box is turned into the proxy's default shape.
		proxy.bakeDebugShapeToDefault();
		return true;
	}

	/**
	 * The single box is in sixteenths relative to the controller block. For NORTH, x runs -54..70
	 * (-3.375 to 4.375 blocks) and z runs 10..134 (0.625 to 8.375 blocks), covering the cells
	 * behind the controller at positive z.
	 */
	public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
		Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;

		return switch (facing) {
			case NORTH -> DoorShapeCache.blockBox(-54.0D, 0.0D, 10.0D, 70.0D, 12.0D, 134.0D);
			case SOUTH -> DoorShapeCache.blockBox(-54.0D, 0.0D, -118.0D, 70.0D, 12.0D, 6.0D);
			case EAST -> DoorShapeCache.blockBox(-118.0D, 0.0D, -54.0D, 6.0D, 12.0D, 70.0D);
			case WEST -> DoorShapeCache.blockBox(10.0D, 0.0D, -54.0D, 134.0D, 12.0D, 70.0D);
			default -> DoorShapeCache.blockBox(-54.0D, 0.0D, -118.0D, 70.0D, 12.0D, 6.0D);
		};
	}

	/**
	 * Cache for getFootprint, looked up by controller, facing and animation.
	 */
	private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_LIST_CACHE = new DoorFootprintCache<>();

	/**
	 * Returns the 69 closed positions as a list; the animation argument is always 0 here.
	 */
	public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
		// The cached list is unmodifiable; callers only read it.
		return FOOTPRINT_LIST_CACHE.get(controllerPos, facing, 0,
			() -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
	}

	private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
		return new ArrayList<>(getFootprintSet(controllerPos, facing, 0));
	}

	/**
	 * Reports whether targetPos lies in the opening of some nearby open door at the same height;
	 * it always returns false on the client.
	 */
	public static boolean blocksPlacementInOpenSpace(Level level, BlockPos targetPos) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return false;
		}

		// Covers chunks within 9 blocks of the target. For x = 20 that is chunk x (11>>4)=0
		// through (29>>4)=1. For x = -5 it is (-14>>4)=-1 through 0, since the shift rounds down.
		for (int cx = (targetPos.m_123341_() - 9) >> 4; cx <= (targetPos.m_123341_() + 9) >> 4; cx++) {
			for (int cz = (targetPos.m_123343_() - 9) >> 4; cz <= (targetPos.m_123343_() + 9) >> 4; cz++) {
				// Chunks that are not already loaded come back null and are skipped.
				LevelChunk chunk = serverLevel.m_7726_().m_7131_(cx, cz);
				if (chunk == null) {
					continue;
				}
				for (BlockEntity blockEntity : chunk.m_62954_().values()) {
					if (!(blockEntity instanceof SiloDoorBlockEntity)) {
						continue;
					}
					BlockPos controllerPos = blockEntity.m_58899_();
					// The controller must share the target's height and lie within 9 blocks on
					// both axes, which is enough to reach the farthest cell at 8 forward and 4
					// lateral.
					if (controllerPos.m_123342_() != targetPos.m_123342_()
						|| Math.abs(controllerPos.m_123341_() - targetPos.m_123341_()) > 9
						|| Math.abs(controllerPos.m_123343_() - targetPos.m_123343_()) > 9) {
						continue;
					}

					BlockState controllerState = level.m_8055_(controllerPos);
					if (!controllerState.m_60713_(ModBlocks.SILO_DOOR.get()) || !isOpenState(controllerState)) {
						continue;
					}

					Direction facing = getFacing(controllerState);
					int lateral = getLateralOffset(controllerPos, targetPos, getSpanDirection(facing));
					int forward = getForwardOffset(controllerPos, targetPos, facing);
					// Matches only the 15 cells that are in the closed footprint but cleared when
					// open.
					if (isInsideFootprint(lateral, forward) && !isOpenSolidCell(lateral, forward)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private static final DoorFootprintCache<Set<BlockPos>> FOOTPRINT_SET_CACHE = new DoorFootprintCache<>();

	/**
	 * Any animation other than 2 gives the closed set, but each value still has its own cache
	 * entry.
	 */
	private static Set<BlockPos> getFootprintSet(BlockPos controllerPos, Direction facing, int animation) {
		// The cached set is unmodifiable; callers only read it.
		return FOOTPRINT_SET_CACHE.get(controllerPos, facing, animation,
			() -> Set.copyOf(createCached_getFootprintSet(controllerPos.m_7949_(), facing, animation)));
	}

	/**
	 * Builds from an immutable copy of the controller position.
	 */
	private static Set<BlockPos> createCached_getFootprintSet(BlockPos controllerPos, Direction facing, int animation) {
		Set<String> cells = animation == 2 ? getOpenOccupiedCells() : CLOSED_CELLS;
		// Sized for the larger open case: 54 ground cells plus 26 upper cells.
		Set<BlockPos> positions = new HashSet<>(cells.size() + OPEN_UPPER_CELLS.size());
		Direction spanDirection = getSpanDirection(facing);
		for (int forward = BACK_OFFSET; forward <= FRONT_OFFSET; forward++) {
			for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
				if (!cells.contains(cellKey(lateral, forward))) {
					continue;
				}

				// Steps lateral along the span axis, then forward along the facing. For NORTH with
				// the controller at (0,y,0), cell "-2,-8" lands at (-2,y,8).
				positions.add(controllerPos
					.m_5484_(spanDirection, lateral)
					.m_5484_(facing, forward));
			}
		}

		if (animation == 2) {
			for (String cell : OPEN_UPPER_CELLS) {
				// Splits a key such as "-3,-6" into lateral -3 and forward -6, then moves one
				// block up.
				String[] parts = cell.split(",");
				int lateral = Integer.parseInt(parts[0]);
				int forward = Integer.parseInt(parts[1]);
				positions.add(controllerPos
					.m_5484_(spanDirection, lateral)
					.m_5484_(facing, forward)
					.m_7494_());
			}
		}

		return positions;
	}

	/**
	 * Cache for the combined closed-and-open footprint that removal and controller search rely on.
	 */
	private static final DoorFootprintCache<Set<BlockPos>> ALL_POTENTIAL_FOOTPRINT_CACHE = new DoorFootprintCache<>();

	private static Set<BlockPos> getAllPotentialFootprint(BlockPos controllerPos, Direction facing) {
		// The cached set is unmodifiable; callers only read it.
		return ALL_POTENTIAL_FOOTPRINT_CACHE.get(controllerPos, facing, 0,
			() -> Set.copyOf(createCached_getAllPotentialFootprint(controllerPos.m_7949_(), facing)));
	}

	/**
	 * The open ground cells are all closed cells as well, so the union is the 69 closed positions
	 * plus the 26 upper ones.
	 */
	private static Set<BlockPos> createCached_getAllPotentialFootprint(BlockPos controllerPos, Direction facing) {
		Set<BlockPos> positions = new HashSet<>();
		// Include both closed and open states so removal catches everything
		positions.addAll(getFootprintSet(controllerPos, facing, 0)); // closed
		positions.addAll(getFootprintSet(controllerPos, facing, 2)); // open
		return positions;
	}

	/**
	 * Polls only the 69 closed positions and stops at the first one that receives a redstone
	 * signal; the upper row is never checked.
	 */
	public static boolean isAnyPartPowered(Level level, BlockPos controllerPos, Direction facing) {
		for (BlockPos pos : getFootprint(controllerPos, facing)) {
			if (level.m_276867_(pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The span axis is the facing turned clockwise: NORTH gives EAST, EAST gives SOUTH, SOUTH
	 * gives WEST and WEST gives NORTH. Vertical facings fall back to EAST.
	 */
	public static Direction getSpanDirection(Direction facing) {
		return switch (facing) {
			case NORTH, SOUTH, EAST, WEST -> facing.m_122427_();
			default -> Direction.EAST;
		};
	}

	/**
	 * Projects the horizontal offset onto the span axis. With span EAST, a position 3 blocks west
	 * of the controller has dx = -3, so lateral is -3.
	 */
	private static int getLateralOffset(BlockPos controllerPos, BlockPos pos, Direction spanDirection) {
		int dx = pos.m_123341_() - controllerPos.m_123341_();
		int dz = pos.m_123343_() - controllerPos.m_123343_();
		return switch (spanDirection) {
			case NORTH -> -dz;
			case SOUTH -> dz;
			case EAST -> dx;
			case WEST -> -dx;
			default -> 0;
		};
	}

	private static VoxelShape fullBlockForFacing(Direction facing) {
		// Same box for every facing.
		return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, SHAPE_HEIGHT, 16.0D);
	}

	private static VoxelShape lowerOuterBlockForFacing(Direction facing) {
		return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, LOWER_OUTER_HEIGHT, 16.0D);
	}

	/**
	 * Thickness is centred across the block: a thickness of 10 gives inset 3 and max 13, spanning
	 * z 3..13 for NORTH/SOUTH or x 3..13 for EAST/WEST.
	 */
	private static VoxelShape centeredThicknessForFacing(Direction facing, double thickness) {
		double inset = (16.0D - thickness) / 2.0D;
		double max = 16.0D - inset;

		return switch (facing) {
			case EAST, WEST -> DoorShapeCache.blockBox(inset, 0.0D, 0.0D, max, SHAPE_HEIGHT, 16.0D);
			default -> DoorShapeCache.blockBox(0.0D, 0.0D, inset, 16.0D, SHAPE_HEIGHT, max);
		};
	}

	/**
	 * Each pier is 7 of 16 units wide, on the outer side of its cell. For EAST/WEST the box moves
	 * to the z axis. The left pier (lateral < 0) lies towards low x facing NORTH, high z facing
	 * WEST, high x facing SOUTH and low z facing EAST, as the span direction turns with facing.
	 */
	private static VoxelShape halfBlockForFacing(Direction facing, boolean left) {
		return switch (facing) {
			case EAST, WEST -> left == (facing == Direction.WEST)
				? DoorShapeCache.blockBox(0.0D, 0.0D, 9.0D, 16.0D, SHAPE_HEIGHT, 16.0D)
				: DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, SHAPE_HEIGHT, 7.0D);
			default -> left == (facing != Direction.SOUTH)
				? DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 7.0D, SHAPE_HEIGHT, 16.0D)
				: DoorShapeCache.blockBox(9.0D, 0.0D, 0.0D, 16.0D, SHAPE_HEIGHT, 16.0D);
		};
	}

	/**
	 * A full-footprint slab 2 high, resting on the bottom of the block above the controller level.
	 */
	private static VoxelShape upperPanelShapeForFacing(Direction facing) {
		return switch (facing) {
			case EAST, WEST -> DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, OPEN_PANEL_HEIGHT, 16.0D);
			default -> DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, OPEN_PANEL_HEIGHT, 16.0D);
		};
	}

	/**
	 * The half panel keeps to the outer side of its cell, as the pier under it does.
	 */
	private static VoxelShape upperInnerPanelShapeForFacing(Direction facing, boolean left) {
		// Uses the same left/right choice as halfBlockForFacing, but splits the cell at 8 rather
		// than 7 or 9. For NORTH with left true it gives x 0..8.
		return switch (facing) {
			case EAST, WEST -> left == (facing == Direction.WEST)
				? DoorShapeCache.blockBox(0.0D, 0.0D, 8.0D, 16.0D, OPEN_PANEL_HEIGHT, 16.0D)
				: DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, OPEN_PANEL_HEIGHT, 8.0D);
			default -> left == (facing != Direction.SOUTH)
				? DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 8.0D, OPEN_PANEL_HEIGHT, 16.0D)
				: DoorShapeCache.blockBox(8.0D, 0.0D, 0.0D, 16.0D, OPEN_PANEL_HEIGHT, 16.0D);
		};
	}

	/**
	 * Projects onto the facing. For SOUTH, a position 5 blocks north has dz = -5, so forward is
	 * -5, meaning it lies 5 cells behind the controller.
	 */
	private static int getForwardOffset(BlockPos controllerPos, BlockPos pos, Direction facing) {
		int dx = pos.m_123341_() - controllerPos.m_123341_();
		int dz = pos.m_123343_() - controllerPos.m_123343_();
		return switch (facing) {
			case NORTH -> -dz;
			case SOUTH -> dz;
			case EAST -> dx;
			case WEST -> -dx;
			default -> 0;
		};
	}

	private static int getVerticalOffset(BlockPos controllerPos, BlockPos pos) {
		return pos.m_123342_() - controllerPos.m_123342_();
	}

	/**
	 * Builds keys like "-3,-6", the format every cell set uses; no padding is added, so "0" and
	 * "-0" can't both occur.
	 */
	private static String cellKey(int lateral, int forward) {
		return lateral + "," + forward;
	}

	private static boolean isLowerOuterCell(int lateral, int forward) {
		return LOW_HEIGHT_CELLS.contains(cellKey(lateral, forward));
	}

	private static boolean isLowHeightCell(int lateral, int forward) {
		return LOW_HEIGHT_CELLS.contains(cellKey(lateral, forward));
	}

	/**
	 * The 54 ground cells still occupied when open, built once at class load and made immutable.
	 */
	private static final Set<String> OPEN_OCCUPIED_CELLS = Set.copyOf(createOpenOccupiedCells());

	private static Set<String> getOpenOccupiedCells() {
		return OPEN_OCCUPIED_CELLS;
	}

	private static Set<String> createOpenOccupiedCells() {
		Set<String> openCells = new HashSet<>(OPEN_FULL_CELLS);
		openCells.addAll(OPEN_HALF_CELLS);
		return openCells;
	}

	/**
	 * Moves lateral along the span axis, then forward along the facing. findController passes
	 * negated offsets to walk back toward a controller.
	 */
	private static BlockPos shift(BlockPos origin, Direction facing, int lateralOffset, int forwardOffset) {
		Direction spanDirection = getSpanDirection(facing);
		BlockPos shifted = origin.m_5484_(spanDirection, lateralOffset);
		if (forwardOffset != 0) {
			shifted = shifted.m_5484_(facing, forwardOffset);
		}
		return shifted;
	}

	/**
	 * A state without the animation property counts as closed.
	 */
	private static boolean isOpenState(BlockState state) {
		return state.m_61138_(SiloDoorBlock.ANIMATION) && state.m_61143_(SiloDoorBlock.ANIMATION) == 2;
	}

	private static Direction getFacing(BlockState state) {
		return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
			? state.m_61143_(HorizontalDirectionalBlock.f_54117_)
			: Direction.NORTH;
	}

	private static boolean isSiloDoorProxy(BlockGetter level, BlockPos pos) {
		return MultiblockProxyHelper.isProxy(level, pos, TYPE, ModBlocks.SILO_DOOR_PROXY.get());
	}

	/**
	 * Tag written into each proxy block entity so that ownership checks can tell silo door proxies
	 * apart from other multiblocks.
	 */
	private static final String TYPE = "silo_door";

	/**
	 * Flag 3 updates neighbours and clients before the new block entity is configured;
	 * configuration needs the proxy block to be in place already.
	 */
	private static void placeCollisionProxy(Level level, BlockPos proxyPos, BlockPos controllerPos) {
		level.m_7731_(proxyPos, ModBlocks.SILO_DOOR_PROXY.get().m_49966_(), 3);
		configureCollisionProxy(level, proxyPos, controllerPos);
	}

	/**
	 * Runs on the server only. With no saved box, both the default and the debug shapes are
	 * cleared, so a proxy never keeps a box from an earlier cell or state.
	 */
	private static void applySavedCollisionShape(Level level, BlockPos controllerPos, BlockPos proxyPos, MultiblockProxyBlockEntity proxy) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		Direction currentFacing = getFacing(level.m_8055_(controllerPos));
		ShipDoorDebugDefaults.SavedShape saved = findSavedShape(serverLevel, controllerPos, proxyPos, currentFacing);
		if (saved == null) {
			proxy.clearDefaultShape();
			proxy.clearDebugShape();
			return;
		}

		ShipDoorBlockEntity.DebugShape shape = rotateShape(saved.shape(), saved.facing(), currentFacing);
		proxy.setDefaultShape(shape.minX(), shape.minY(), shape.minZ(), shape.maxX(), shape.maxY(), shape.maxZ());
		proxy.clearDebugShape();
	}

	/**
	 * Tries the state-specific key first. It then tries the key without an open or closed part,
	 * and when that finds a box it copies the box under the state-specific key so the next lookup
	 * finds it directly.
	 */
	private static ShipDoorDebugDefaults.SavedShape findSavedShape(ServerLevel level, BlockPos controllerPos, BlockPos proxyPos, Direction currentFacing) {
		ShipDoorDebugDefaults defaults = ShipDoorDebugDefaults.get(level);
		String currentKey = getDefaultKey(controllerPos, proxyPos, currentFacing, isOpenAt(level, controllerPos));
		ShipDoorDebugDefaults.SavedShape saved = defaults.getShape(currentKey);
		if (saved != null) {
			return saved;
		}

		saved = defaults.getShape(getLegacyDefaultKey(controllerPos, proxyPos, currentFacing));
		if (saved != null) {
			defaults.setShape(currentKey, saved.shape(), saved.facing());
		}
		return saved;
	}

	/**
	 * For the open cell at lateral -2, forward -5, vertical 0, the key is
	 * "silo_door_open_-2_-5_0".
	 */
	private static String getDefaultKey(BlockPos controllerPos, BlockPos proxyPos, Direction facing, boolean open) {
		Direction spanDirection = getSpanDirection(facing);
		int lateral = getLateralOffset(controllerPos, proxyPos, spanDirection);
		int forward = getForwardOffset(controllerPos, proxyPos, facing);
		int vertical = getVerticalOffset(controllerPos, proxyPos);
		return "silo_door_" + (open ? "open" : "closed") + "_" + lateral + "_" + forward + "_" + vertical;
	}

	private static String getLegacyDefaultKey(BlockPos controllerPos, BlockPos proxyPos, Direction facing) {
		Direction spanDirection = getSpanDirection(facing);
		int lateral = getLateralOffset(controllerPos, proxyPos, spanDirection);
		int forward = getForwardOffset(controllerPos, proxyPos, facing);
		int vertical = getVerticalOffset(controllerPos, proxyPos);
		return "silo_door_" + lateral + "_" + forward + "_" + vertical;
	}

	/**
	 * Counts clockwise quarter turns from the saved facing to the current one. From NORTH (0) to
	 * WEST (3), floorMod(3 - 0, 4) gives 3 turns; from WEST to NORTH, floorMod(0 - 3, 4) gives 1.
	 */
	private static ShipDoorBlockEntity.DebugShape rotateShape(ShipDoorBlockEntity.DebugShape shape, Direction from, Direction to) {
		int turns = Math.floorMod(horizontalIndex(to) - horizontalIndex(from), 4);
		ShipDoorBlockEntity.DebugShape rotated = shape;
		for (int i = 0; i < turns; i++) {
			rotated = rotateClockwise(rotated);
		}
		return rotated;
	}

	/**
	 * Numbers the facings in clockwise order starting at NORTH, so index differences count quarter
	 * turns.
	 */
	private static int horizontalIndex(Direction direction) {
		return switch (direction) {
			case NORTH -> 0;
			case SOUTH -> 2;
			case EAST -> 1;
			case WEST -> 3;
			default -> 0;
		};
	}

	/**
	 * Works in 0..1 block units and maps each point (x, z) to (1 - z, x). A box with x 0..0.25 and
	 * z 0..1 becomes x 0..1 and z 0..0.25, so a west strip turns into a north strip.
	 */
	private static ShipDoorBlockEntity.DebugShape rotateClockwise(ShipDoorBlockEntity.DebugShape shape) {
		return new ShipDoorBlockEntity.DebugShape(
			1.0D - shape.maxZ(),
			shape.minY(),
			shape.minX(),
			1.0D - shape.minZ(),
			shape.maxY(),
			shape.maxX());
	}
}
