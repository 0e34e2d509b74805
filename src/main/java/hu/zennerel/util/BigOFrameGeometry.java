/*
 * Answers whether a door-relative offset lies on the BigO frame. The "frameblocks" bone of the
 * bundled model is read once into a set of block offsets. isFrameCell rotates each query into that
 * stored orientation before the lookup.
 */
package hu.zennerel.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Frame cells of the BigO model, stored for the north-facing orientation. */
public final class BigOFrameGeometry {
	private static final Set<BlockPos> CELLS = load();

	private BigOFrameGeometry() {}

	public static boolean isFrameCell(Direction facing, BlockPos relative) {
		int x = relative.m_123341_(), y = relative.m_123342_(), z = relative.m_123343_();
		// Example: (2, 5, 0) facing SOUTH becomes (10, 5, 0), mirrored across the 13-wide face.
		// Vertical facings are used unchanged.
		BlockPos north = switch (facing) {
			case SOUTH -> new BlockPos(12 - x, y, -z);
			case WEST -> new BlockPos(12 - z, y, x);
			case EAST -> new BlockPos(z, y, -x);
			default -> relative;
		};
		return CELLS.contains(north);
	}

	private static Set<BlockPos> load() {
		try (InputStream input = BigOFrameGeometry.class.getResourceAsStream(
				"/assets/g3project_doors_reborn/geo/bigo.geo.json")) {
			if (input == null) throw new IllegalStateException("Missing BigO frame geometry");
			JsonArray bones = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
					.getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0)
					.getAsJsonObject().getAsJsonArray("bones");
			Set<BlockPos> result = new HashSet<>();
			for (var entry : bones) {
				JsonObject bone = entry.getAsJsonObject();
				if (!"frameblocks".equals(bone.get("name").getAsString())) continue;
				for (var cubeEntry : bone.getAsJsonArray("cubes")) {
					JsonObject cube = cubeEntry.getAsJsonObject();
					JsonArray origin = cube.getAsJsonArray("origin");
					JsonArray size = cube.getAsJsonArray("size");
					// Model units are sixteenths of a block; x is mirrored about 6.5 and z shifted
					// by 0.5. Example: origin x -8 with size 16 gives minX 6.0 and maxX 7.0, which
					// is cell 6.
					double minX = 6.5 - (origin.get(0).getAsDouble() + size.get(0).getAsDouble()) / 16.0;
					double maxX = 6.5 - origin.get(0).getAsDouble() / 16.0;
					double minY = origin.get(1).getAsDouble() / 16.0;
					double maxY = minY + size.get(1).getAsDouble() / 16.0;
					double minZ = 0.5 + origin.get(2).getAsDouble() / 16.0;
					double maxZ = minZ + size.get(2).getAsDouble() / 16.0;
					// Cells are taken half-open, floor(min) up to but excluding ceil(max), as in
					// the collision loader.
					for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++)
						for (int y = (int) Math.floor(minY); y < Math.ceil(maxY); y++)
							for (int z = (int) Math.floor(minZ); z < Math.ceil(maxZ); z++)
								result.add(new BlockPos(x, y, z));
				}
			}
			// A model without the bone, or with a bone with no cubes, fails class loading here.
			if (result.isEmpty()) throw new IllegalStateException("Missing BigO frameblocks bone");
			return Set.copyOf(result);
		} catch (IOException exception) {
			throw new IllegalStateException("Cannot read BigO frame geometry", exception);
		}
	}
}
