// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.GeoAnimatable: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something GeckoLib animates. */
public interface GeoAnimatable {
    /** Adds this animatable's controllers; called once, the first time its animations are needed. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock in ticks. */
    double getTick(Object object);
}
