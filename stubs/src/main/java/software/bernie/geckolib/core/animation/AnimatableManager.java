// Stand-in for GeckoLib's AnimatableManager: the controllers of one animatable.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Holds no controllers itself, unlike GeckoLib's manager, which keeps them by name.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    public static class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... added) {
            controllers.addAll(List.of(added));
            return this;
        }

        public List<AnimationController<?>> controllers() {
            return controllers;
        }
    }
}
