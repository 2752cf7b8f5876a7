// Stand-in for GeckoLib's RawAnimation: a queue of named animations and how each plays.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (Stage stage : stages) out.append(out.length() == 0 ? "" : " then ").append(stage.animationName).append(stage.loop ? " (loop)" : "");
        return out.toString();
    }

    /**
     * Keeps only loop or not; GeckoLib's stages store a loop type, which includes holding on the
     * last frame, and wait ticks.
     */
    private record Stage(String animationName, boolean loop) {
    }
}
