/*
 * Loads a JSON mesh resource and appends its faces to a baked GeckoLib model as extra cubes on
 * named bones. prepare reads the resource at most once per model, tracked in a weakly keyed set,
 * and passes the parsed object to append. append indexes every bone by name, converts each face
 * into a GeckoLib quad and builds one new cube per mesh entry under its target bone. The cubes are
 * attached only after every entry has converted, so a malformed entry throws before any bone
 * changes.
 */
package hu.zennerel.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

/**
 * Appends the triangle and quad faces of the Hatch Door III mesh file to the
 * model's bones as extra cubes.
 */
public final class HatchDoor3Mesh {
    /**
     * Holds the models already extended; the weak keys let a discarded model drop out instead of
     * being held alive by this set.
     */
    private static final java.util.Set<BakedGeoModel> PREPARED =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    private HatchDoor3Mesh() {
    }

    public static void prepare(BakedGeoModel model) {
        if (PREPARED.contains(model))
            return;
        try (var reader = Minecraft.m_91087_().m_91098_().m_215597_(
                new ResourceLocation("g3project_doors_reborn", "meshes/hatch_door3.mesh.json"))) {
            append(model, JsonParser.parseReader(reader).getAsJsonObject());
            // A model is marked only after append returns, so a failed load leaves it unmarked and
            // the next call tries again. Only IOException is wrapped; other exceptions pass
            // through unchanged.
            PREPARED.add(model);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load Hatch Door 3 mesh", exception);
        }
    }

    public static void append(BakedGeoModel model, JsonObject document) {
        // If two bones share a name, the one met last in depth-first order is the one used.
        Map<String, GeoBone> bones = new HashMap<>();
        for (var root : model.topLevelBones())
            collect(root, bones);

        Map<GeoBone, List<GeoCube>> additions = new HashMap<>();
        for (JsonElement element : document.getAsJsonArray("meshes")) {
            var spec = element.getAsJsonObject();
            var mesh = spec.getAsJsonObject("mesh");
            var bone = bones.get(spec.get("bone").getAsString());
            if (bone == null)
                throw new IllegalArgumentException("Missing hatch bone: " + spec.get("bone"));

            List<software.bernie.geckolib.cache.object.GeoQuad> quads = new ArrayList<>();
            var points = mesh.getAsJsonObject("vertices");
            for (var entry : mesh.getAsJsonObject("faces").entrySet()) {
                var face = entry.getValue().getAsJsonObject();
                var indexes = face.getAsJsonArray("vertices");
                // Faces must have three or four vertex ids; any other count stops the whole load.
                if (indexes.size() < 3 || indexes.size() > 4)
                    throw new IllegalArgumentException("Non-triangle/quad hatch face");
                var vertices = new software.bernie.geckolib.cache.object.GeoVertex[4];
                // Triangles repeat their last vertex to fill the quad.
                for (int i = 0; i < 4; i++) {
                    // Each id looks up both its position and this face's UV entry. Positions are
                    // divided by 16 and UVs by 256.
                    String id = indexes.get(Math.min(i, indexes.size() - 1)).getAsString();
                    var point = points.getAsJsonArray(id);
                    var uv = face.getAsJsonObject("uv").getAsJsonArray(id);
                    vertices[i] = new software.bernie.geckolib.cache.object.GeoVertex(
                            new Vector3f(point.get(0).getAsFloat() / 16, point.get(1).getAsFloat() / 16,
                                    point.get(2).getAsFloat() / 16),
                            uv.get(0).getAsFloat() / 256, uv.get(1).getAsFloat() / 256);
                }
                // The normal is (v1 - v0) x (v2 - v0), so its sign depends on the order of the
                // face's first three vertices.
                var normal = new Vector3f(vertices[1].position()).sub(vertices[0].position())
                        .cross(new Vector3f(vertices[2].position()).sub(vertices[0].position())).normalize();
                var direction = Direction.m_122372_(normal.x(), normal.y(), normal.z());
                quads.add(new software.bernie.geckolib.cache.object.GeoQuad(vertices, normal, direction));
            }
            // Every mesh entry becomes its own cube with zero pivot and rotation and size (32, 4,
            // 32). Entries that name the same bone add several cubes to it.
            additions.computeIfAbsent(bone, ignored -> new ArrayList<>()).add(new software.bernie.geckolib.cache.object.GeoCube(
                    quads.toArray(software.bernie.geckolib.cache.object.GeoQuad[]::new), Vec3.f_82478_,
                    Vec3.f_82478_, new Vec3(32, 4, 32), 0, false));
        }
        additions.forEach((bone, cubes) -> bone.getCubes().addAll(cubes));
    }

    private static void collect(GeoBone bone, Map<String, GeoBone> result) {
        result.put(bone.getName(), bone);
        for (var child : bone.getChildBones())
            collect(child, result);
    }
}
