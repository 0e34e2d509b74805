/*
 * Builds collision shapes for a door seven blocks tall, once, when the class loads, for every pose
 * from 0 to 120. It reads a bone geometry file and a keyframe animation file from the mod's
 * assets. load() moves each cube by its bone chain's animated position, rotates it, turns it to
 * one of four horizontal facings, clips it to a one-block column and slices it into per-block
 * shapes keyed by height. mounted() remaps those maps for every mount direction, and openProxies()
 * keeps a filtered copy of pose 60. Public lookups clamp the pose and read only these immutable
 * maps.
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
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block collision shapes for Security Door 3, computed from its bone animation. */
public final class SecurityDoor3Geometry {
   /**
    * HEIGHT is the number of block cells in the column; OPEN_POSE is the last pose of the open
    * animation, time 60 / 20.0 = 3.0.
    */
   public static final int HEIGHT = 7, OPEN_POSE = 60;
   /**
    * Static fields initialize top to bottom, so CACHE exists before mounted() reads it and
    * MOUNTED_CACHE before openProxies() calls shapes(); reordering them breaks class
    * initialization. A resource failure surfaces here as an IllegalStateException.
    */
   private static final Map<String, Map<BlockPos, VoxelShape>> CACHE = load();
   /**
    * Indexed by mount direction, then by the same "facing/pose" string key that load() writes.
    */
   private static final Map<Direction, Map<String, Map<BlockPos, VoxelShape>>> MOUNTED_CACHE = mounted();
   private static final Map<Direction, Map<Direction, Map<BlockPos, VoxelShape>>> OPEN_PROXIES = openProxies();
   private SecurityDoor3Geometry() {}

   /**
    * Precomputes pose OPEN_POSE for every mount and horizontal facing, keeping only cells for
    * which m_83281_ returns false.
    */
   private static Map<Direction, Map<Direction, Map<BlockPos, VoxelShape>>> openProxies() {
      Map<Direction, Map<Direction, Map<BlockPos, VoxelShape>>> result = new EnumMap<>(Direction.class);
      for (Direction mount : Direction.values()) {
         Map<Direction, Map<BlockPos, VoxelShape>> facings = new EnumMap<>(Direction.class);
         for (Direction facing : Direction.Plane.HORIZONTAL) {
            Map<BlockPos, VoxelShape> occupied = new HashMap<>();
            shapes(facing, OPEN_POSE, mount).forEach((pos, shape) -> { if (!shape.m_83281_()) occupied.put(pos, shape); });
            facings.put(facing, Map.copyOf(occupied));
         }
         result.put(mount, Map.copyOf(facings));
      }
      return Map.copyOf(result);
   }

   public static Map<BlockPos, VoxelShape> proxyShapes(Direction facing, int pose, Direction mount) {
      // Only the open pose gets the filtered map; other poses return the full map, which also
      // holds the seeded cells.
      return pose == OPEN_POSE ? OPEN_PROXIES.get(mount).get(facing) : shapes(facing, pose, mount);
   }

   public static VoxelShape selection(Direction facing, int pose, Direction mount, BlockPos offset) {
      VoxelShape current = shapes(facing, pose, mount).getOrDefault(offset, Shapes.m_83040_());
      // Outside the open pose the result is the m_83110_ of the pose-0 shape and the current
      // shape, so pose 90 yields both outlines together; an offset absent from either map falls
      // back to m_83040_().
      return pose == OPEN_POSE ? current : Shapes.m_83110_(shapes(facing, 0, mount).getOrDefault(offset, Shapes.m_83040_()), current);
   }
   public static Map<BlockPos, VoxelShape> shapes(Direction facing, int pose, Direction mount) {
      // The pose is clamped to 0..120, so -5 reads pose 0 and 200 reads pose 120, and the key is
      // built exactly as load() builds it.
      return MOUNTED_CACHE.get(mount).get(facing.m_122433_() + "/" + Math.max(0, Math.min(120, pose)));
   }

   public static Map<BlockPos, VoxelShape> shapes(Direction facing, int pose, boolean upsideDown) {
      // Upside down maps to the DOWN mount; otherwise UP, whose entry is CACHE itself.
      return shapes(facing, pose, upsideDown ? Direction.DOWN : Direction.UP);
   }

   public static Set<BlockPos> managed(Direction facing, Direction mount) {
      // Pose 0 supplies the key set; for UP those are the HEIGHT offsets seeded in load().
      return shapes(facing, 0, mount).keySet();
   }

   public static Set<BlockPos> managed(Direction facing, boolean upsideDown) {
      return managed(facing, upsideDown ? Direction.DOWN : Direction.UP);
   }

