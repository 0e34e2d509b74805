/*
 * Loads the BigO door's collision boxes for each variant from a bundled JSON resource and splits
 * them into one shape per block cell, keyed by offset from the controller. Keys have the form
 * "<facing>/<variant>". MANAGED is built from SHAPES during static initialization, so SHAPES must
 * stay declared first. A missing or unreadable resource makes class initialization fail.
 */
package hu.zennerel.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BigODoorGeometry {
	private static final Map<String, Map<BlockPos, VoxelShape>> SHAPES = load();
	private static final Map<Direction, Set<BlockPos>> MANAGED = loadManaged();

	private BigODoorGeometry() {}

	/**
	 * Only animation 2 selects "opened_precise"; every other value, including in-between poses,
	 * maps to "closed". Returns null if the resource has no entry for that key.
	 */
	public static Map<BlockPos, VoxelShape> shapes(Direction facing, int animation) {
		String variant = animation == 2 ? "opened_precise" : "closed";
		return SHAPES.get(facing.m_122433_() + "/" + variant);
	}

	public static Set<BlockPos> managed(Direction facing) {
		return MANAGED.get(facing);
	}

	/**
	 * Only horizontal facings get an entry, so managed() returns null for up and down.
	 */
	private static Map<Direction, Set<BlockPos>> loadManaged() {
		var result = new EnumMap<Direction, Set<BlockPos>>(Direction.class);
		for (Direction facing : Direction.Plane.HORIZONTAL) result.put(facing, Set.copyOf(createManaged(facing)));
		return Map.copyOf(result);
	}

	/**
	 * All four variants must exist for every horizontal facing, because a missing one makes
	 * keySet() fail during class initialization. The 13x13 square lies along x for a Z-axis facing
	 * and along z otherwise.
	 */
	private static Set<BlockPos> createManaged(Direction facing) {
		Set<BlockPos> result = new HashSet<>();
		result.addAll(SHAPES.get(facing.m_122433_() + "/moving").keySet());
		result.addAll(SHAPES.get(facing.m_122433_() + "/opened").keySet());
		result.addAll(shapes(facing, 0).keySet());
		result.addAll(shapes(facing, 2).keySet());

		// Also manage the whole 13x13 face footprint of the door.
		for (int horizontal = 0; horizontal < 13; horizontal++)
			for (int y = 0; y < 13; y++) result.add(facing.m_122434_() == Direction.Axis.Z
					? new BlockPos(horizontal, y, 0)
					: new BlockPos(0, y, horizontal));
		return result;
	}

	/**
	 * Each variant is an array of boxes of six numbers, min x/y/z then max x/y/z, in blocks
	 * relative to the origin. Each box is clipped to every cell it overlaps and shifted into that
	 * cell's 0..1 space. Example: box x 0.5..1.5 gives cell 0 the range 0.5..1 and cell 1 the
	 * range 0..0.5.
	 */
	private static Map<String, Map<BlockPos, VoxelShape>> load() {
		String path = "/assets/g3project_doors_reborn/bigo_collision.json";
		try (InputStream in = BigODoorGeometry.class.getResourceAsStream(path)) {
			if (in == null) throw new IOException("Missing " + path);
			JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			Map<String, Map<BlockPos, VoxelShape>> result = new HashMap<>();
			for (Map.Entry<String, JsonElement> variant : root.entrySet()) {
				Map<BlockPos, VoxelShape> blocks = new HashMap<>();
				for (JsonElement element : variant.getValue().getAsJsonArray()) {
					JsonArray box = element.getAsJsonArray();
					double minX = box.get(0).getAsDouble(), minY = box.get(1).getAsDouble(), minZ = box.get(2).getAsDouble();
					double maxX = box.get(3).getAsDouble(), maxY = box.get(4).getAsDouble(), maxZ = box.get(5).getAsDouble();
					// Cells run from floor(min) up to but excluding ceil(max), so a face on an
					// integer boundary adds no extra cell and a zero-width box at an integer adds
					// none.
					for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++)
						for (int y = (int) Math.floor(minY); y < Math.ceil(maxY); y++)
							for (int z = (int) Math.floor(minZ); z < Math.ceil(maxZ); z++) {
								BlockPos pos = new BlockPos(x, y, z);
								VoxelShape part = Shapes.m_83048_(
										Math.max(minX, x) - x, Math.max(minY, y) - y, Math.max(minZ, z) - z,
										Math.min(maxX, x + 1) - x, Math.min(maxY, y + 1) - y,
										Math.min(maxZ, z + 1) - z);
								// Pieces from several boxes that land in one cell are combined
								// here.
								blocks.merge(pos, part, Shapes::m_83110_);
							}
				}
				// Each combined shape is processed once after all boxes are merged, not once per
				// box.
				blocks.replaceAll((pos, shape) -> shape.m_83296_());
				result.put(variant.getKey(), Map.copyOf(blocks));
			}
			return Map.copyOf(result);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot load BigO collision geometry", e);
		}
	}
}
