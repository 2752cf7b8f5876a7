/*
 * Builds a tickable sound from ModSounds.VOID_AMBIENCE in the AMBIENT source, with its inherited
 * fields set once in the constructor. Each tick it calls m_119609_ when the client has no level,
 * or when the level's m_46472_() key is neither LostHopeDimensions.VOID nor
 * LostHopeDimensions.THRESHOLD.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class VoidAmbientSound extends AbstractTickableSoundInstance {
    public VoidAmbientSound() {
        super(ModSounds.VOID_AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        f_119578_ = true;
        f_119579_ = 0;
        f_119573_ = 0.72f;
        f_119574_ = 0.82f;
        f_119582_ = true;
    }

    @Override
    public void m_7788_() {
        Minecraft client = Minecraft.m_91087_();
        // Both keys are compared by identity. The sound keeps going when the player moves between
        // VOID and THRESHOLD.
        if (client.f_91073_ == null
                || (client.f_91073_.m_46472_() != LostHopeDimensions.VOID && client.f_91073_.m_46472_() != LostHopeDimensions.THRESHOLD)) {
            m_119609_();
        }
    }
}
