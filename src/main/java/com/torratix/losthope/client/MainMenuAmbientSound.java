/*
 * Builds a tickable sound from ModSounds.MAIN_MENU_AMBIENCE in the AMBIENT source. Each tick it
 * calls m_119609_ unless the client's f_91080_ is a TitleScreen and no level is loaded.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public final class MainMenuAmbientSound extends AbstractTickableSoundInstance {
    public MainMenuAmbientSound() {
        super(ModSounds.MAIN_MENU_AMBIENCE.get(), SoundSource.AMBIENT, SoundInstance.m_235150_());
        f_119578_ = true;
        f_119579_ = 0;
        f_119573_ = 0.42f;
        f_119574_ = 1.0f;
        f_119582_ = true;
    }

    @Override
    public void m_7788_() {
        Minecraft client = Minecraft.m_91087_();
        // instanceof is false for null, so a null f_91080_ also leads to m_119609_.
        if (!(client.f_91080_ instanceof TitleScreen) || client.f_91073_ != null) {
            m_119609_();
        }
    }
}
