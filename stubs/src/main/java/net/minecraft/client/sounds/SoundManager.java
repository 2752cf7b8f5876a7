// Stand-in for Minecraft's SoundManager: the sounds playing now; prints [sound] (or [music]) as they start and stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private static final int MUSIC_TICKS = 4800;
    private final List<SoundInstance> playing = new ArrayList<>();
    // Ticks left for sounds that end on their own: one-shots last a tick, music a few minutes; loops and tickables have none.
    private final Map<SoundInstance, Integer> remaining = new HashMap<>();

    public void m_120367_(SoundInstance sound) {
        if (playing.contains(sound)) return;
        playing.add(sound);
        if (!sound.looping() && !(sound instanceof AbstractTickableSoundInstance)) {
            remaining.put(sound, sound.source() == SoundSource.MUSIC ? MUSIC_TICKS : 1);
        }
        String where = sound.relative() ? "" : String.format(" at %.1f %.1f %.1f", sound.x(), sound.y(), sound.z());
        say(sound, String.format("play %s %s volume=%.2f pitch=%.2f%s%s%s", sound.location(), sound.source().name().toLowerCase(),
                sound.volume(), sound.pitch(), sound.looping() ? " looping" : "", sound.delay() > 0 ? " delay=" + sound.delay() : "", where));
    }

    public void m_120399_(SoundInstance sound) {
        stop(sound, "");
    }

    // Stops every playing sound with this id (any when null) from this source (any when null).
    public void m_120386_(ResourceLocation id, SoundSource source) {
        for (SoundInstance sound : List.copyOf(playing)) {
            if ((id == null || id.equals(sound.location())) && (source == null || source == sound.source())) stop(sound, "");
        }
    }

    public void m_120405_() {
        for (SoundInstance sound : List.copyOf(playing)) stop(sound, " (all sounds stopped)");
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    // One client tick: tickable sounds update and end when they stop themselves; timed sounds run out.
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (!playing.contains(sound)) continue;
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                if (!tickable.m_7801_()) tickable.m_7788_();
                if (tickable.m_7801_()) stop(sound, " (it stopped itself)");
            } else if (remaining.containsKey(sound)) {
                int left = remaining.get(sound) - 1;
                if (left > 0) remaining.put(sound, left);
                else {
                    playing.remove(sound);
                    remaining.remove(sound);
                    if (sound.source() == SoundSource.MUSIC) say(sound, "ended " + sound.location());
                }
            }
        }
    }

    private void stop(SoundInstance sound, String why) {
        if (!playing.remove(sound)) return;
        remaining.remove(sound);
        say(sound, "stop " + sound.location() + why);
    }

    private static void say(SoundInstance sound, String text) {
        Main.say(sound.source() == SoundSource.MUSIC ? "music" : "sound", text);
    }
}
