// Stand-in for Minecraft's AbstractSoundInstance: a sound with its volume, pitch, looping, delay and position fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    @Override public ResourceLocation location() { return sound.location(); }
    @Override public SoundSource source() { return source; }
    /**
     * Volume and pitch return the stored fields; Minecraft's multiply them by values sampled from
     * the resolved sound.
     */
    @Override public float volume() { return f_119573_; }
    @Override public float pitch() { return f_119574_; }
    @Override public boolean looping() { return f_119578_; }
    @Override public int delay() { return f_119579_; }
    @Override public boolean relative() { return f_119582_; }
    @Override public double x() { return f_119575_; }
    @Override public double y() { return f_119576_; }
    @Override public double z() { return f_119577_; }
}
