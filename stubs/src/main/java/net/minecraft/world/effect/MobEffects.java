// Stand-in for Minecraft's MobEffects: the status effects the mod applies.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19591_ = new MobEffect("slow_falling");
    public static final MobEffect f_19595_ = new MobEffect("effect_19595");
    public static final MobEffect f_19597_ = new MobEffect("effect_19597");
    public static final MobEffect f_19603_ = new MobEffect("effect_19603");
    public static final MobEffect f_19606_ = new MobEffect("effect_19606");
    public static final MobEffect f_216964_ = new MobEffect("effect_216964");
}