   private static Map<Direction, Map<String, Map<BlockPos, VoxelShape>>> mounted() {
      Map<Direction, Map<String, Map<BlockPos, VoxelShape>>> result = new EnumMap<>(Direction.class);
      for (Direction mount : Direction.values()) {
         // UP needs no transform, so it shares CACHE directly.
         if (mount == Direction.UP) { result.put(mount, CACHE); continue; }
         Map<String, Map<BlockPos, VoxelShape>> poses = new HashMap<>();
         CACHE.forEach((key, cells) -> {
            Map<BlockPos, VoxelShape> transformed = new HashMap<>();
            cells.forEach((offset, shape) -> {
               VoxelShape mountedShape = Shapes.m_83040_();
               for (AABB box : shape.m_83299_()) {
                  // Each box of the cell shape goes through SecurityDoor3Mount.bounds for this
                  // mount, and the results are joined with m_83110_.
                  mountedShape = Shapes.m_83110_(mountedShape, Shapes.m_83064_(SecurityDoor3Mount.bounds(mount, box)));
               }
               // Only the cell's y is carried into the new key through m_5484_ on f_121853_; x and
               // z of the offset are dropped, which loses nothing because load() always writes 0
               // there.
               transformed.put(BlockPos.f_121853_.m_5484_(mount, offset.m_123342_()), mountedShape.m_83296_());
            });
            poses.put(key, Map.copyOf(transformed));
         });
         result.put(mount, Map.copyOf(poses));
      }
      return Map.copyOf(result);
   }

   public static Map<BlockPos, VoxelShape> shapes(Direction facing, int pose) {
      // Reads the unmounted maps, the same ones the UP mount uses.
      return CACHE.get(facing.m_122433_() + "/" + Math.max(0, Math.min(120, pose)));
   }

   public static Set<BlockPos> managed(Direction facing) { return shapes(facing, 0).keySet(); }

   private static JsonObject resource(String name) throws IOException {
      try (InputStream in = SecurityDoor3Geometry.class.getResourceAsStream("/assets/g3project_doors_reborn/" + name)) {
         // A missing asset becomes an IOException, which load() wraps.
         if (in == null) throw new IOException("Missing " + name);
         return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
      }
   }

   /**
    * Only the first three elements are read; any extra ones are ignored.
    */
   private static double[] vector(JsonArray array) { return new double[] { array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble() }; }

   private static double[] position(JsonObject animation, String bone, double time) {
      JsonObject bones = animation.getAsJsonObject("bones");
      // A bone without position keyframes contributes a zero offset.
      if (!bones.has(bone) || !bones.getAsJsonObject(bone).has("position")) return new double[3];
      TreeMap<Double, double[]> keys = new TreeMap<>();
      // Keyframe times come from the JSON keys as strings and are sorted numerically by the
      // TreeMap.
      for (Map.Entry<String, JsonElement> e : bones.getAsJsonObject(bone).getAsJsonObject("position").entrySet())
         keys.put(Double.parseDouble(e.getKey()), vector(e.getValue().getAsJsonObject().getAsJsonArray("vector")));
      Map.Entry<Double, double[]> low = keys.floorEntry(time), high = keys.ceilingEntry(time);
      // Before the first keyframe the first vector is held, and past the last keyframe the last
      // one, each as a copy.
      if (low == null) return keys.firstEntry().getValue().clone();
      if (high == null) return keys.lastEntry().getValue().clone();
      // Linear interpolation between the surrounding keyframes
      double mix = high.getKey().equals(low.getKey()) ? 0 : (time - low.getKey()) / (high.getKey() - low.getKey());
      double[] r = new double[3];
      for (int i = 0; i < 3; i++) r[i] = low.getValue()[i] + mix * (high.getValue()[i] - low.getValue()[i]);
      return r;
   }

   /**
    * Turns about the pivot around x, then y, then z; each step rotates the pair of the other two
    * axes, so (1,0,0) with degrees (0,0,90) becomes (0,1,0). The axis order changes results for
    * combined rotations.
    */
   private static double[] rotate(double[] point, double[] pivot, double[] degrees) {
      double[] p = point.clone();
      for (int i = 0; i < 3; i++) p[i] -= pivot[i];
      for (int axis = 0; axis < 3; axis++) {
         int a = (axis + 1) % 3, b = (axis + 2) % 3;
         double r = Math.toRadians(degrees[axis]), c = Math.cos(r), s = Math.sin(r), x = p[a], y = p[b];
         p[a] = c * x - s * y; p[b] = s * x + c * y;
      }
      for (int i = 0; i < 3; i++) p[i] += pivot[i];
      return p;
   }

