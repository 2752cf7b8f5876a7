/*
 * Holds client-side state for the horror effects. handle and handleTimedEffect turn packet types
 * into flags, tick counters and one-off chat lines, sounds, screens and render-distance changes.
 * Each clientTick call counts the timers down, ends the chase shake, posts the delayed leave
 * message and restores the render distance when it is due. The public volatile fields are the
 * shared state: CorruptedChaseSound reads corruptedChaseActive, and bloodWeather sets the blood
 * flags directly.
 */
package com.torratix.losthope.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.torratix.losthope.ModSounds;
import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;
import com.torratix.losthope.network.PersonalizedSignPacket;
import com.torratix.losthope.network.TimedClientEffectPacket;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class ClientPacketHandlers {
    public static volatile boolean bloodNight;
    public static volatile float bloodStrength;
    public static volatile boolean bloodRain;
    /**
     * Counts down to the delayed leave message; 0 means none is pending.
     */
    private static int pendingCarlLeftTicks;
    public static volatile int g3ryGlitchTicks;
    public static volatile int chromaticTicks;
    public static volatile int mimicStareTicks;
    public static volatile int mimicStareTotalTicks = 60;
    public static volatile int chaseShakeTicks;
    public static volatile float chaseShakeStrength;
    public static volatile boolean corruptedChaseActive;
    public static volatile int voidCaptureTicks;
    public static volatile int silenceTicks;
    public static volatile int graveRitualTicks;
    public static volatile int endingFadeTicks;
    public static volatile int endingFadeTotalTicks = 120;
    public static volatile boolean endingFadeWhite;
    public static final int GRAVE_RITUAL_DURATION = 140;
    /**
     * previousRenderDistance holds the value to restore, and lastNormalRenderDistance holds the
     * last value above 2 seen by clientTick; both start at 12.
     */
    private static int renderDistanceRestoreTicks;
    private static int previousRenderDistance = 12;
    private static int lastNormalRenderDistance = 12;
    /**
     * This is null until the first clientTick where f_91073_ is set, so that first tick also
     * clears the chase state.
     */
    private static ResourceKey<Level> lastDimension;

    public static void handle(HorrorPacket.Type type) {
        Minecraft mc = Minecraft.m_91087_();
        // No packet type is handled while f_91074_ is null; the packet is dropped, not queued.
        if (mc.f_91074_ == null) return;
        switch (type) {
            case FREEZE_THEN_PHANTOM_JOIN -> hardFreezeThenJoin(mc);
            case FREEZE_THEN_RENDER_DISTANCE -> hardFreezeThenRenderDistance(mc, false);
            case FREEZE_THEN_RENDER_DISTANCE_FIRST -> hardFreezeThenRenderDistance(mc, true);
            case START_CHROMATIC_ABERRATION -> chromaticTicks = 3600;
            case REQUEST_LOCAL_TIME_SIGN -> showLocalPersonalizedMessage(mc);
            case G3RY_GLITCH -> g3ryGlitchTicks = 33;
            case SKY_G3RY_GLITCH -> {
                g3ryGlitchTicks = 44;
                mc.f_91074_.m_5496_(ModSounds.G3RY_SKY_LUNGE.get(), 2F, 1F);
            }
            case BLACK_FLOWER_FADE -> mc.f_91074_.m_5496_(ModSounds.G3RY_FADE_RUMBLE.get(), 1.8F, 1F);
            case WHITE_FLOWER_FADE -> {
                mc.m_91397_().m_120186_();
                mc.m_91106_().m_120386_(null, SoundSource.MUSIC);
            }
            // Closer steps shake harder, at 0.10, 0.18 and then 0.28, each for 5 ticks through
            // chaseStep.
            case CHASE_STEP_FAR -> chaseStep(0.10F);
            case CHASE_STEP_MID -> chaseStep(0.18F);
            case CHASE_STEP_NEAR -> chaseStep(0.28F);
            case START_CORRUPTED_CHASE -> corruptedChaseActive = true;
            case STOP_CORRUPTED_CHASE -> {
                corruptedChaseActive = false;
                chaseShakeTicks = 0;
                chaseShakeStrength = 0F;
            }
            case START_SILENCE -> silenceTicks = 600;
            case START_GRAVE_RITUAL -> graveRitualTicks = GRAVE_RITUAL_DURATION;
            // The total is set before the counter, so the two start equal at 120.
            case START_ENDING_WHITE_FADE -> {
                endingFadeWhite = true;
                endingFadeTotalTicks = 120;
                endingFadeTicks = endingFadeTotalTicks;
            }
            case START_ENDING_BLACK_FADE -> {
                endingFadeWhite = false;
                endingFadeTotalTicks = 120;
                endingFadeTicks = endingFadeTotalTicks;
            }
            // Capture ends any chase first, so the shake cannot overlap the 36-tick capture.
            case START_VOID_CAPTURE -> {
                corruptedChaseActive = false;
                chaseShakeTicks = 0;
                chaseShakeStrength = 0F;
                voidCaptureTicks = 36;
            }
            case DIALOGUE_HELLO_CARL -> dialogue("Hello? Carl? I'm Sorry..");
            case DIALOGUE_FAULT -> dialogue("Was It My Fault?");
            case DIALOGUE_OFFLINE -> dialogue("I thought you were going to be offline today");
            case DIALOGUE_SORRY -> dialogue("I'm sorry.");
            case DIALOGUE_DIDNT_MEAN_TO -> dialogue("I didn't mean to.");
            case OPEN_FIVE_MINUTES_CASSETTE -> openFiveMinutesCassette(mc);
            default -> {
            }
        }
    }

    /**
     * Opens a confirmation screen for the fixed link. The link is passed on only when confirmed,
     * and either answer returns to the screen that was open when the packet arrived.
     */
    private static void openFiveMinutesCassette(Minecraft mc) {
        String url = "https://youtu.be/7gDzRsNP8NI";
        Screen previousScreen = mc.f_91080_;
        mc.m_91152_(new ConfirmLinkScreen(confirmed -> {
            if (confirmed) Util.m_137581_().m_137646_(url);
            mc.m_91152_(previousScreen);
        }, url, true));
    }

    private static void showLocalPersonalizedMessage(Minecraft mc) {
        if (mc.f_91074_ == null) return;
        LocalTime localTime = LocalTime.now();
        // For example, 3:07 in the night becomes 3:07am: the US locale fixes the AM/PM marker, and
        // the lowercase pass turns AM into am.
        String time = localTime.format(DateTimeFormatter.ofPattern("h:mma", Locale.US)).toLowerCase(Locale.ROOT);
        String name = mc.f_91074_.m_36316_().getName();
        // The operating-system user name replaces the profile name only when session consent and
        // the setting are both on, and only if it is not blank.
        if (ClientConsentSettings.localPersonalizationEnabled()) {
            String localName = System.getProperty("user.name", "").trim();
            if (!localName.isBlank()) {
                name = localName;
            }
        }
        // Hours 0 through 4 send the late-night text with time and name; any later hour sends the
        // greeting with the name alone.
        if (localTime.getHour() < 5) {
            ModNetwork.CHANNEL.sendToServer(new PersonalizedSignPacket("Why play so late?", time + " - " + name));
        } else {
            ModNetwork.CHANNEL.sendToServer(new PersonalizedSignPacket("Gary says hello,", name));
        }
    }

    public static void handleTimedEffect(TimedClientEffectPacket.Effect effect, int ticks) {
        // Negative durations count as 0.
        int safeTicks = Math.max(0, ticks);
        switch (effect) {
            // Keeps the longer of the running and new durations: with 1000 left and 400 sent, it
            // stays 1000.
            case CHROMATIC -> chromaticTicks = Math.max(chromaticTicks, safeTicks);
            case MIMIC_STARE -> {
                // Unlike chromatic, a new stare replaces the running one; the total never drops
                // below 1, even for 0 ticks.
                mimicStareTicks = safeTicks;
                mimicStareTotalTicks = Math.max(1, safeTicks);
            }
            default -> {
            }
        }
    }

    /**
     * Copies an sw by sh region of skin, starting at (sx, sy), onto target at (dx, dy), and scales
     * each pixel to a scale by scale block. Each color is darkened to 28 percent and its alpha
     * multiplied by opacity. Fully transparent source pixels and target pixels outside the image
     * are skipped.
     */
    private static void drawSkinPart(NativeImage target, NativeImage skin, int sx, int sy, int sw, int sh, int dx, int dy, int scale, float opacity) {
        for (int py = 0; py < sh; py++) {
            for (int px = 0; px < sw; px++) {
                int source = skin.m_84985_(sx + px, sy + py);
                int sourceAlpha = source >>> 24 & 255;
                if (sourceAlpha == 0) continue;
                int sr = source & 255;
                int sg = source >>> 8 & 255;
                int sb = source >>> 16 & 255;
                // For example, a channel of 200 becomes (int)(56.0) = 56.
                sr = (int)(sr * 0.28F);
                sg = (int)(sg * 0.28F);
                sb = (int)(sb * 0.28F);
                // Kept at least 1, so even opacity 0 blends a faint trace: alpha 255 gives 127 at
                // opacity 0.5 and 1 at opacity 0.
                int alpha = Math.max(1, (int)(sourceAlpha * opacity));
                for (int oy = 0; oy < scale; oy++) {
                    for (int ox = 0; ox < scale; ox++) {
                        int tx = dx + px * scale + ox;
                        int ty = dy + py * scale + oy;
                        if (tx < 0 || ty < 0 || tx >= target.m_84982_() || ty >= target.m_85084_()) continue;
                        int background = target.m_84985_(tx, ty);
                        target.m_84988_(tx, ty, blendAbgr(background, sr, sg, sb, alpha));
                    }
                }
            }
        }
    }

    /**
     * Mixes the color into an ABGR background pixel by alpha/255 per channel and keeps the
     * background alpha. For example, red 56 over 200 at alpha 127 gives (56*127 + 200*128) / 255 =
     * 32712 / 255 = 128.
     */
    private static int blendAbgr(int background, int sr, int sg, int sb, int alpha) {
        int br = background & 255;
        int bg = background >>> 8 & 255;
        int bb = background >>> 16 & 255;
        int ba = background >>> 24 & 255;
        int inv = 255 - alpha;
        int r = (sr * alpha + br * inv) / 255;
        int g = (sg * alpha + bg * inv) / 255;
        int b = (sb * alpha + bb * inv) / 255;
        return ba << 24 | b << 16 | g << 8 | r;
    }

    /**
     * Each step restarts the 5-tick shake at the new strength rather than adding to it.
     */
    private static void chaseStep(float strength) {
        chaseShakeStrength = strength;
        chaseShakeTicks = 5;
    }

    public static void clientTick(Minecraft mc) {
        ResourceKey<Level> dimension = mc.f_91073_ != null ? mc.f_91073_.m_46472_() : null;
        // Changing dimension clears the chase state so the shake does not carry into another
        // dimension.
        if (dimension != lastDimension) {
            corruptedChaseActive = false;
            chaseShakeTicks = 0;
            chaseShakeStrength = 0F;
        }
        lastDimension = dimension;
        // Starting from 600, the m_120405_ call runs at 595, 590 and so on down to 0, 120 times in
        // all.
        if (silenceTicks > 0) {
            silenceTicks--;
            if (silenceTicks % 5 == 0) {
                mc.m_91106_().m_120405_();
            }
        }
        if (graveRitualTicks > 0) graveRitualTicks--;
        if (endingFadeTicks > 0) endingFadeTicks--;
        // For each of the 36 ticks, the four f_108618_ fields are forced to 0F and false.
        if (voidCaptureTicks > 0) {
            voidCaptureTicks--;
            if (mc.f_91074_ != null && mc.f_91074_.f_108618_ != null) {
                mc.f_91074_.f_108618_.f_108566_ = 0F;
                mc.f_91074_.f_108618_.f_108567_ = 0F;
                mc.f_91074_.f_108618_.f_108572_ = false;
                mc.f_91074_.f_108618_.f_108573_ = false;
            }
        }
        // The strength outlives the counter by one tick, because it is cleared only when a tick
        // finds chaseShakeTicks already at 0.
        if (chaseShakeTicks > 0) {
            chaseShakeTicks--;
        } else {
            chaseShakeStrength = 0F;
        }
        // The message appears once, when the counter hits 0; if f_91074_ is null on that tick, it
        // is skipped and not retried.
        if (pendingCarlLeftTicks > 0 && --pendingCarlLeftTicks == 0 && mc.f_91074_ != null) {
            mc.f_91065_.m_93076_().m_93785_(Component.m_237113_("C4rl left the game").m_130940_(ChatFormatting.YELLOW));
        }
        if (renderDistanceRestoreTicks > 0 && --renderDistanceRestoreTicks == 0) {
            mc.f_91066_.m_231984_().m_231514_(previousRenderDistance);
            if (mc.f_91060_ != null) mc.f_91060_.m_109818_();
        }
        // Only values above 2 are remembered, so the forced value of 2 is never taken as the one
        // to restore.
        int selected = mc.f_91066_.m_231984_().m_231551_();
        if (selected > 2) {
            lastNormalRenderDistance = selected;
        }
    }

    private static void hardFreezeThenJoin(Minecraft mc) {
        hardFreezeClient();
        mc.f_91065_.m_93076_().m_93785_(Component.m_237113_("G3ry joined the game").m_130940_(ChatFormatting.YELLOW));
        if (mc.f_91074_ != null) mc.f_91074_.m_5496_(ModSounds.G3RY_JOIN.get(), 10F, 1F);
        // On a true m_188499_() from f_91073_'s f_46441_, the leave message follows 45 ticks
        // later; otherwise none is scheduled.
        pendingCarlLeftTicks = mc.f_91073_ != null && mc.f_91073_.f_46441_.m_188499_() ? 45 : 0;
    }

    private static void hardFreezeThenRenderDistance(Minecraft mc, boolean firstTime) {
        hardFreezeClient();
        int current = mc.f_91066_.m_231984_().m_231551_();
        // If the setting is already 2 or lower, the last normal value is used, with a floor of 3:
        // current 2 and last 12 gives 12.
        previousRenderDistance = current > 2 ? current : Math.max(3, lastNormalRenderDistance);
        lastNormalRenderDistance = previousRenderDistance;
        mc.f_91066_.m_231984_().m_231514_(2);
        if (mc.f_91060_ != null) mc.f_91060_.m_109818_();
        // Put back by clientTick after 3600 ticks (three minutes), as long as the chromatic
        // aberration sent with it.
        renderDistanceRestoreTicks = 3600;
        // The warning screen is shown only the first time, on top of whatever screen is open.
        if (firstTime) {
            mc.m_91152_(new RenderWarningScreen(mc.f_91080_));
        }
    }

    // Stalls the client thread for 0.5 to 1 second
    private static void hardFreezeClient() {
        try {
            Thread.sleep(500L + ThreadLocalRandom.current().nextLong(501L));
        } catch (InterruptedException interrupted) {
            // The interrupt flag is set again so code further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private static void dialogue(String text) {
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(Component.m_237113_("<G3ry> ").m_130940_(ChatFormatting.WHITE).m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.WHITE)));
    }

    public static void bloodNight(boolean active, float strength) {
        bloodWeather(active, strength, false);
    }

    public static void bloodWeather(boolean active, float strength, boolean rainingBlood) {
        bloodNight = active;
        bloodStrength = strength;
        bloodRain = rainingBlood;
    }

    private ClientPacketHandlers() {
    }
}
