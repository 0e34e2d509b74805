// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.GeoBone: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A bone: its cubes and child bones, turned about its pivot. Pivot in blocks and rotation in
 * radians, both in model space (x mirrored from the file). Animations do not move bones here.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    /** Animated offset in pixels; nothing animates bones in this stand-in. */
    private float posY;

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public String getName() {
        return name;
    }

    /** The parent bone, null for a top-level bone. */
    public GeoBone getParent() {
        return parent;
    }

    /** The child bones (a live list). */
    public List<GeoBone> getChildBones() {
        return children;
    }

    /** The cubes (a live list). */
    public List<GeoCube> getCubes() {
        return cubes;
    }

    /** The animated y offset in pixels. */
    public float getPosY() {
        return posY;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    @Override
    public String toString() {
        return "GeoBone(" + name + ")";
    }
}
