/*
 * Loads the arch door's collision boxes from a bundled JSON resource once, during class
 * initialization. It splits each box into per-block pieces keyed by their offset from the door's
 * origin cell, with one map per facing and frame. Frame 2 means the opened pose and any other
 * value the closed pose. A merged open-pose selection map and a per-facing set of every offset
 * either frame uses are derived from those maps, and all of them are immutable.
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

public final class ArchDoorGeometry {
    /**
     * This must stay declared above OPEN_SELECTION and MANAGED, because their loaders call
     * shapes(), which reads this field and would fail on a null map.
     */
    private static final Map<String, Map<BlockPos, VoxelShape>> SHAPES = load();
    private static final Map<Direction, Map<BlockPos, VoxelShape>> OPEN_SELECTION = loadSelection();

    private static Map<Direction, Map<BlockPos, VoxelShape>> loadSelection() {
        var result = new EnumMap<Direction, Map<BlockPos, VoxelShape>>(Direction.class);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // The map starts from the closed frame and folds in each opened piece, merging with
            // Shapes::m_83110_ where both frames share a cell, so the open-pose selection covers
            // the cells of either frame.
            var values = new HashMap<>(shapes(d, 0));
            shapes(d, 2).forEach((p, s) -> values.merge(p, s, Shapes::m_83110_));
            result.put(d, Map.copyOf(values));
        }
        return Map.copyOf(result);
    }

    public static VoxelShape selection(Direction facing, int anim, BlockPos offset) {
        return (anim == 2 ? OPEN_SELECTION.get(facing) : shapes(facing, 0)).getOrDefault(offset, Shapes.m_83040_());
    }

    private ArchDoorGeometry() {
    }

    public static Map<BlockPos, VoxelShape> shapes(Direction facing, int animation) {
        // Only 2 selects the opened frame, so animation 1, for example, reads the closed one; a
        // key missing from the loaded map gives null.
        String frame = animation == 2 ? "opened" : "closed";
        return SHAPES.get(facing.m_122433_() + "/" + frame);
    }

    private static final Map<Direction, Set<BlockPos>> MANAGED = loadManaged();

    private static Map<Direction, Set<BlockPos>> loadManaged() {
        var result = new EnumMap<Direction, Set<BlockPos>>(Direction.class);
        for (Direction d : Direction.Plane.HORIZONTAL) result.put(d, Set.copyOf(createManaged(d)));
        return Map.copyOf(result);
    }
    public static Set<BlockPos> managed(Direction facing) { return MANAGED.get(facing); }

    private static Set<BlockPos> createManaged(Direction facing) {
        Set<BlockPos> result = new HashSet<>();
        // The opened frame is already padded with every closed cell, so this union equals the
        // opened keys, but the union does not depend on that padding.
        for (int animation : new int[] {0, 2}) result.addAll(shapes(facing, animation).keySet());
        return result;
    }

    private static Map<String, Map<BlockPos, VoxelShape>> load() {
        String path = "/assets/g3project_doors_reborn/arch_door_collision.json";
        try (InputStream input = ArchDoorGeometry.class.getResourceAsStream(path)) {
            if (input == null) throw new IOException("Missing " + path);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Map<BlockPos, VoxelShape>> result = new HashMap<>();
            for (var entry : root.entrySet()) {
                Map<BlockPos, VoxelShape> values = new HashMap<>();
                for (JsonElement box : entry.getValue().getAsJsonArray()) {
                    JsonArray coords = box.getAsJsonArray();
                    double minX = coords.get(0).getAsDouble(), minY = coords.get(1).getAsDouble(), minZ = coords.get(2).getAsDouble();
                    double maxX = coords.get(3).getAsDouble(), maxY = coords.get(4).getAsDouble(), maxZ = coords.get(5).getAsDouble();
                    // Visits every cell the box overlaps. For x from 0.5 to 2.25 the cells are x
                    // 0, 1 and 2 (floor 0 up to below ceil 3). A maximum on a whole number such as
                    // 2.0 stops at ceil 2, so no zero-width slice is made.
                    for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++)
                    for (int y = (int) Math.floor(minY); y < Math.ceil(maxY); y++)
                    for (int z = (int) Math.floor(minZ); z < Math.ceil(maxZ); z++) {
                        BlockPos cell = new BlockPos(x, y, z);
                        // Clips the box to this cell and shifts it into cell-local coordinates. In
                        // the example above, cell x 0 gets 0.5 to 1 and cell x 2 gets 0 to 0.25.
                        VoxelShape cut = Shapes.m_83048_(Math.max(minX, x) - x, Math.max(minY, y) - y, Math.max(minZ, z) - z,
                                Math.min(maxX, x + 1) - x, Math.min(maxY, y + 1) - y, Math.min(maxZ, z + 1) - z);
                        values.merge(cell, cut, Shapes::m_83110_);
                    }
                }
                values.replaceAll((ignored, shape) -> shape.m_83296_());
                result.put(entry.getKey(), Map.copyOf(values));
            }

            // Pads each opened frame with Shapes.m_83040_() at every closed cell it lacks, so a
            // diff between the two frames finds a key for every closed offset. All eight facing
            // and frame keys must be present, or this throws during class initialization.
            for (String facing : new String[] {"north", "south", "east", "west"}) {
                Map<BlockPos, VoxelShape> opened = new HashMap<>(result.get(facing + "/opened"));
                for (BlockPos cell : result.get(facing + "/closed").keySet()) opened.putIfAbsent(cell, Shapes.m_83040_());
                result.put(facing + "/opened", Map.copyOf(opened));
            }
            return Map.copyOf(result);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load Arch collision geometry", exception);
        }
    }
}
