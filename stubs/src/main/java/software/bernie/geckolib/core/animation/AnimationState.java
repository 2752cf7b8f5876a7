// Stand-in for GeckoLib's AnimationState: what a state handler sees and the animation it asks for.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState(T animatable, boolean moving) {
        this.animatable = animatable;
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Stores the animation on this state, whereas GeckoLib sets it on the controller directly.
     */
    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }

    public RawAnimation animation() {
        return animation;
    }

    public void resetCurrentAnimation() {
        this.animation = null;
    }
}
