/*
 * Plays CREATION_AMBIENCE on the AMBIENT source for as long as f_91073_ is in CREATION, checked on
 * every m_7788_ call.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class CreationAmbientSound extends AbstractTickableSoundInstance {
    public CreationAmbientSound() {
        super(ModSounds.CREATION_AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.68F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = true;
    }

    @Override
    public void m_7788_() {
        Minecraft mc = Minecraft.m_91087_();
        // m_119609_ runs as soon as a tick finds f_91073_ null or in a dimension other than
        // CREATION.
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != LostHopeDimensions.CREATION) {
            m_119609_();
        }
    }
}
