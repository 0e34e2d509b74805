/*
 * Builds, when the class loads, per-cell collision shapes for a two-pose door from a bundled JSON
 * resource, plus the cells the door manages for each horizontal facing. Each JSON key names a
 * facing and pose, e.g. north/closed, and maps to boxes that load cuts into unit cells relative to
 * the controller. shapes looks up a table by facing and pose, and managed widens the cells of both
 * poses with a column on each side.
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

/**
 * Collision geometry loaded from the bundled JSON and split into controller-local proxy cells
 * for every facing and pose.
 */
public final class SecurityDoor2Geometry {
    /**
     * Must stay declared before MANAGED: static fields initialise in order, and loadManaged reads
     * this map through shapes.
     */
    private static final Map<String, Map<BlockPos, VoxelShape>> SHAPES = load();
    private SecurityDoor2Geometry() {}

    /** Local proxy-cell shapes; {@code 2} selects the opened pose, anything else the closed one. */
    public static Map<BlockPos, VoxelShape> shapes(Direction facing, int animation) {
        String pose = animation == 2 ? "opened" : "closed";
        return SHAPES.get(facing.m_122433_() + "/" + pose);
    }

    /** Controller-local cells managed by the door for the given facing. */
    public static Set<BlockPos> managed(Direction facing) {
        return MANAGED.get(facing);
    }

    /* Cells used by either pose plus the columns on both sides of the door. */
    private static final Map<Direction, Set<BlockPos>> MANAGED = loadManaged();

    private static Map<Direction, Set<BlockPos>> loadManaged() {
        Map<Direction, Set<BlockPos>> map = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL)
            map.put(facing, Set.copyOf(createManaged(facing)));
        return Map.copyOf(map);
    }

    private static Set<BlockPos> createManaged(Direction facing) {
        Set<BlockPos> set = new HashSet<>();
        for (int pose : new int[]{0, 2}) set.addAll(shapes(facing, pose).keySet());
        // Side columns sit at lateral -1 and 3, just outside door cells 0 to 2, at heights 0 to 2;
        // Z-axis facings lay them along X, the others along Z.
        for (int lateral : new int[]{-1, 3}) for (int y = 0; y < 3; y++)
            set.add(facing.m_122434_() == Direction.Axis.Z
                    ? new BlockPos(lateral, y, 0) : new BlockPos(0, y, lateral));
        return set;
    }

    private static Map<String, Map<BlockPos, VoxelShape>> load() {
        String path = "/assets/g3project_doors_reborn/security_door2_collision.json";
        try (InputStream input = SecurityDoor2Geometry.class.getResourceAsStream(path)) {
            // A missing resource is rethrown as IllegalStateException while the class initialises.
            if (input == null) throw new IOException("Missing " + path);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(
                    input, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Map<BlockPos, VoxelShape>> all = new HashMap<>();
            for (Map.Entry<String, JsonElement> pose : root.entrySet()) {
                Map<BlockPos, VoxelShape> shapes = new HashMap<>();
                for (JsonElement element : pose.getValue().getAsJsonArray()) {
                    // Each box is six numbers: min X, Y, Z then max X, Y, Z, in block units.
                    JsonArray b = element.getAsJsonArray();
                    double minX = b.get(0).getAsDouble(), minY = b.get(1).getAsDouble();
                    double minZ = b.get(2).getAsDouble(), maxX = b.get(3).getAsDouble();
                    double maxY = b.get(4).getAsDouble(), maxZ = b.get(5).getAsDouble();
                    // Walks each cell the box touches and clips the box to it in cell-local
                    // coordinates. Example: X from 0.5 to 2.5 covers cells 0, 1 and 2 with parts
                    // 0.5-1, 0-1 and 0-0.5.
                    for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++)
                    for (int y = (int) Math.floor(minY); y < Math.ceil(maxY); y++)
                    for (int z = (int) Math.floor(minZ); z < Math.ceil(maxZ); z++) {
                        BlockPos cell = new BlockPos(x, y, z);
                        boolean eastWest = pose.getKey().startsWith("north/") || pose.getKey().startsWith("south/");
                        int lateral = eastWest ? x : z;
                        int depth = eastWest ? z : x;
                        // Keeps only the 3x3 door plane: lateral and height 0 to 2 at depth 0,
                        // with north and south keys running lateral along X and the rest along Z.
                        if (lateral < 0 || lateral >= 3 || y < 0 || y >= 3 || depth != 0) continue;
                        VoxelShape part = Shapes.m_83048_(Math.max(minX, x) - x, Math.max(minY, y) - y,
                                Math.max(minZ, z) - z, Math.min(maxX, x + 1) - x,
                                Math.min(maxY, y + 1) - y, Math.min(maxZ, z + 1) - z);
                        // Boxes that share a cell are joined by union, then optimised into one
                        // shape per cell.
                        shapes.merge(cell, part, Shapes::m_83110_);
                    }
                }
                shapes.replaceAll((cell, shape) -> shape.m_83296_());
                all.put(pose.getKey(), Map.copyOf(shapes));
            }
            /* Every cell of the closed pose also gets an entry in the opened pose,
             * empty where the opened geometry has none. */
            for (String facing : new String[]{"north", "south", "east", "west"}) {
                Map<BlockPos, VoxelShape> open = new HashMap<>(all.get(facing + "/opened"));
                for (BlockPos cell : all.get(facing + "/closed").keySet())
                    open.putIfAbsent(cell, Shapes.m_83040_());
                all.put(facing + "/opened", Map.copyOf(open));
            }
            return Map.copyOf(all);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load Security Door 2 collision geometry", exception);
        }
    }
}
