// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationState: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** What a controller's handler is given each frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final AnimationController<T> controller;

    public AnimationState(AnimationController<T> controller) {
        this.controller = controller;
    }

    /** The controller being run. */
    public AnimationController<T> getController() {
        return controller;
    }
}
