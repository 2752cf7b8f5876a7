// Stand-in for GeckoLib's AnimationController: each frame asks its state handler which animation to play.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation current;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    // One frame: "name=animation", or "name stopped" when the handler stops the controller.
    public String animate(boolean moving) {
        AnimationState<T> state = new AnimationState<>(animatable, moving);
        PlayState play = stateHandler.handle(state);
        current = play == PlayState.CONTINUE ? state.animation() : null;
        return current == null ? name + " stopped" : name + "=" + current;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
