/*
 * Client-side Forge handlers that shape what the player sees and hears. Static countdowns and
 * flags kept in ClientPacketHandlers are the shared state: clientTick decrements several of them
 * each tick, and the render, fog and camera-angle handlers read them to decide whether to draw and
 * how strongly. clientTick also edits the title and world-creation screens, tracks the start and
 * end of world sessions for ClientConsentSettings, and starts or stops one looping ambience per
 * dimension. The instances live in this class's static fields, so the transitions depend on
 * clientTick seeing every END tick. A nested MOD-bus subscriber registers three entity renderers,
 * two of them defined here.
 */
package com.torratix.losthope.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import com.torratix.losthope.G3ryEntity;
import com.torratix.losthope.LostHopeConfig;
import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.ModEntities;
import com.torratix.losthope.StrangeVillagerEntity;
import com.torratix.losthope.client.renderer.C0rrupt3dCr344t10nRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "lost_hope", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
    /**
     * Stretched over the whole screen by renderVoidCaptureGlitch, which reads it as a 552 by 360
     * region.
     */
    private static final ResourceLocation VOID_CAPTURE_GLITCH = new ResourceLocation("lost_hope", "textures/gui/void_capture_glitch.png");
    /**
     * Each ambience field holds the instance last queued for its dimension, or null when none is
     * queued. clientTick replaces an instance once its m_7801_ reports true, and stops and nulls
     * it when the player is no longer in that dimension.
     */
    private static GardenAmbientSound gardenAmbience;
    private static LostHopeAmbientSound lostHopeAmbience;
    private static CorruptedGardenAmbientSound corruptedGardenAmbience;
    private static VoidAmbientSound voidAmbience;
    private static CreationAmbientSound creationAmbience;
    private static CorruptedChaseSound corruptedChaseSound;
    /**
     * Keeps the chase sound to one queueing per chase. It is cleared only on a tick where the
     * chase is inactive, so a chase sound that ends mid-chase is not queued again.
     */
    private static boolean corruptedChaseSoundPlayed;
    private static MainMenuAmbientSound mainMenuAmbience;
    /**
     * Set once the consent warning has opened in the current world session. Cleared on both
     * session edges so that each session gets its own check.
     */
    private static boolean warningScreenOpened;
    private static boolean desktopRollInitialized;
    private static boolean desktopNotificationEligible;
    private static boolean desktopNotificationSent;
    private static int desktopNotificationAtTicks;
    private static int desktopWorldTicks;
    /**
     * Counts the ticks of the current session. The warning waits until this reaches 40.
     */
    private static int worldReadyTicks;
    /**
     * Together with previousCloudStatus, this lets GARDEN force clouds OFF and later put back the
     * player's own value.
     */
    private static boolean gardenCloudsForcedOff;
    private static CloudStatus previousCloudStatus;
    /**
     * Incremented every END tick. The % 20 and % 10 checks use it to run work only on some ticks.
     */
    private static int lightweightClientTick;
    /**
     * Value of inWorldNow from the previous tick, used to detect the join and leave edges.
     */
    private static boolean wasInWorld;
    /**
     * One-shot guard, so the smooth-lighting option is only checked on the first handled tick
     * after load.
     */
    private static boolean smoothLightingInitialized;

    @SubscribeEvent
    public static void lockWorldCreationOptions(ScreenEvent.Init.Post event) {
        // Handles only CreateWorldScreen. Reflection sets the defaults first, so the state is
        // fixed before the labels are rewritten.
        if (!(event.getScreen() instanceof CreateWorldScreen screen)) return;
        forceWorldCreationDefaults(screen);
        // A widget counts as the difficulty control only if its label holds this key's text and
        // also the lower-case word "difficulty". The game-mode check works the same way. A label
        // that lacks the English word is left alone.
        String difficultyNormal = Component.m_237115_("options.difficulty.normal").getString();
        String gameModeSurvival = Component.m_237115_("selectWorld.gameMode.survival").getString();
        for (GuiEventListener listener : screen.m_6702_()) {
            if (listener instanceof AbstractWidget widget) {
                String text = widget.m_6035_().getString();
                String lower = text.toLowerCase();
                boolean difficultyWidget = text.contains(difficultyNormal) && lower.contains("difficulty");
                boolean gameModeWidget = text.contains(gameModeSurvival)
                    && (lower.contains("game mode") || lower.contains("gamemode"));
                if (difficultyWidget) {
                    // Only the matching part of the label is replaced. For example, "Difficulty:
                    // Normal" becomes "Difficulty: H3ll".
                    widget.m_93666_(Component.m_237113_(text.replace(difficultyNormal, "H3ll")));
                    widget.f_93623_ = false;
                } else if (gameModeWidget) {
                    // renderLockedWorldCreationTooltips later finds this widget by an exact match
                    // on ":)".
                    widget.m_93666_(Component.m_237113_(":)"));
                    widget.f_93623_ = false;
                }
            }
        }
    }

    @SubscribeEvent
    public static void renderLockedWorldCreationTooltips(ScreenEvent.Render.Post event) {
        // Runs after each frame of the world-creation screen. Widgets are recognised again from
        // the labels that lockWorldCreationOptions wrote.
        if (!(event.getScreen() instanceof CreateWorldScreen screen)) return;
        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();
        for (GuiEventListener listener : screen.m_6702_()) {
            // Skips every widget that m_5953_ does not report for the current mouse position.
            if (!(listener instanceof AbstractWidget widget) || !widget.m_5953_(mouseX, mouseY)) continue;
            String text = widget.m_6035_().getString();
            Component tooltip = null;
            if (text.contains("H3ll")) tooltip = Component.m_237113_("...");
            else if (text.equals(":)")) tooltip = Component.m_237113_("G3ry Awaits.");
            if (tooltip != null) {
                event.getGuiGraphics().m_280557_(screen.getMinecraft().f_91062_, tooltip, (int) mouseX, (int) mouseY);
                // Returns after the first tooltip, so at most one is drawn per frame.
                return;
            }
        }
    }

    /**
     * Uses reflection so that the UI-state class and its enum are matched by simple name, with no
     * compile-time reference to them. Any ReflectiveOperationException aborts quietly and leaves
     * the screen's own defaults.
     */
    private static void forceWorldCreationDefaults(CreateWorldScreen screen) {
        try {
            Object uiState = null;
            // Walks from the screen's class up through its superclasses. The loop condition ends
            // the walk as soon as a field was read or the hierarchy runs out.
            for (Class<?> type = screen.getClass(); type != null && uiState == null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!field.getType().getSimpleName().equals("WorldCreationUiState")) continue;
                    field.setAccessible(true);
                    uiState = field.get(screen);
                    // Takes the first matching field in this class only. The outer condition then
                    // stops the climb.
                    break;
                }
            }
            // When no field of that type exists anywhere in the hierarchy, nothing is changed.
            if (uiState == null) return;
            for (Method method : uiState.getClass().getMethods()) {
                // Only public one-argument void methods are considered. Every one whose parameter
                // fits is invoked, so two Difficulty setters would both receive NORMAL.
                if (method.getParameterCount() != 1 || method.getReturnType() != void.class) continue;
                Class<?> type = method.getParameterTypes()[0];
                if (type == Difficulty.class) {
                    method.invoke(uiState, Difficulty.NORMAL);
                } else if (type.isEnum() && type.getSimpleName().equals("SelectedGameMode")) {
                    Object survival = null;
                    // Searches the enum's constants by name rather than referring to the constant
                    // directly.
                    for (Object constant : type.getEnumConstants()) {
                        if (((Enum<?>) constant).name().equals("SURVIVAL")) {
                            survival = constant;
                            break;
                        }
                    }
                    // When the enum has no SURVIVAL constant, this method is skipped.
                    if (survival != null) method.invoke(uiState, survival);
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both phases. Returning on START makes the counters and timers
        // below advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        lightweightClientTick++;
        if (!smoothLightingInitialized) {
            smoothLightingInitialized = true;
            // Writes the option and calls m_92169_ only when m_231551_ reads false, so an option
            // that is already on causes no write.
            if (!mc.f_91066_.m_232070_().m_231551_()) {
                mc.f_91066_.m_232070_().m_231514_(true);
                mc.f_91066_.m_92169_();
            }
        }
        boolean inGarden = mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.GARDEN;
        // On the first GARDEN tick the current cloud setting is saved before OFF is forced. Saving
        // afterwards would record OFF and restore OFF on leaving. Later ticks set OFF again if the
        // value was changed.
        if (inGarden) {
            if (!gardenCloudsForcedOff) {
                previousCloudStatus = mc.f_91066_.m_232050_().m_231551_();
                gardenCloudsForcedOff = true;
            }
            if (mc.f_91066_.m_232050_().m_231551_() != CloudStatus.OFF) mc.f_91066_.m_232050_().m_231514_(CloudStatus.OFF);
        } else if (gardenCloudsForcedOff) {
            if (previousCloudStatus != null) mc.f_91066_.m_232050_().m_231514_(previousCloudStatus);
            gardenCloudsForcedOff = false;
            previousCloudStatus = null;
        }
        ClientConsentSettings.load();
        // Edge detection against wasInWorld: false to true begins a consent session and true to
        // false ends one. Both edges reset the warning flag and the tick counter.
        boolean inWorldNow = mc.f_91073_ != null && mc.f_91074_ != null;
        if (inWorldNow && !wasInWorld) {
            ClientConsentSettings.beginWorldSession();
            warningScreenOpened = false;
            worldReadyTicks = 0;
        } else if (!inWorldNow && wasInWorld) {
            ClientConsentSettings.endWorldSession();
            warningScreenOpened = false;
            worldReadyTicks = 0;
        }
        wasInWorld = inWorldNow;
        HouseEchoManager.tick(mc);
        if (inWorldNow) {
            worldReadyTicks++;
            // The warning opens once per session, at least 40 ticks after joining, only while
            // f_91080_ is null and only if consent has not been granted.
            if (!warningScreenOpened && worldReadyTicks >= 40
                && mc.f_91080_ == null && !ClientConsentSettings.worldConsentGranted()) {
                warningScreenOpened = true;
                mc.m_91152_(new PcInteractionWarningScreen(null));
                // Returning here skips the rest of this tick, including the timer decrements
                // below. They resume on the next tick.
                return;
            }
        }
        // The main menu means no f_91073_ and a TitleScreen in f_91080_. m_120186_ is called on
        // each such tick.
        boolean onMainMenu = mc.f_91073_ == null && mc.f_91080_ instanceof TitleScreen;
        if (onMainMenu) {
            mc.m_91397_().m_120186_();
            // Queues a new menu ambience when there is none or the last one reports m_7801_, so
            // the loop restarts on the next tick after it ends.
            if (mainMenuAmbience == null || mainMenuAmbience.m_7801_()) {
                mainMenuAmbience = new MainMenuAmbientSound();
                mc.m_91106_().m_120367_(mainMenuAmbience);
            }
        } else if (mainMenuAmbience != null) {
            mc.m_91106_().m_120399_(mainMenuAmbience);
            mainMenuAmbience = null;
        }
        // Every 20 ticks, the title screen's widgets are scanned and any whose label equals the
        // quit text gets f_93623_ = false. Repeating the scan reapplies this to widgets the screen
        // builds again.
        if (lightweightClientTick % 20 == 0 && mc.f_91080_ instanceof TitleScreen titleScreen) {
            String quitText = Component.m_237115_("menu.quit").getString();
            for (GuiEventListener listener : titleScreen.m_6702_()) {
                if (listener instanceof AbstractWidget widget && widget.m_6035_().getString().equals(quitText)) {
                    widget.f_93623_ = false;
                }
            }
        }
        // Each countdown drops by one per tick and stops at zero. Render and camera handlers treat
        // a value above zero as active.
        if (ClientPacketHandlers.g3ryGlitchTicks > 0) ClientPacketHandlers.g3ryGlitchTicks--;
        if (ClientPacketHandlers.chromaticTicks > 0) ClientPacketHandlers.chromaticTicks--;
        if (ClientPacketHandlers.mimicStareTicks > 0) ClientPacketHandlers.mimicStareTicks--;
        // Runs after the decrement, so when the stare timer goes from 1 to 0 no pull is applied on
        // that tick.
        updateMimicStareLook(mc);
        ClientPacketHandlers.clientTick(mc);
        // In CREATION the chromatic timer is zeroed every tick, after
        // ClientPacketHandlers.clientTick has run, whatever set it.
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CREATION) ClientPacketHandlers.chromaticTicks = 0;
        if (mc.f_91073_ != null && (mc.f_91073_.m_46472_() == LostHopeDimensions.LOST_HOPE
            || mc.f_91073_.m_46472_() == LostHopeDimensions.GARDEN
            || mc.f_91073_.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN
            || mc.f_91073_.m_46472_() == LostHopeDimensions.VOID
            || mc.f_91073_.m_46472_() == LostHopeDimensions.CREATION
            || mc.f_91073_.m_46472_() == LostHopeDimensions.THRESHOLD
            || mc.f_91073_.m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS)) {
            mc.m_91397_().m_120186_();
        }
        // GARDEN calls m_120186_ again. Every 10th tick it also calls m_120386_ with null for the
        // MUSIC and RECORDS sources.
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.GARDEN) {
            mc.m_91397_().m_120186_();
            if (lightweightClientTick % 10 == 0) {
                mc.m_91106_().m_120386_(null, SoundSource.MUSIC);
                mc.m_91106_().m_120386_(null, SoundSource.RECORDS);
            }
            // Same replace-when-finished pattern as the menu ambience: a new instance whenever the
            // field is null or m_7801_ is true, then a stop and null once GARDEN is left.
            if (gardenAmbience == null || gardenAmbience.m_7801_()) {
                gardenAmbience = new GardenAmbientSound();
                mc.m_91106_().m_120367_(gardenAmbience);
            }
        } else if (gardenAmbience != null) {
            mc.m_91106_().m_120399_(gardenAmbience);
            gardenAmbience = null;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.LOST_HOPE) {
            if (lostHopeAmbience == null || lostHopeAmbience.m_7801_()) {
                lostHopeAmbience = new LostHopeAmbientSound();
                mc.m_91106_().m_120367_(lostHopeAmbience);
            }
        } else if (lostHopeAmbience != null) {
            mc.m_91106_().m_120399_(lostHopeAmbience);
            lostHopeAmbience = null;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN) {
            if (corruptedGardenAmbience == null || corruptedGardenAmbience.m_7801_()) {
                corruptedGardenAmbience = new CorruptedGardenAmbientSound();
                mc.m_91106_().m_120367_(corruptedGardenAmbience);
            }
        } else if (corruptedGardenAmbience != null) {
            mc.m_91106_().m_120399_(corruptedGardenAmbience);
            corruptedGardenAmbience = null;
        }
        // VOID and THRESHOLD share one ambience, so moving between those two keeps the same
        // instance playing.
        if (mc.f_91073_ != null && (mc.f_91073_.m_46472_() == LostHopeDimensions.VOID
            || mc.f_91073_.m_46472_() == LostHopeDimensions.THRESHOLD)) {
            if (voidAmbience == null || voidAmbience.m_7801_()) {
                voidAmbience = new VoidAmbientSound();
                mc.m_91106_().m_120367_(voidAmbience);
            }
        } else if (voidAmbience != null) {
            mc.m_91106_().m_120399_(voidAmbience);
            voidAmbience = null;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CREATION) {
            if (creationAmbience == null || creationAmbience.m_7801_()) {
                creationAmbience = new CreationAmbientSound();
                mc.m_91106_().m_120367_(creationAmbience);
            }
        } else if (creationAmbience != null) {
            mc.m_91106_().m_120399_(creationAmbience);
            creationAmbience = null;
        }
        // The chase sound is queued only on the first tick of an active chase. It also needs both
        // f_91073_ and f_91074_ to be present.
        if (ClientPacketHandlers.corruptedChaseActive && mc.f_91073_ != null && mc.f_91074_ != null) {
            if (!corruptedChaseSoundPlayed) {
                corruptedChaseSound = new CorruptedChaseSound();
                mc.m_91106_().m_120367_(corruptedChaseSound);
                corruptedChaseSoundPlayed = true;
            }
        } else {
            if (corruptedChaseSound != null) {
                mc.m_91106_().m_120399_(corruptedChaseSound);
                corruptedChaseSound = null;
            }
            corruptedChaseSoundPlayed = false;
        }
    }

    @SubscribeEvent
    public static void renderTitleScreenHorror(ScreenEvent.Render.Post event) {
        // Draws on top of the title screen after it renders. Timing comes from the wall clock, not
        // from ticks, because there may be no world.
        if (!(event.getScreen() instanceof TitleScreen)) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        // Divides milliseconds by 50, giving 20 phase steps per second.
        long phase = System.currentTimeMillis() / 50L;
        // Edge alpha swings from 46 to 62. Shifting it left by 24 puts it in the alpha byte of an
        // otherwise black colour.
        int edgeAlpha = 54 + (int) (8.0 * Math.sin(phase * 0.07));
        // Side bars are a ninth of the shorter side but at least 28 pixels. For example, a 480x270
        // GUI gives edges 30 wide, and top and bottom strips 15 high and 14 alpha lighter.
        int edge = Math.max(28, Math.min(width, height) / 9);
        graphics.m_280509_(0, 0, edge, height, edgeAlpha << 24);
        graphics.m_280509_(width - edge, 0, width, height, edgeAlpha << 24);
        graphics.m_280509_(0, 0, width, edge / 2, (edgeAlpha - 14) << 24);
        graphics.m_280509_(0, height - edge / 2, width, height, (edgeAlpha - 14) << 24);
        // The scan line shows for 4 of every 180 steps, which is 200 ms in each 9 s. Its y lies in
        // [14, height - 15], and max(1, ...) keeps the modulus nonzero on very short windows.
        if (phase % 180L < 4L) {
            int y = 14 + Math.floorMod((int) (phase * 17L), Math.max(1, height - 28));
            graphics.m_280509_(0, y, width, Math.min(height, y + 1), 0x36FFFFFF);
        }
        // The caption shows for the last 40 of every 600 steps: 2 s in each 30 s cycle.
        if (phase % 600L >= 560L) {
            graphics.m_280653_(mc.f_91062_,
                Component.m_237113_("Something is already here.").m_130940_(ChatFormatting.DARK_GRAY),
                width / 2, height - 14, 0xAAB0B0B0);
        }
    }

    @SubscribeEvent
    public static void tintBloodRainWeather(RenderLevelStageEvent event) {
        // Sets a dark red shader colour at AFTER_PARTICLES and resets it to white at
        // AFTER_WEATHER, so whatever renders between those two stages is tinted. Both calls are
        // skipped when blood rain is off or m_46471_ is false.
        if (!ClientPacketHandlers.bloodRain) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46471_()) return;
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            RenderSystem.setShaderColor(0.62F, 0.035F, 0.025F, 1.0F);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * LOWEST priority makes this run after other Pre listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderMimicStareOverlay(RenderGuiEvent.Pre event) {
        int stare = ClientPacketHandlers.mimicStareTicks;
        if (stare <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        long now = System.nanoTime();
        // remaining runs from 1 toward 0, and max(1, ...) avoids division by zero. For example, 30
        // of 60 ticks gives a red alpha of 31.
        float remaining = stare / (float) Math.max(1, ClientPacketHandlers.mimicStareTotalTicks);
        int redAlpha = (int) (62.0F * remaining);
        graphics.m_280509_(0, 0, width, height, (redAlpha << 24) | 0x940000);
        // Seeding from the nanosecond clock divided by 18 ms keeps the same grain pattern for
        // frames inside one 18 ms window, then changes it.
        Random grain = new Random(now / 18_000_000L);
        for (int i = 0; i < 48; i++) {
            int x = grain.nextInt(Math.max(1, width));
            int y = grain.nextInt(Math.max(1, height));
            // 48 single-pixel white specks, each with an alpha between 10 and 39.
            int a = 10 + grain.nextInt(30);
            graphics.m_280509_(x, y, Math.min(width, x + 1), Math.min(height, y + 1), (a << 24) | 0xFFFFFF);
        }
    }

    /**
     * Each tick, while the stare timer is active, turns the local player toward the nearest mimic
     * G3ryEntity. The search box is m_20191_ widened by m_82400_(32.0), and the nearest is picked
     * by m_20280_.
     */
    private static void updateMimicStareLook(Minecraft mc) {
        int ticks = ClientPacketHandlers.mimicStareTicks;
        if (ticks <= 0 || mc.f_91073_ == null || mc.f_91074_ == null) return;
        G3ryEntity mimic = mc.f_91073_.m_6443_(G3ryEntity.class,
                mc.f_91074_.m_20191_().m_82400_(32.0), G3ryEntity::isPlayerMimic).stream()
            .min(Comparator.comparingDouble(mc.f_91074_::m_20280_)).orElse(null);
        if (mimic == null) return;
        Vec3 from = mc.f_91074_.m_146892_();
        Vec3 to = mimic.m_146892_().m_82546_(from);
        double horizontal = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        // A target almost straight above or below gives no usable horizontal direction, so no turn
        // is made.
        if (horizontal < 0.0001) return;
        // 57.2957... is 180/π. Subtracting 90 makes a target along +z give atan2(1, 0) = 90°, so
        // the yaw is 0. The pitch is negated, so a target above gives a negative pitch.
        float wantedYaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.29577951308232) - 90.0F;
        float wantedPitch = (float) -(Mth.m_14136_(to.f_82480_, horizontal) * 57.29577951308232);
        float elapsed = 1.0F - ticks / (float) Math.max(1, ClientPacketHandlers.mimicStareTotalTicks);
        // The steps grow as the stare runs out. At its start they are 5.5 and 4.0 degrees per
        // tick, and near its end they approach 15.5 and 12.0.
        float yawStep = 5.5F + elapsed * 10.0F;
        float pitchStep = 4.0F + elapsed * 8.0F;
        mc.f_91074_.m_146922_(Mth.m_14148_(mc.f_91074_.m_146908_(), wantedYaw, yawStep));
        mc.f_91074_.m_146926_(Mth.m_14148_(mc.f_91074_.m_146909_(), wantedPitch, pitchStep));
        // Both f_20885_ and f_20886_ are set to the new yaw as well.
        mc.f_91074_.f_20885_ = mc.f_91074_.m_146908_();
        mc.f_91074_.f_20886_ = mc.f_91074_.f_20885_;
    }

    @SubscribeEvent
    public static void renderCorruptedChaseOverlay(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Distance to the nearest non-player entity whose class is in the mod's package is capped
        // at 48. Each of these entities counts, not only the chaser.
        if (ClientPacketHandlers.corruptedChaseActive && mc.f_91073_ != null && mc.f_91074_ != null) {
            float nearest = 48.0F;
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity == mc.f_91074_ || !entity.getClass().getPackageName().startsWith("com.torratix.losthope")) continue;
                nearest = Math.min(nearest, mc.f_91074_.m_20270_(entity));
            }
            float proximity = Mth.m_14036_(1.0F - nearest / 48.0F, 0.0F, 1.0F);
            // The quadratic makes the red build late. At 48 blocks or more the alpha is 18, at 24
            // blocks it is 54, and at contact it is 163.
            int alpha = (int) (18.0F + proximity * proximity * 145.0F);
            event.getGuiGraphics().m_280509_(0, 0, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), (alpha << 24) | 0x8C0000);
        }
    }

    @SubscribeEvent
    public static void g3ryLungeCameraGlitch(ViewportEvent.ComputeCameraAngles event) {
        int ticks = ClientPacketHandlers.g3ryGlitchTicks;
        if (ticks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Uses a 44-tick scale when more than 33 ticks remain, and 33 otherwise. For example, 22
        // ticks gives 22/33 ≈ 0.67, an envelope of 0.44, and a roll peak of about 0.6°.
        float duration = ticks > 33 ? 44.0F : 33.0F;
        float remaining = Math.min(1.0F, ticks / duration);
        float envelope = remaining * remaining;
        // m_46467_ plus the partial tick gives a frame-smooth time. The 2.15 factor speeds the
        // wobble up.
        float time = (float) ((mc.f_91073_.m_46467_() + event.getPartialTick()) * 2.15);
        float yaw = (float) Math.sin(time * 4.7F) * 1.15F * envelope;
        float pitch = (float) Math.cos(time * 5.9F) * 0.85F * envelope;
        float roll = (float) Math.sin(time * 7.1F) * 1.35F * envelope;
        // The angles are added to the event's current values, so this and every other camera-shake
        // handler stack when their timers overlap.
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    @SubscribeEvent
    public static void mimicStareCamera(ViewportEvent.ComputeCameraAngles event) {
        int ticks = ClientPacketHandlers.mimicStareTicks;
        if (ticks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float remaining = ticks / (float) Math.max(1, ClientPacketHandlers.mimicStareTotalTicks);
        float t = (float) (mc.f_91073_.m_46467_() + event.getPartialTick());
        // Strength is 2.8 × (0.35 + remaining): 3.78 degrees when the stare begins, falling toward
        // 0.98 as it ends.
        float strength = 2.8F * (0.35F + remaining);
        event.setYaw(event.getYaw() + (float) Math.sin(t * 4.9F) * strength);
        event.setPitch(event.getPitch() + (float) Math.cos(t * 6.1F) * strength * 0.65F);
        event.setRoll(event.getRoll() + (float) Math.sin(t * 8.2F) * strength * 0.8F);
    }

    @SubscribeEvent
    public static void renderVoidCaptureGlitch(RenderGuiEvent.Post event) {
        if (ClientPacketHandlers.voidCaptureTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        int tick = ClientPacketHandlers.voidCaptureTicks;
        // The pulse swings from 0.44 to 1.0. Scaled by 220, the alpha lies between 96 and 220, and
        // the clamp to [90, 255] stays within the same range.
        float pulse = 0.72F + 0.28F * (float) Math.sin(tick * 1.35F);
        int alpha = Math.min(255, Math.max(90, (int) (220.0F * pulse)));
        // Jitter is in [-6, 6] horizontally and [-4, 4] vertically. The image is drawn 16 wider
        // and 12 taller, starting at -8 and -6, so its edges never come on screen.
        int jitterX = Math.floorMod(tick * 29, 13) - 6;
        int jitterY = Math.floorMod(tick * 17, 9) - 4;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.m_280246_(1.0F, 1.0F, 1.0F, alpha / 255.0F);
        graphics.m_280411_(VOID_CAPTURE_GLITCH, jitterX - 8, jitterY - 6, width + 16, height + 12, 0.0F, 0.0F, 552, 360, 552, 360);
        for (int i = 0; i < 9; i++) {
            // Nine bars whose row and height (1 to 8) come from the tick. Each is shifted between
            // -40 and 40, and the left and right are clamped so the bar slides but stays on
            // screen.
            int y = Math.floorMod(tick * 23 + i * 47, Math.max(1, height));
            int h = 1 + Math.floorMod(tick + i * 3, 8);
            int shift = Math.floorMod(tick * 31 + i * 61, 81) - 40;
            // Even bars are magenta and odd bars cyan, both with 0x88 alpha.
            int color = (i & 1) == 0 ? 0x88FF00C8 : 0x8800E5FF;
            graphics.m_280509_(Math.max(0, shift), y, Math.min(width, width + shift), Math.min(height, y + h), color);
        }
        // Restores the white colour and disables blend so later GUI drawing is not tinted.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void flowerFadeCameraShake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Picks the nearest G3ryEntity within the m_82400_(64.0) box whose flower-fade counter is
        // positive.
        G3ryEntity fading = mc.f_91073_.m_6443_(G3ryEntity.class,
                mc.f_91074_.m_20191_().m_82400_(64.0), entity -> entity.getFlowerFadeTicks() > 0).stream()
            .min(Comparator.comparingDouble(mc.f_91074_::m_20280_)).orElse(null);
        if (fading == null) return;
        int ticks = fading.getFlowerFadeTicks();
        float progress = Math.min(1.0F, ticks / 65.0F);
        // sin(progress·π) peaks at 1 when 32.5 of 65 ticks remain, and falls to about 0 at 65 and
        // above, or near 0.
        float strength = (float) Math.sin(progress * Math.PI);
        float time = (float) ((mc.f_91073_.m_46467_() + event.getPartialTick()) * 0.72);
        float yawShake = (float) Math.sin(time * 2.7F) * strength * 4.8F;
        float pitchShake = (float) Math.cos(time * 3.9F) * strength * 3.6F;
        float rollShake = (float) Math.sin(time * 5.3F) * strength * 5.8F;
        event.setYaw(event.getYaw() + yawShake);
        event.setPitch(event.getPitch() + pitchShake);
        event.setRoll(event.getRoll() + rollShake);
    }

    @SubscribeEvent
    public static void corruptedChaseCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (!ClientPacketHandlers.corruptedChaseActive) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        float nearest = 48.0F;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity == mc.f_91074_) continue;
            String pkg = entity.getClass().getPackageName();
            if (!pkg.startsWith("com.torratix.losthope")) continue;
            nearest = Math.min(nearest, mc.f_91074_.m_20270_(entity));
        }
        // The lower clamp of 0.15 keeps a shake even when nothing is in range. Strength then runs
        // from 0.71 far away to 2.75 at contact.
        float proximity = Mth.m_14036_(1.0F - nearest / 48.0F, 0.15F, 1.0F);
        float time = (float) (mc.f_91073_.m_46467_() + event.getPartialTick());
        float strength = 0.35F + proximity * 2.4F;
        event.setYaw(event.getYaw() + (float) Math.sin(time * 1.85F) * strength);
        event.setPitch(event.getPitch() + (float) Math.cos(time * 2.3F) * strength * 0.72F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 2.75F) * strength * 0.45F);
    }

    @SubscribeEvent
    public static void graveRitualCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (ClientPacketHandlers.graveRitualTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        // Runs only in LOST_HOPE. The GUI and hand shakes below have no such check.
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != LostHopeDimensions.LOST_HOPE) return;
        // elapsed runs from 0 to 1 across GRAVE_RITUAL_DURATION.
        float elapsed = 1.0F - ClientPacketHandlers.graveRitualTicks / (float) ClientPacketHandlers.GRAVE_RITUAL_DURATION;
        // Fade rises over the first 20% of the ritual and holds at 1 until 62%. It then falls
        // linearly to 0 at the end; at 0.62, (1 - 0.62) / 0.38 = 1, so the two halves meet.
        float fade = elapsed < 0.62F
            ? Math.min(1.0F, elapsed / 0.2F)
            : Math.max(0.0F, (1.0F - elapsed) / 0.38F);
        // Strength grows with the square of elapsed. At 0.62 it is 0.8 + 13.5 × 0.3844 ≈ 5.99
        // degrees before the fade.
        float strength = (0.8F + elapsed * elapsed * 13.5F) * fade;
        float time = (float) (mc.f_91073_.m_46467_() + event.getPartialTick());
        event.setYaw(event.getYaw() + (float) Math.sin(time * 9.7F) * strength);
        event.setPitch(event.getPitch() + (float) Math.cos(time * 13.1F) * strength * 0.82F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 17.3F) * strength * 0.6F);
    }

    /**
     * Same envelope as the camera shake but with its own coefficients, shared by the GUI and hand
     * handlers. For example, at elapsed 0.5 it returns 1.5 + 12 × 0.25 = 4.5.
     */
    private static float ritualScreenShake() {
        if (ClientPacketHandlers.graveRitualTicks <= 0) return 0.0F;
        float elapsed = 1.0F - ClientPacketHandlers.graveRitualTicks / (float) ClientPacketHandlers.GRAVE_RITUAL_DURATION;
        float fade = elapsed < 0.62F
            ? Math.min(1.0F, elapsed / 0.2F)
            : Math.max(0.0F, (1.0F - elapsed) / 0.38F);
        return (1.5F + elapsed * elapsed * 12.0F) * fade;
    }

    @SubscribeEvent
    public static void graveRitualGuiPre(RenderGuiEvent.Pre event) {
        if (ClientPacketHandlers.graveRitualTicks <= 0) return;
        float strength = ritualScreenShake();
        // Uses wall-clock seconds, so the GUI shakes at the frame rate and not only once per game
        // tick.
        double t = System.nanoTime() / 1_000_000_000.0;
        // The m_85836_ here is paired with the m_85849_ in graveRitualGuiPost, which runs under
        // the same graveRitualTicks > 0 condition.
        event.getGuiGraphics().m_280168_().m_85836_();
        event.getGuiGraphics().m_280168_().m_85837_(Math.sin(t * 61.0) * strength, Math.cos(t * 47.0) * strength, 0.0);
    }

    @SubscribeEvent
    public static void graveRitualGuiPost(RenderGuiEvent.Post event) {
        // Only undoes the translation that graveRitualGuiPre applied while the ritual timer is
        // active.
        if (ClientPacketHandlers.graveRitualTicks > 0) event.getGuiGraphics().m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void graveRitualHand(RenderHandEvent event) {
        float strength = ritualScreenShake();
        // Returns both when no ritual runs and when the fade has reached zero.
        if (strength <= 0.0F) return;
        double t = System.nanoTime() / 1_000_000_000.0;
        // The offsets are scaled down to 0.012 and 0.01 of the strength, and the rotation to 0.35
        // degrees per unit.
        event.getPoseStack().m_85837_(Math.sin(t * 73.0) * strength * 0.012,
            Math.cos(t * 59.0) * strength * 0.01, 0.0);
        event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t * 67.0) * strength * 0.35F));
    }

    @SubscribeEvent
    public static void voidCaptureCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (ClientPacketHandlers.voidCaptureTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float time = (float) (mc.f_91073_.m_46467_() + event.getPartialTick());
        // The ramp is 0 at 37 ticks and reaches 1 at 29 or fewer. The 0.35 floor keeps at least
        // 2.975 degrees from the start.
        float ramp = Math.min(1.0F, (37 - ClientPacketHandlers.voidCaptureTicks) / 8.0F);
        float strength = 8.5F * Math.max(0.35F, ramp);
        event.setYaw(event.getYaw() + (float) Math.sin(time * 8.7F) * strength);
        event.setPitch(event.getPitch() + (float) Math.cos(time * 11.3F) * strength * 0.78F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 14.9F) * strength * 1.05F);
    }

    @SubscribeEvent
    public static void endingChoiceCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (ClientPacketHandlers.endingFadeTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Progress runs from 0 to 1 as the fade counts down, so the strength grows from 0.35 to
        // 2.75.
        float progress = 1.0F - (float) ClientPacketHandlers.endingFadeTicks / Math.max(1, ClientPacketHandlers.endingFadeTotalTicks);
        float time = (float) (mc.f_91073_.m_46467_() + event.getPartialTick());
        float strength = 0.35F + progress * 2.4F;
        event.setYaw(event.getYaw() + (float) Math.sin(time * 4.1F) * strength);
        event.setPitch(event.getPitch() + (float) Math.cos(time * 5.3F) * strength * 0.62F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 6.7F) * strength * 0.72F);
    }

    @SubscribeEvent
    public static void renderEndingChoiceFade(RenderGuiEvent.Post event) {
        if (ClientPacketHandlers.endingFadeTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        int total = Math.max(1, ClientPacketHandlers.endingFadeTotalTicks);
        float progress = 1.0F - (float) ClientPacketHandlers.endingFadeTicks / total;
        progress = Math.max(0.0F, Math.min(1.0F, progress));
        // The smoothstep easing p²(3 - 2p) starts and ends gently. For example, p = 0.25 gives an
        // alpha of 39 and p = 0.5 gives 127.
        float eased = progress * progress * (3.0F - 2.0F * progress);
        int alpha = Math.min(255, Math.max(0, (int) (255.0F * eased)));
        // The endingFadeWhite flag chooses a white or a black fade.
        int rgb = ClientPacketHandlers.endingFadeWhite ? 0xFFFFFF : 0x000000;
        event.getGuiGraphics().m_280509_(0, 0, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), (alpha << 24) | rgb);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.WHITE_HAVEN) {
            event.setCanceled(true);
            // Only some branches set FogShape.SPHERE. The others leave the shape as the event had
            // it.
            event.setFogShape(FogShape.SPHERE);
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(8.0F);
                event.setFarPlaneDistance(30.0F);
            } else {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(24.0F);
            }
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS) {
            event.setCanceled(true);
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(1.0F);
                event.setFarPlaneDistance(30.0F);
            } else {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(26.0F);
            }
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CREATION) {
            event.setCanceled(true);
            event.setFogShape(FogShape.SPHERE);
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(112.0F);
                event.setFarPlaneDistance(192.0F);
            } else {
                event.setNearPlaneDistance(96.0F);
                event.setFarPlaneDistance(192.0F);
            }
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.THRESHOLD) {
            event.setCanceled(true);
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(0.5F);
                event.setFarPlaneDistance(22.0F);
            } else {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(18.0F);
            }
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.VOID) {
            // Here only the TERRAIN and SKY modes are overridden. Any other mode keeps the
            // unchanged event.
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(0.25F);
                event.setFarPlaneDistance(30.0F);
                event.setCanceled(true);
            } else if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(24.0F);
                event.setCanceled(true);
            }
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN) {
            event.setCanceled(true);
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(18.0F);
            } else {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(16.0F);
            }
            return;
        }
        if (mc.f_91073_ != null && (mc.f_91073_.m_46472_() == LostHopeDimensions.LOST_HOPE
            || mc.f_91073_.m_46472_() == LostHopeDimensions.VOID
            || mc.f_91073_.m_46472_() == LostHopeDimensions.CREATION)) {
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(2.0F);
                event.setFarPlaneDistance(64.0F);
                event.setCanceled(true);
            } else if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(64.0F);
                event.setCanceled(true);
            }
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.GARDEN) {
            if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
                event.setNearPlaneDistance(5.0F);
                event.setFarPlaneDistance(46.0F);
                event.setCanceled(true);
            } else if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
                event.setNearPlaneDistance(0.0F);
                event.setFarPlaneDistance(52.0F);
                event.setCanceled(true);
            }
            return;
        }
        // Render distance is clamped to 2..16 chunks before converting to blocks. For example, 12
        // chunks gives 192 blocks, and then FOG_END caps it.
        int selectedChunks = Math.max(2, Math.min(16, mc.f_91066_.m_231984_().m_231551_()));
        float dynamicFar = selectedChunks * 16.0F;
        float configuredMax = LostHopeConfig.FOG_END.get().floatValue();
        dynamicFar = Math.min(dynamicFar, configuredMax);
        // Fog starts at 52% of the far distance, capped by FOG_START, but never closer than 4 blocks.
        float configuredNear = LostHopeConfig.FOG_START.get().floatValue();
        float dynamicNear = Math.max(4.0F, Math.min(configuredNear, dynamicFar * 0.52F));
        if (event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
            event.setNearPlaneDistance(dynamicNear);
            event.setFarPlaneDistance(dynamicFar);
            event.setCanceled(true);
        } else if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
            event.setNearPlaneDistance(0.0F);
            event.setFarPlaneDistance(dynamicFar);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.WHITE_HAVEN) {
            event.setRed(1.0F);
            event.setGreen(1.0F);
            event.setBlue(1.0F);
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS) {
            event.setRed(0.105F);
            event.setGreen(0.078F);
            event.setBlue(0.045F);
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CREATION) {
            event.setRed(0.36F);
            event.setGreen(0.37F);
            event.setBlue(0.40F);
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.THRESHOLD) {
            event.setRed(0.012F);
            event.setGreen(0.004F);
            event.setBlue(0.018F);
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.VOID) {
            event.setRed(0.0F);
            event.setGreen(0.0F);
            event.setBlue(0.0F);
            return;
        }
        if (mc.f_91073_ != null && (mc.f_91073_.m_46472_() == LostHopeDimensions.LOST_HOPE
            || mc.f_91073_.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN)) {
            event.setRed(0.005F);
            event.setGreen(0.005F);
            event.setBlue(0.008F);
            return;
        }
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.GARDEN) {
            event.setRed(0.84F);
            event.setGreen(0.90F);
            event.setBlue(0.98F);
            return;
        }
        if (ClientPacketHandlers.bloodRain) {
            // Blood rain shifts the existing colour toward red. For example, a red of 0.5 becomes
            // 0.54, while green and blue are scaled to 78%.
            event.setRed(event.getRed() * 0.72F + 0.18F);
            event.setGreen(event.getGreen() * 0.78F);
            event.setBlue(event.getBlue() * 0.78F);
            return;
        }
        if (!ClientPacketHandlers.bloodNight) return;
        // Blends toward (0.30, 0.005, 0.005) by bloodStrength. At 0 the colour is unchanged, and
        // at 1 it is replaced outright.
        float t = ClientPacketHandlers.bloodStrength;
        event.setRed(event.getRed() * (1.0F - t) + 0.30F * t);
        event.setGreen(event.getGreen() * (1.0F - t) + 0.005F * t);
        event.setBlue(event.getBlue() * (1.0F - t) + 0.005F * t);
    }

    @SubscribeEvent
    public static void bloodSky(RenderLevelStageEvent event) {
        // Runs once per frame at AFTER_SKY. It lays a translucent quad over the whole view so the
        // sky reads as a single tint.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean garden = mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.GARDEN;
        boolean corruptedGarden = mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN;
        boolean lostHope = mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.LOST_HOPE;
        boolean voidDimension = mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.VOID;
        boolean threshold = mc.f_91073_ != null && mc.f_91073_.m_46472_() == LostHopeDimensions.THRESHOLD;
        boolean graveRitual = lostHope && ClientPacketHandlers.graveRitualTicks > 0;
        if (!garden && !corruptedGarden && !lostHope && !voidDimension && !threshold
            && !ClientPacketHandlers.bloodNight && !ClientPacketHandlers.bloodRain) return;
        // Raising the positive half of a sine to the fifth power turns it into short, sharp
        // flashes. The alpha then ranges from 0.18 to 0.92.
        float ritualPulse = graveRitual
            ? (float) Math.pow(Math.max(0.0, Math.sin(ClientPacketHandlers.graveRitualTicks * 0.73)), 5.0)
            : 0.0F;
        // The alpha follows a priority order: ritual, then dimension, then blood rain, then blood
        // night scaled by its strength.
        float alpha = graveRitual ? Math.min(0.92F, 0.18F + ritualPulse * 0.74F)
            : garden ? 0.82F
            : corruptedGarden ? 0.58F
            : lostHope ? 0.68F
            : threshold ? 0.90F
            : voidDimension ? 0.96F
            : ClientPacketHandlers.bloodRain ? 0.13F
            : 0.52F * ClientPacketHandlers.bloodStrength;
        // Skips drawing for a nearly invisible overlay, such as blood night with a strength of
        // zero.
        if (alpha <= 0.001F) return;
        // Copies the current projection so it can be put back after the identity projection is
        // used.
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        PoseStack modelView = RenderSystem.getModelViewStack();
        // modelView is pushed and altered with m_166856_, then applied. The pop and apply at the
        // end of the method undo this.
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        // With an identity projection, the vertices at ±1 below span the whole viewport.
        RenderSystem.setProjectionMatrix(new Matrix4f().identity(), VertexSorting.f_276633_);
        // Depth testing and depth writes are off, so the quad neither is hidden by the sky nor
        // hides later geometry. Both are turned back on afterwards.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buffer = tess.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // During the ritual the overlay is white. Otherwise red comes first, then blue.
        float red = graveRitual ? 1.0F
            : garden ? 0.52F : threshold ? 0.030F : corruptedGarden || lostHope || voidDimension ? 0.0F : 0.55F;
        float green = graveRitual ? 1.0F : garden ? 0.70F : threshold ? 0.0F : 0.0F;
        float blue = graveRitual ? 1.0F : garden ? 0.95F : threshold ? 0.055F : 0.0F;
        buffer.m_5483_(-1.0, -1.0, 0.0).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(1.0, -1.0, 0.0).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(1.0, 1.0, 0.0).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(-1.0, 1.0, 0.0).m_85950_(red, green, blue, alpha).m_5752_();
        tess.m_85914_();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        // Restores the saved projection and then the model-view stack, in reverse order of setup.
        RenderSystem.setProjectionMatrix(oldProjection, VertexSorting.f_276450_);
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Entity renderer registration fires on the MOD bus, so it needs its own subscriber class
     * apart from the FORGE-bus handlers above.
     */
    @Mod.EventBusSubscriber(modid = "lost_hope", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModClientEvents {
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.G3RY.get(), G3ryRenderer::new);
            event.registerEntityRenderer(ModEntities.C0RRUPT3D_CR344T10N.get(), C0rrupt3dCr344t10nRenderer::new);
            event.registerEntityRenderer(ModEntities.STRANGE_VILLAGER.get(), StrangeVillagerRenderer::new);
        }
    }

    /**
     * Draws StrangeVillagerEntity with a VillagerModel built from ModelLayers.f_171210_, a 0.5
     * shadow and one fixed texture.
     */
    private static final class StrangeVillagerRenderer
        extends MobRenderer<StrangeVillagerEntity, VillagerModel<StrangeVillagerEntity>> {
        private static final ResourceLocation TEXTURE =
            new ResourceLocation("lost_hope", "textures/entity/strange_villager.png");

        private StrangeVillagerRenderer(EntityRendererProvider.Context context) {
            super(context, new VillagerModel<>(context.m_174023_(ModelLayers.f_171210_)), 0.5F);
        }

        @Override
        public ResourceLocation m_5478_(StrangeVillagerEntity entity) {
            return TEXTURE;
        }
    }

    private static final class G3ryRenderer extends MobRenderer<G3ryEntity, HumanoidModel<G3ryEntity>> {
        private static final ResourceLocation BLACK_TEXTURE =
            new ResourceLocation("lost_hope", "textures/entity/g3ry.png");
        private static final ResourceLocation WHITE_TEXTURE =
            new ResourceLocation("lost_hope", "textures/entity/g3ry_white.png");

        /**
         * The shadow radius is 0. Two layers are added; both skip rendering when the entity's
         * m_20145_ is true.
         */
        private G3ryRenderer(EntityRendererProvider.Context context) {
            super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.0F);
            this.m_115326_(new FadingItemInHandLayer(this, context.m_234598_()));
            this.m_115326_(new FadingArmorLayer(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
        }

        @Override
        public ResourceLocation m_5478_(G3ryEntity entity) {
            // A mimic with a known UUID takes the skin from the PlayerInfo that m_104949_ finds
            // for that UUID. If there is no connection or no entry, it falls through to the
            // variant textures.
            if (entity.isPlayerMimic() && entity.getMimicUUID() != null) {
                ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
                PlayerInfo info = connection == null ? null : connection.m_104949_(entity.getMimicUUID());
                if (info != null) return info.m_105337_();
            }
            int variant = entity.getVariant();
            // Variants 1 and 3 use the white texture. Every other value, including unknown ones,
            // uses the black texture.
            return variant == 1 || variant == 3 ? WHITE_TEXTURE : BLACK_TEXTURE;
        }
    }

    private static final class FadingItemInHandLayer extends ItemInHandLayer<G3ryEntity, HumanoidModel<G3ryEntity>> {
        private FadingItemInHandLayer(G3ryRenderer renderer, ItemInHandRenderer itemRenderer) {
            super(renderer, itemRenderer);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, G3ryEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Returns before drawing held items while m_20145_ is true.
            if (entity.m_20145_()) return;
            super.m_6494_(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount,
                partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    private static final class FadingArmorLayer extends HumanoidArmorLayer<G3ryEntity, HumanoidModel<G3ryEntity>, HumanoidModel<G3ryEntity>> {
        private FadingArmorLayer(G3ryRenderer renderer, HumanoidModel<G3ryEntity> inner, HumanoidModel<G3ryEntity> outer,
                                 ModelManager modelManager) {
            super(renderer, inner, outer, modelManager);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, G3ryEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Same m_20145_ check as the item layer, so armour is skipped at the same moments.
            if (entity.m_20145_()) return;
            super.m_6494_(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount,
                partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    /**
     * Never instantiated; each member is static.
     */
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        HouseEchoManager.onRightClick(event);
    }
}
