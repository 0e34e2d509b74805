// Stand-in for GeckoLib's software.bernie.geckolib.cache.object.BakedGeoModel: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/** A geometry file baked into a tree of bones. */
public class BakedGeoModel {
    private final List<GeoBone> topLevelBones;

    public BakedGeoModel(List<GeoBone> topLevelBones) {
        this.topLevelBones = List.copyOf(topLevelBones);
    }

    /** The bones without a parent, in file order. */
    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    /** The first bone with the name, searching each top-level bone's tree depth first. */
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            GeoBone found = find(bone, name);
            if (found != null) return Optional.of(found);
        }
        return Optional.empty();
    }

    private static GeoBone find(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return bone;
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = find(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
