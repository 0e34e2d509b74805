// Stand-in for GeckoLib's geometry loading: reads a Bedrock geo file (minecraft:geometry) into a BakedGeoModel.
package software.bernie.geckolib.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/**
 * Bakes the first geometry of the file. File units are pixels (1/16 block). The file's x axis is
 * mirrored into model space (x becomes -x) and its rotations turn the other way round, so in model
 * space they are (-x, -y, z) degrees, turned to radians.
 */
public final class GeometryLoader {
    private GeometryLoader() {
    }

    /**
     * Parses and bakes the file anew on every call, with no cache; GeckoLib instead bakes its geo
     * models once while resources reload and hands them out from its cache by resource location.
     */
    public static BakedGeoModel load(ResourceLocation location) {
        JsonObject root;
        try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_215597_(location)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new RuntimeException("Unable to find geo model file: " + location, exception);
        }
        JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
        float textureWidth = description.has("texture_width") ? description.get("texture_width").getAsFloat() : 16;
        float textureHeight = description.has("texture_height") ? description.get("texture_height").getAsFloat() : 16;

        Map<String, JsonObject> files = new LinkedHashMap<>();
        if (geometry.has("bones")) {
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                files.putIfAbsent(bone.get("name").getAsString(), bone);
            }
        }
        Map<String, GeoBone> baked = new LinkedHashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        for (String name : files.keySet()) {
            bake(name, files, baked, topLevel, textureWidth, textureHeight);
        }
        return new BakedGeoModel(topLevel);
    }

    /** Bakes the bone after its parent; a bone whose parent is not in the file is top-level. */
    private static GeoBone bake(String name, Map<String, JsonObject> files, Map<String, GeoBone> baked, List<GeoBone> topLevel,
            float textureWidth, float textureHeight) {
        GeoBone done = baked.get(name);
        if (done != null) return done;
        JsonObject file = files.get(name);
        String parentName = file.has("parent") ? file.get("parent").getAsString() : null;
        GeoBone parent = parentName != null && files.containsKey(parentName) && !parentName.equals(name)
                ? bake(parentName, files, baked, topLevel, textureWidth, textureHeight) : null;
        float[] pivot = floats(file, "pivot");
        float[] rotation = floats(file, "rotation");
        GeoBone bone = new GeoBone(parent, name, -pivot[0] / 16, pivot[1] / 16, pivot[2] / 16,
                (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
        baked.put(name, bone);
        if (parent == null) topLevel.add(bone); else parent.getChildBones().add(bone);
        boolean boneMirror = file.has("mirror") && file.get("mirror").getAsBoolean();
        if (file.has("cubes")) {
            for (JsonElement element : file.getAsJsonArray("cubes")) {
                bone.getCubes().add(cube(element.getAsJsonObject(), boneMirror, textureWidth, textureHeight));
            }
        }
        return bone;
    }

    private static GeoCube cube(JsonObject file, boolean boneMirror, float textureWidth, float textureHeight) {
        float[] origin = floats(file, "origin");
        float[] size = floats(file, "size");
        float[] pivot = floats(file, "pivot");
        float[] rotation = floats(file, "rotation");
        float inflate = file.has("inflate") ? file.get("inflate").getAsFloat() : 0;
        boolean mirror = file.has("mirror") ? file.get("mirror").getAsBoolean() : boneMirror;

        float x0 = -(origin[0] + size[0] + inflate) / 16;
        float x1 = -(origin[0] - inflate) / 16;
        float y0 = (origin[1] - inflate) / 16;
        float y1 = (origin[1] + size[1] + inflate) / 16;
        float z0 = (origin[2] - inflate) / 16;
        float z1 = (origin[2] + size[2] + inflate) / 16;

        GeoQuad[] quads = new GeoQuad[6];
        for (Direction face : Direction.values()) {
            float[] uv = faceUv(file.get("uv"), face, size, mirror);
            if (uv == null) continue;
            float u0 = uv[0] / textureWidth;
            float v0 = uv[1] / textureHeight;
            float u1 = uv[2] / textureWidth;
            float v1 = uv[3] / textureHeight;
            Vector3f[] corners = switch (face) {
                case UP -> new Vector3f[]{new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0), new Vector3f(x0, y1, z0)};
                case DOWN -> new Vector3f[]{new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1), new Vector3f(x0, y0, z1)};
                case NORTH -> new Vector3f[]{new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0), new Vector3f(x1, y1, z0)};
                case SOUTH -> new Vector3f[]{new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1)};
                case EAST -> new Vector3f[]{new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0), new Vector3f(x1, y1, z1)};
                case WEST -> new Vector3f[]{new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1), new Vector3f(x0, y1, z0)};
            };
            // Vertices 0 and 1 take the bottom edge of the uv rectangle, 2 and 3 the top edge.
            GeoVertex[] vertices = {
                    new GeoVertex(corners[0], u0, v1), new GeoVertex(corners[1], u1, v1),
                    new GeoVertex(corners[2], u1, v0), new GeoVertex(corners[3], u0, v0)};
            quads[face.ordinal()] = new GeoQuad(vertices,
                    new Vector3f(face.m_122429_(), face.m_122430_(), face.m_122431_()), face);
        }
        return new GeoCube(quads,
                new Vec3(-pivot[0] / 16, pivot[1] / 16, pivot[2] / 16),
                new Vec3(Math.toRadians(-rotation[0]), Math.toRadians(-rotation[1]), Math.toRadians(rotation[2])),
                new Vec3(size[0], size[1], size[2]), inflate, mirror);
    }

    /**
     * The face's uv rectangle in pixels (u0, v0, u1, v1): from the per-face object when the file
     * gives one (null for a face it leaves out), otherwise from the box layout at the uv offset.
     * Faces are named by the file's sides, so the mirrored x swaps east and west.
     */
    private static float[] faceUv(JsonElement uv, Direction face, float[] size, boolean mirror) {
        if (uv != null && uv.isJsonObject()) {
            String side = face == Direction.EAST ? "west" : face == Direction.WEST ? "east" : face.name().toLowerCase();
            JsonObject faces = uv.getAsJsonObject();
            if (!faces.has(side)) return null;
            JsonObject file = faces.getAsJsonObject(side);
            float[] at = floats(file, "uv");
            float[] extent = floats(file, "uv_size");
            return rectangle(at[0], at[1], extent[0], extent[1], mirror);
        }
        float u = 0;
        float v = 0;
        if (uv != null && uv.isJsonArray()) {
            u = uv.getAsJsonArray().get(0).getAsFloat();
            v = uv.getAsJsonArray().get(1).getAsFloat();
        }
        float w = size[0];
        float h = size[1];
        float d = size[2];
        return switch (face) {
            case UP -> rectangle(u + d, v, w, d, mirror);
            case DOWN -> rectangle(u + d + w, v, w, d, mirror);
            case WEST -> rectangle(u, v + d, d, h, mirror);
            case NORTH -> rectangle(u + d, v + d, w, h, mirror);
            case EAST -> rectangle(u + d + w, v + d, d, h, mirror);
            case SOUTH -> rectangle(u + d + w + d, v + d, w, h, mirror);
        };
    }

    private static float[] rectangle(float u, float v, float width, float height, boolean mirror) {
        return mirror ? new float[]{u + width, v, u, v + height} : new float[]{u, v, u + width, v + height};
    }

    /** The three numbers under the key, zeros when absent. */
    private static float[] floats(JsonObject object, String key) {
        float[] result = new float[3];
        if (object.has(key)) {
            JsonArray array = object.getAsJsonArray(key);
            for (int i = 0; i < Math.min(3, array.size()); i++) result[i] = array.get(i).getAsFloat();
        }
        return result;
    }
}
