// Stand-in for Minecraft's MobEffect: a kind of status effect, found again by name when loaded.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

public class MobEffect {
    private static final Map<String, MobEffect> BY_NAME = new HashMap<>();
    private final String name;

    public MobEffect(String name) { this.name = name; BY_NAME.put(name, this); }

    public static MobEffect byName(String name) { return MobEffects.f_19591_ != null ? BY_NAME.get(name) : null; }

    @Override
    public String toString() { return name; }
}
