// Stand-in for GeckoLib's AnimatableInstanceCache: per-animatable animation state; controllers are registered on first use.
package software.bernie.geckolib.core.animatable.instance;

import java.util.List;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private List<AnimationController<?>> controllers;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /**
     * GeckoLib keeps controllers in a per-ID AnimatableManager, not in a list on the cache.
     */
    public List<AnimationController<?>> controllers() {
        if (controllers == null) {
            AnimatableManager.ControllerRegistrar registrar = new AnimatableManager.ControllerRegistrar();
            animatable.registerControllers(registrar);
            controllers = registrar.controllers();
        }
        return controllers;
    }
}
