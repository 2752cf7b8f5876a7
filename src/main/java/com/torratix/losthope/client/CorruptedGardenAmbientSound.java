/*
 * Plays CORRUPTED_GARDEN_AMBIENCE on the AMBIENT source while f_91073_ is in CORRUPTED_GARDEN, and
 * checks this on each m_7788_ call.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class CorruptedGardenAmbientSound extends AbstractTickableSoundInstance {
    public CorruptedGardenAmbientSound() {
        super(ModSounds.CORRUPTED_GARDEN_AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        // f_119575_ to f_119577_ are all set to 0.0D here, and f_119573_ is 0.58F against 0.68F in
        // CreationAmbientSound.
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.58F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = true;
        this.f_119575_ = 0.0D;
        this.f_119576_ = 0.0D;
        this.f_119577_ = 0.0D;
    }

    @Override
    public void m_7788_() {
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the garden, or f_91073_ becoming null, calls m_119609_ on the next check.
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN) {
            m_119609_();
        }
    }
}
