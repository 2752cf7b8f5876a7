// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Unlike vanilla's sound constants, these are never registered in the sound registry.
     */
    public static final Holder<SoundEvent> f_11689_ = Holder.direct(of("ambient.cave"));
    public static final SoundEvent f_11747_ = of("block.chest.close");
    public static final SoundEvent f_11749_ = of("block.chest.open");
    public static final SoundEvent f_11907_ = of("block.barrel.open");
    public static final SoundEvent f_11937_ = of("block.fire.extinguish");
    public static final SoundEvent f_11992_ = of("entity.zombie.step");
    public static final SoundEvent f_12055_ = of("block.iron_door.close");
    public static final SoundEvent f_12056_ = of("block.iron_door.open");
    public static final SoundEvent f_12376_ = of("block.portal.trigger");
    public static final SoundEvent f_12450_ = of("block.stone.step");
    public static final SoundEvent f_12508_ = of("entity.villager.trade");
    public static final SoundEvent f_12626_ = of("block.wooden_door.close");
    public static final SoundEvent f_12627_ = of("block.wooden_door.open");
    public static final SoundEvent f_12638_ = of("block.wood.step");
    public static final SoundEvent f_144205_ = of("block.deepslate.break");
    public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");
    public static final SoundEvent f_215762_ = of("entity.warden.roar");
    public static final SoundEvent f_215771_ = of("block.sculk_shrieker.shriek");

    private SoundEvents() {}

    private static SoundEvent of(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
