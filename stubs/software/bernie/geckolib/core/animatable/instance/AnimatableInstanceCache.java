// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Holds the animation controllers of one animatable. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /**
     * The animatable's controllers, registered on first use (the cache is made while the
     * animatable is still being constructed).
     */
    public AnimatableManager<?> getManager() {
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return manager;
    }
}