   private static Map<String, Map<BlockPos, VoxelShape>> load() {
      try {
         // Only the first geometry entry is used.
         JsonArray bones = resource("geo/securitydoor3.geo.json").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
         JsonObject animations = resource("animations/securitydoor3.animation.json").getAsJsonObject("animations");
         Map<String, JsonObject> byName = new HashMap<>();
         // Name lookup lets the parent walk below find each bone's ancestors.
         for (JsonElement bone : bones) byName.put(bone.getAsJsonObject().get("name").getAsString(), bone.getAsJsonObject());
         Map<String, Map<BlockPos, VoxelShape>> result = new HashMap<>();
         // Poses 0-60 follow the open animation, 61-120 the close animation
         for (int pose = 0; pose <= 120; pose++) {
            JsonObject animation = animations.getAsJsonObject(pose <= 60 ? "open" : "close");
            // Twenty poses per second: pose 30 reads open at 1.5, and pose 61 reads close at 0.05.
            double time = (pose <= 60 ? pose : pose - 60) / 20.0;
            for (Direction facing : Direction.Plane.HORIZONTAL) {
               Map<BlockPos, VoxelShape> cells = new HashMap<>();
               // Every height is seeded with m_83040_(), so each pose has the same HEIGHT keys
               // even where no cube reaches.
               for (int y = 0; y < HEIGHT; y++) cells.put(new BlockPos(0, y, 0), Shapes.m_83040_());
               for (JsonElement element : bones) {
                  JsonObject bone = element.getAsJsonObject();
                  if (!bone.has("cubes")) continue;
                  double[] offset = new double[3];
                  // Sums animated positions from the bone up through its parents; a parent name
                  // not in byName ends the walk. Keyframed rotations are not read.
                  for (JsonObject parent = bone; parent != null; parent = parent.has("parent") ? byName.get(parent.get("parent").getAsString()) : null) {
                     double[] motion = position(animation, parent.get("name").getAsString(), time);
                     for (int i = 0; i < 3; i++) offset[i] += motion[i];
                  }
                  for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                     JsonObject cube = cubeElement.getAsJsonObject();
                     double[] origin = vector(cube.getAsJsonArray("origin")), size = vector(cube.getAsJsonArray("size"));
                     double[] min = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
                     double[] max = { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
                     for (int corner = 0; corner < 8; corner++) {
                        double[] p = new double[3];
                        // Bit i of corner picks origin or origin plus size on axis i, giving all
                        // eight corners.
                        for (int i = 0; i < 3; i++) p[i] = origin[i] + ((corner >> i & 1) == 0 ? 0 : size[i]);
                        if (cube.has("rotation")) p = rotate(p, vector(cube.getAsJsonArray("pivot")), vector(cube.getAsJsonArray("rotation")));
                        for (int i = 0; i < 3; i++) p[i] += offset[i];
                        // Model units are sixteenths of a block, and x is negated.
                        double x = -p[0] / 16.0, z = p[2] / 16.0, rx = x, rz = z;
                        // NORTH is unchanged, SOUTH turns 180 degrees, and EAST and WEST are
                        // quarter turns, so x 0.25, z 0 becomes rx 0, rz 0.25 for EAST.
                        switch (facing) { case SOUTH -> { rx = -x; rz = -z; } case EAST -> { rx = -z; rz = x; } case WEST -> { rx = z; rz = -x; } default -> {} }
                        double[] world = { rx + 0.5, p[1] / 16.0, rz + 0.5 };
                        for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], world[i]); max[i] = Math.max(max[i], world[i]); }
                     }
                     // Clips to the single column: 0..1 horizontally and 0..HEIGHT vertically.
                     min[0] = Math.max(0, min[0]); max[0] = Math.min(1, max[0]); min[2] = Math.max(0, min[2]); max[2] = Math.min(1, max[2]); min[1] = Math.max(0, min[1]); max[1] = Math.min(HEIGHT, max[1]);
                     // Boxes clipped to nothing or with no thickness are skipped.
                     if (max[0] <= min[0] || max[2] <= min[2] || max[1] <= min[1]) continue;
                     // Split the box into per-block slices
                     for (int y = (int)Math.floor(min[1]); y < Math.ceil(max[1]); y++) {
                        // A box from y 1.25 to 2.5 becomes 0.25..1 in cell 1 and 0..0.5 in cell 2,
                        // in block-local height.
                        VoxelShape part = Shapes.m_83048_(min[0], Math.max(min[1], y) - y, min[2], max[0], Math.min(max[1], y + 1) - y, max[2]);
                        cells.merge(new BlockPos(0, y, 0), part, Shapes::m_83110_);
                     }
                  }
               }
               // Each finished cell goes through m_83296_ once, after all cubes are merged.
               cells.replaceAll((pos, shape) -> shape.m_83296_());
               result.put(facing.m_122433_() + "/" + pose, Map.copyOf(cells));
            }
         }
         return Map.copyOf(result);
      } catch (IOException e) { throw new IllegalStateException("Cannot load Security Door 3 geometry", e); }
   }
}
