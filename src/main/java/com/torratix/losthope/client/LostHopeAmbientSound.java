/*
 * Builds a tickable sound from ModSounds.LOST_HOPE_AMBIENCE in the AMBIENT source, with its
 * inherited fields set once in the constructor. Each tick it calls m_119609_ once the client has
 * no level, or once the level's m_46472_() key is not LostHopeDimensions.LOST_HOPE.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class LostHopeAmbientSound extends AbstractTickableSoundInstance {
    public LostHopeAmbientSound() {
        super(ModSounds.LOST_HOPE_AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        f_119578_ = true;
        f_119579_ = 0;
        f_119573_ = 0.48f;
        f_119574_ = 1.0f;
        f_119582_ = true;
        f_119575_ = 0.0D;
        f_119576_ = 0.0D;
        f_119577_ = 0.0D;
    }

    @Override
    public void m_7788_() {
        Minecraft client = Minecraft.m_91087_();
        // The null test runs first, so m_46472_() is never called on a missing level. The key is
        // compared by identity (!=), not with equals.
        if (client.f_91073_ == null || client.f_91073_.m_46472_() != LostHopeDimensions.LOST_HOPE) {
            m_119609_();
        }
    }
}
