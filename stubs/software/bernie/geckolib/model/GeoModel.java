// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.loading.AnimationLoader;
import software.bernie.geckolib.loading.GeometryLoader;

/**
 * Names an animatable's geometry, texture and animation files. Files are read from the client
 * resources on first use and shared by every model that names them.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, Animation>> ANIMATIONS = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked geometry file; throws when the file is missing. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = MODELS.get(location);
        // Baked on first request and kept in a static map that nothing here clears, unlike
        // GeckoLib, which bakes every geo file on each resource reload and throws for a location
        // it did not bake.
        if (model == null) {
            model = GeometryLoader.load(location);
            MODELS.put(location, model);
        }
        return model;
    }

    /** The named animation of the animatable's animation file, or null; throws when the file is missing. */
    public Animation getAnimation(T animatable, String name) {
        ResourceLocation location = getAnimationResource(animatable);
        Map<String, Animation> animations = ANIMATIONS.get(location);
        if (animations == null) {
            animations = AnimationLoader.load(location);
            ANIMATIONS.put(location, animations);
        }
        return animations.get(name);
    }

    /** Runs each of the animatable's controllers for this frame, on the animatable's clock. */
    @SuppressWarnings("unchecked")
    public void handleAnimations(T animatable, float partialTick) {
        // Only each controller's process runs here, on the animatable's tick plus the partial
        // tick; GeckoLib's handleAnimations also applies the controllers' results to the bones.
        AnimatableManager<T> manager = (AnimatableManager<T>) animatable.getAnimatableInstanceCache().getManager();
        double tick = animatable.getTick(animatable) + partialTick;
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(tick, name -> getAnimation(animatable, name));
        }
    }
}
