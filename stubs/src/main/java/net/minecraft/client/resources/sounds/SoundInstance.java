// Stand-in for Minecraft's SoundInstance: one sound to be played, with its volume, pitch and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    ResourceLocation location();

    SoundSource source();

    float volume();

    float pitch();

    boolean looping();

    int delay();

    // Relative sounds follow the listener; the others are heard from x, y, z.
    boolean relative();

    double x();

    double y();

    double z();
}
