/*
 * Plays SUSPENSE_CHASE on the HOSTILE source and lasts only as long as the chase. Each m_7788_
 * call checks ClientPacketHandlers.corruptedChaseActive, f_91073_ and f_91074_.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class CorruptedChaseSound extends AbstractTickableSoundInstance {
    public CorruptedChaseSound() {
        super(ModSounds.SUSPENSE_CHASE.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = true;
    }

    @Override
    public void m_7788_() {
        Minecraft mc = Minecraft.m_91087_();
        // A cleared chase flag, or a null f_91073_ or f_91074_, triggers m_119609_ on that tick.
        if (!ClientPacketHandlers.corruptedChaseActive || mc.f_91073_ == null || mc.f_91074_ == null) {
            m_119609_();
        }
    }
}
