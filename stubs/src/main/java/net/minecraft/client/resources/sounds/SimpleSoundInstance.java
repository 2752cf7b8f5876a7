// Stand-in for Minecraft's SimpleSoundInstance: a sound played once, at a place or (music) following the listener.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        super(sound, source, SoundInstance.m_235150_());
        f_119573_ = volume;
        f_119574_ = pitch;
        f_119575_ = x;
        f_119576_ = y;
        f_119577_ = z;
    }

    public static SimpleSoundInstance music(SoundEvent sound) {
        SimpleSoundInstance music = new SimpleSoundInstance(sound, SoundSource.MUSIC, 1.0F, 1.0F, 0, 0, 0);
        music.f_119582_ = true;
        return music;
    }
}
