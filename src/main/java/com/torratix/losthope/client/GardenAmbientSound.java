/*
 * Builds a tickable sound from ModSounds.GARDEN_AMBIENCE in the AMBIENT source and sets its
 * inherited fields once, in the constructor. After that, each tick checks the client and calls
 * m_119609_ as soon as f_91073_ is null or its m_46472_() key differs from
 * LostHopeDimensions.GARDEN.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class GardenAmbientSound extends AbstractTickableSoundInstance {
    public GardenAmbientSound() {
        super(ModSounds.GARDEN_AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        f_119578_ = true;
        f_119579_ = 0;
        f_119573_ = 0.52f;
        f_119574_ = 1.0f;
        f_119582_ = true;
        f_119575_ = 0.0D;
        f_119576_ = 0.0D;
        f_119577_ = 0.0D;
    }

    @Override
    public void m_7788_() {
        Minecraft client = Minecraft.m_91087_();
        // The null check short-circuits before m_46472_() is called. != compares by identity, so
        // only the very object held in LostHopeDimensions.GARDEN counts as a match.
        if (client.f_91073_ == null || client.f_91073_.m_46472_() != LostHopeDimensions.GARDEN) {
            m_119609_();
        }
    }
}
