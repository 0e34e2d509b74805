// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimatableManager: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The animation controllers of one animatable, by name. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    /** The controllers in registration order. */
    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers;

        private ControllerRegistrar(List<AnimationController<?>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }
    }
}
