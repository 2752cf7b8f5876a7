// Stand-in for Minecraft's MusicManager: after a pause picks menu or game music for the situation and plays it.
package net.minecraft.client.sounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class MusicManager {
    private static final SoundEvent MENU = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music.menu"));
    private static final SoundEvent GAME = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music.game"));
    private final Minecraft minecraft;
    private final Random random = new Random();
    private SoundInstance current;
    private int delay = 100;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Minecraft also picks creative, underwater, End and biome music; this stub only tells menu
     * from game by whether a level is loaded.
     */
    private SoundEvent situation() {
        return minecraft.f_91073_ == null ? MENU : GAME;
    }

    // Menu music comes back after 1 to 30 seconds, game music after 10 to 20 minutes.
    private int pause() {
        return situation() == MENU ? 20 + random.nextInt(581) : 12000 + random.nextInt(12001);
    }

    public void tick() {
        SoundManager sounds = minecraft.m_91106_();
        if (current != null && !current.location().equals(situation().location())) {
            sounds.m_120399_(current);
            current = null;
            delay = pause();
        }
        if (current != null && !sounds.isActive(current)) {
            current = null;
            delay = pause();
        }
        if (current == null && --delay <= 0) {
            current = SimpleSoundInstance.music(situation());
            sounds.m_120367_(current);
        }
    }

    public void m_120186_() {
        if (current == null) return;
        minecraft.m_91106_().m_120399_(current);
        current = null;
        delay = pause();
    }
}
