/*
 * Loads the iris door's collision boxes once from a bundled JSON resource, when the class
 * initializes. load splits every box into per-block shapes keyed by facing and pose. shapes picks
 * the pose from an animation value, and managed gives, per horizontal facing, the cells either
 * pose occupies.
 */
package hu.zennerel.util;

import com.google.gson.JsonArray;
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

public final class IrisDoorGeometry {
    private static final Map<String, Map<BlockPos, VoxelShape>> SHAPES = load();

    private IrisDoorGeometry() {
    }

    /**
     * Only 2 selects the opened pose; every other value, transitions included, uses the closed
     * boxes. The key built from the facing must match the JSON keys and the four names used in
     * load.
     */
    public static Map<BlockPos, VoxelShape> shapes(Direction facing, int animation) {
        String pose = animation == 2 ? "opened" : "closed";
        return SHAPES.get(facing.m_122433_() + "/" + pose);
    }

    /**
     * Must stay below SHAPES: static fields initialize in order, and loadManaged reads SHAPES
     * through shapes.
     */
    private static final Map<Direction, Set<BlockPos>> MANAGED = loadManaged();

    private static Map<Direction, Set<BlockPos>> loadManaged() {
        Map<Direction, Set<BlockPos>> result = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            result.put(facing, Set.copyOf(createManaged(facing)));
        }
        return Map.copyOf(result);
    }

    public static Set<BlockPos> managed(Direction facing) {
        return MANAGED.get(facing);
    }

    /**
     * Because load pads the opened map with every closed cell, this union equals the opened pose's
     * key set.
     */
    private static Set<BlockPos> createManaged(Direction facing) {
        Set<BlockPos> positions = new HashSet<>();
        for (int animation : new int[]{0, 2}) {
            positions.addAll(shapes(facing, animation).keySet());
        }
        return positions;
    }

    /**
     * Each top-level key maps to an array of boxes, each six numbers: minimum x, y and z, then
     * maximum x, y and z, in block units.
     */
    private static Map<String, Map<BlockPos, VoxelShape>> load() {
        String path = "/assets/g3project_doors_reborn/iris_collision.json";
        try (InputStream input = IrisDoorGeometry.class.getResourceAsStream(path)) {
            if (input == null) {
                throw new IOException("Missing " + path);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Map<BlockPos, VoxelShape>> result = new HashMap<>();
            for (var entry : root.entrySet()) {
                Map<BlockPos, VoxelShape> cells = new HashMap<>();
                for (var element : entry.getValue().getAsJsonArray()) {
                    JsonArray b = element.getAsJsonArray();
                    double x0 = b.get(0).getAsDouble();
                    double y0 = b.get(1).getAsDouble();
                    double z0 = b.get(2).getAsDouble();
                    double x1 = b.get(3).getAsDouble();
                    double y1 = b.get(4).getAsDouble();
                    double z1 = b.get(5).getAsDouble();
                    // There is no edge tolerance here: a box from 0.5 to 1.5 becomes 0.5..1 in
                    // cell 0 and 0..0.5 in cell 1, while one ending exactly at 1.0 stays in cell 0
                    // alone.
                    for (var x = (int) Math.floor(x0); x < Math.ceil(x1); x++) {
                        for (var y = (int) Math.floor(y0); y < Math.ceil(y1); y++) {
                            for (var z = (int) Math.floor(z0); z < Math.ceil(z1); z++) {
                                BlockPos cell = new BlockPos(x, y, z);
                                VoxelShape part = Shapes.m_83048_(Math.max(x0, x) - x, Math.max(y0, y) - y, Math.max(z0, z) - z,
                                        Math.min(x1, x + 1) - x, Math.min(y1, y + 1) - y, Math.min(z1, z + 1) - z);
                                // Overlapping boxes in the same cell are unioned, and the union is
                                // optimized once all boxes of the entry are in.
                                cells.merge(cell, part, Shapes::m_83110_);
                            }
                        }
                    }
                }
                cells.replaceAll((pos, shape) -> shape.m_83296_());
                result.put(entry.getKey(), Map.copyOf(cells));
            }
            // Cells occupied only when closed get an empty shape in the opened pose
            for (String facing : new String[]{"north", "south", "east", "west"}) {
                // The file must supply both poses for all four facings; a missing key makes this
                // copy throw. putIfAbsent leaves real opened shapes untouched.
                Map<BlockPos, VoxelShape> opened = new HashMap<>(result.get(facing + "/opened"));
                for (BlockPos cell : result.get(facing + "/closed").keySet()) {
                    opened.putIfAbsent(cell, Shapes.m_83040_());
                }
                result.put(facing + "/opened", Map.copyOf(opened));
            }
            return Map.copyOf(result);
        } catch (IOException exception) {
            // Thrown during static initialization, so a missing or unreadable file makes the class
            // fail to initialize and every later use of it fail as well.
            throw new IllegalStateException("Cannot load Iris collision geometry", exception);
        }
    }
}
