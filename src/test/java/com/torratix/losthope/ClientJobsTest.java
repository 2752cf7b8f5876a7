/*
 * Checks the client side of the mod in two ways. A console run in its own JVM plays a scripted
 * session and prints screens, sounds, chat, options and blocks as tagged lines, and the tests
 * search that output. The other tests work in-process on the shared load. They call
 * ClientPacketHandlers, tick it and post Forge events, and read back fills, images, fog and option
 * values. The in-process tests change the shared Minecraft instance (its level, render distance
 * and connection), so each puts those values back, most of them in finally blocks.
 */
package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.shaders.FogShape;
import com.torratix.losthope.client.ClientConsentSettings;
import com.torratix.losthope.client.ClientPacketHandlers;
import com.torratix.losthope.client.LostHopeTriggerScreen;
import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.TimedClientEffectPacket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The client: one console run (its own JVM) for the screens, sounds and looks a player meets,
// then the packet effects and the rules on the shared load.
class ClientJobsTest {
    /**
     * The whole output of the console run, with stderr merged in. It is read once in play and
     * searched by every console-based test.
     */
    static String out;
    /**
     * The child's game directory: a fresh temporary folder, so no earlier config suppresses the
     * privacy prompt, and the consent file is checked under it later.
     */
    static Path game;

    // Slot 8 is held until the login cassette in slot 0 is used, so the butterfingers roll of day 0 cannot throw it.
    @BeforeAll
    static void play() throws Exception {
        // The shared load is started first because the in-process tests need LoadedGame.server and
        // its levels.
        LoadedGame.start();
        game = Files.createTempDirectory("losthope-client").resolve("game");
        // The same java binary and classpath as the test JVM, so the child runs the same mod and
        // test classes.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", game.toString())
                .redirectErrorStream(true).start();
        // The script's order matters. The key press comes before the DISABLE click, so the prompt
        // must survive it. Slot 0 is held just before the item use, so the cassette is what gets
        // used. The final empty element adds a newline after the quit line.
        p.getOutputStream().write(String.join("\n", ":tick 20", ":click Quit Game", ":frame", ":createworld", ":click Difficulty",
                ":frame", ":close", ":join", ":hold 8", ":tick 40", ":key 256", ":click DISABLE", "/losthope trigger", ":click Next",
                ":click Render-distance freeze", ":click Continue", ":click Done", "/losthope trigger pc_name_sign",
                ":tick 1", ":blocks 0 64 5 0",
                "/losthope trigger g3ry_join", ":hold 0", ":useitem", ":click Open in Browser", "/losthope trigger player_mimic", ":frame",
                ":tick 100", "/losthope trigger garden", ":tick 12", ":frame", "/losthope trigger house_between_doors", ":tick 2",
                ":tp 6.5 2 4.5", ":tick 20", "/losthope trigger white_haven", ":tick 1", ":frame", ":quit", "").getBytes(StandardCharsets.UTF_8));
        // Closing stdin tells the child the script is over.
        p.getOutputStream().close();
        // Reading everything before waiting keeps the child from blocking on a full output pipe.
        // readAllBytes returns only when the child closes its output.
        out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor returns false if the child is still running after 120 seconds, which fails the
        // whole setup.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
    }

    /**
     * Each fragment is checked on its own, and a failure prints the full output to show what came
     * instead.
     */
    private static void has(String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " missing in\n" + out);
    }

    // The greeting depends on the hour; whatever the client chose arrives on the sign five blocks ahead.
    @Test
    void privacyPromptIgnoresEscapeAndSavesTheChoiceThatNamesTheSign() throws Exception {
        has("[screen] PcInteractionWarningScreen: Lost Hope Privacy | buttons: DISABLE, ENABLE",
                "PcInteractionWarningScreen stays open on Escape");
        // Each (.*) is greedy but cannot cross a newline, so both groups stay on the printed
        // packet line. The first group runs up to the last " lineTwo=" on that line.
        var sent = java.util.regex.Pattern.compile("PersonalizedSignPacket lineOne=(.*) lineTwo=(.*)").matcher(out);
        assertTrue(sent.find(), out);
        // The second line must end with the player's name, Player.
        assertTrue(sent.group(2).endsWith("Player"), out);
        // The sign has four text rows, and the last two are empty, which gives the " |  | " tail.
        has("[block] 0 64 5 minecraft:oak_sign[rotation=8] text: " + sent.group(1) + " | " + sent.group(2) + " |  | ");
        // The child's config file records the DISABLE click as localPersonalizationEnabled=false.
        assertTrue(Files.readString(game.resolve("config/losthope-client.properties")).contains("localPersonalizationEnabled=false"));
    }

    @Test
    void triggerMenuSendsItsCommandAndTheFirstFreezeWarns() {
        // The first menu page has Previous inactive and a target field prefilled with Player. The
        // freeze drops the child's render distance from 12 to 2.
        has("< Previous (inactive), Next >, Done | fields: Target player or selector=\"Player\"",
                "[chat] Triggered render_distance for 1 player(s)", "[options] renderDistance: 12 -> 2",
                "[screen] RenderWarningScreen: Renderer Failed | buttons: Continue\n");
        // The search for the menu starts at the warning, so the menu must reopen after Continue.
        // indexOf returns -1 when it is not found, which fails the check.
        assertTrue(out.indexOf("[screen] LostHopeTriggerScreen", out.indexOf("RenderWarningScreen: Renderer")) > 0, out);
    }

    @Test
    void cassetteLinkOpensOnceConfirmed() {
        has("[screen] ConfirmLinkScreen:");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of times the link was opened: once, after the confirm screen.
        assertEquals(1, out.split("\\[uri\\] https://youtu.be/7gDzRsNP8NI", -1).length - 1, out);
    }

    @Test
    void titleAndCreateWorldScreensAreLocked() {
        // The Quit Game click fails as inactive, and the ambience both starts and stops during the
        // run.
        has("[sound] play lost_hope:main_menu_ambience", "[error] The button \"Quit Game\" is inactive", "fill 30x270 at 0,0 #",
                "fill 480x15 at 0,255 #", "buttons: :) (inactive), Difficulty: H3ll (inactive)", "tooltip \"...\"",
                "[sound] stop lost_hope:main_menu_ambience");
    }

    @Test
    void fakeJoinGardenLookAndHouseEchoes() {
        has("[chat] G3ry joined the game", "[sound] play lost_hope:g3ry_join players volume=10.00", "[options] renderClouds: fancy -> off",
                "[music] stop minecraft:music.game", "[sound] play lost_hope:garden_ambience",
                "[options] renderClouds: off -> fancy", "colour=1.000,1.000,1.000");
        // Five wood step sounds are expected in the House between Doors after the teleport and 20
        // ticks. The split counts them as in the link check.
        assertEquals(5, out.split("play minecraft:block.wood.step", -1).length - 1, out);
    }

    @Test
    void renderersPickTheirTextures() {
        has("texture minecraft:textures/entity/player/wide/steve.png", "texture lost_hope:textures/entity/g3ry_white.png",
                "texture lost_hope:textures/entity/g3ry.png");
    }

    /**
     * Posts the event, then returns its graphics only for RenderGuiEvent. Every caller here passes
     * one.
     */
    private static GuiGraphics gui(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
        return event instanceof RenderGuiEvent e ? e.getGuiGraphics() : null;
    }

    /**
     * The angles start at zero and the partial tick is 0.5. The sum of absolute values is above
     * zero only if a handler moved the camera.
     */
    private static float shake() {
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0.5);
        MinecraftForge.EVENT_BUS.post(angles);
        return Math.abs(angles.getYaw()) + Math.abs(angles.getPitch()) + Math.abs(angles.getRoll());
    }

    @Test
    void chaseVoidCaptureEndingFadeStareAndBloodNight() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketHandlers.handle(HorrorPacket.Type.START_CORRUPTED_CHASE);
        assertTrue(shake() > 0);
        // The chase tint may have any alpha, but its colour must be 8C0000.
        assertTrue(gui(new RenderGuiEvent.Post(new GuiGraphics(480, 270))).fills().stream().anyMatch(f -> f.matches("screen #..8C0000")));
        ClientPacketHandlers.handle(HorrorPacket.Type.START_VOID_CAPTURE);
        // Starting the void capture ends the chase. Its glitch image is drawn at 496x282, which is
        // 16 and 12 pixels larger than the 480x270 screen.
        GuiGraphics capture = gui(new RenderGuiEvent.Post(new GuiGraphics(480, 270)));
        assertFalse(ClientPacketHandlers.corruptedChaseActive);
        assertTrue(capture.images().get(0).startsWith("lost_hope:textures/gui/void_capture_glitch.png 496x282"));
        ClientPacketHandlers.handle(HorrorPacket.Type.START_ENDING_WHITE_FADE);
        // After 60 of the fade's ticks, the first fill is white at alpha 7F, about half of FF.
        for (int i = 0; i < 60; i++) ClientPacketHandlers.clientTick(mc);
        assertEquals("screen #7FFFFFFF", gui(new RenderGuiEvent.Post(new GuiGraphics(480, 270))).fills().get(0));
        for (int i = 0; i < 60; i++) ClientPacketHandlers.clientTick(mc);
        ClientPacketHandlers.handleTimedEffect(TimedClientEffectPacket.Effect.MIMIC_STARE, 60);
        // The stare draws in the Pre phase of the GUI render, as a dark red fill at alpha 3E.
        assertEquals("screen #3E940000", gui(new RenderGuiEvent.Pre(new GuiGraphics(480, 270))).fills().get(0));
        ClientPacketHandlers.handleTimedEffect(TimedClientEffectPacket.Effect.MIMIC_STARE, 0);
        ClientPacketHandlers.bloodNight(true, 1.0F);
        ViewportEvent.ComputeFogColor colour = new ViewportEvent.ComputeFogColor(0.5F, 0.6F, 0.7F, 0);
        MinecraftForge.EVENT_BUS.post(colour);
        // Blood night is switched off before the assertion so it does not stay on for later tests.
        // The posted event has already kept its colours.
        ClientPacketHandlers.bloodNight(false, 0.0F);
        // With intensity 1.0, the fog becomes 0.30, 0.005 and 0.005 whatever the incoming 0.5, 0.6
        // and 0.7 were.
        assertArrayEquals(new float[] {0.30F, 0.005F, 0.005F}, new float[] {colour.getRed(), colour.getGreen(), colour.getBlue()}, 1e-6F);
    }

    // The freeze forces two chunks and puts the player's own distance back three minutes later.
    @Test
    void renderDistanceFreezeIsPutBack() {
        Minecraft mc = Minecraft.m_91087_();
        var distance = mc.f_91066_.m_231984_();
        // The player's own distance is saved here and put back at the end, so the other tests see
        // it unchanged.
        int chunks = distance.m_231551_();
        distance.m_231514_(10);
        // One tick at 10 chunks runs before the freeze, so the client has ticked at 10 when the
        // freeze begins.
        ClientPacketHandlers.clientTick(mc);
        ClientPacketHandlers.handle(HorrorPacket.Type.FREEZE_THEN_RENDER_DISTANCE);
        assertEquals(2, distance.m_231551_());
        // 3600 ticks is three minutes at 20 ticks a second, after which the 10 comes back.
        for (int i = 0; i < 3600; i++) ClientPacketHandlers.clientTick(mc);
        assertEquals(10, distance.m_231551_());
        distance.m_231514_(chunks);
    }

    /**
     * Swaps in a ClientLevel built on the server level of the given dimension, posts a fog event
     * and returns its near and far planes.
     */
    private static float[] fog(ResourceKey<Level> dimension, FogRenderer.FogMode mode) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel before = mc.f_91073_;
        mc.f_91073_ = new ClientLevel(LoadedGame.server.m_129880_(dimension));
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, FogShape.CYLINDER, 1000, 2000, 0);
        try {
            // Forge's post returns true when a handler cancelled the event. The check requires a
            // handler to have taken over this dimension's fog.
            assertTrue(MinecraftForge.EVENT_BUS.post(event), dimension + " fog not set");
        } finally {
            // The client's real level is put back even when the assertion fails.
            mc.f_91073_ = before;
        }
        return new float[] {event.getNearPlaneDistance(), event.getFarPlaneDistance()};
    }

    @Test
    void fogPerDimensionAndOutsideByRenderDistance() {
        Map<ResourceKey<Level>, float[]> terrain = Map.of(LostHopeDimensions.WHITE_HAVEN, new float[] {8, 30},
                LostHopeDimensions.HOUSE_BETWEEN_DOORS, new float[] {1, 30}, LostHopeDimensions.CREATION, new float[] {112, 192},
                LostHopeDimensions.THRESHOLD, new float[] {0.5F, 22}, LostHopeDimensions.VOID, new float[] {0.25F, 30},
                LostHopeDimensions.CORRUPTED_GARDEN, new float[] {0, 18}, LostHopeDimensions.LOST_HOPE, new float[] {2, 64},
                LostHopeDimensions.GARDEN, new float[] {5, 46});
        terrain.forEach((dimension, expected) -> assertArrayEquals(expected, fog(dimension, FogRenderer.FogMode.FOG_TERRAIN), dimension.toString()));
        // Garden sky fog differs from its terrain fog: 0 to 52 instead of 5 to 46.
        assertArrayEquals(new float[] {0, 52}, fog(LostHopeDimensions.GARDEN, FogRenderer.FogMode.FOG_SKY));
        var distance = Minecraft.m_91087_().f_91066_.m_231984_();
        int chunks = distance.m_231551_();
        distance.m_231514_(12);
        // At 12 chunks the far plane is 12 × 16 = 192, and the near plane is 0.52 × 192 = 99.84.
        // At 32 chunks the expected values are 256 and 100, not 512 and 266.24.
        assertArrayEquals(new float[] {99.84F, 192}, fog(Level.f_46428_, FogRenderer.FogMode.FOG_TERRAIN), 1e-3F);
        distance.m_231514_(32);
        assertArrayEquals(new float[] {100, 256}, fog(Level.f_46428_, FogRenderer.FogMode.FOG_TERRAIN), 1e-3F);
        distance.m_231514_(chunks);
    }

    @Test
    void consentFileRoundTrip() throws Exception {
        // The shared load's config file, not the child's.
        Path file = LoadedGame.dir.resolve("config/losthope-client.properties");
        // The private loaded flag is reached by reflection so it can be cleared between the write
        // and the next query.
        var loaded = ClientConsentSettings.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // Passing false here writes localPersonalizationEnabled=true to the file.
        ClientConsentSettings.finishWarning(false);
        assertTrue(Files.readString(file).contains("localPersonalizationEnabled=true"));
        // With loaded cleared, the next query comes from the file's true value. endWorldSession
        // then turns the setting off.
        loaded.set(null, false);
        assertTrue(ClientConsentSettings.localPersonalizationEnabled());
        ClientConsentSettings.endWorldSession();
        assertFalse(ClientConsentSettings.localPersonalizationEnabled());
    }

    // Every button sends an event the trigger command has, with the target typed on the first page.
    @Test
    void triggerMenuButtonsSendKnownEventsAndKeepTheTarget() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.f_91074_.f_108617_;
        List<String> sent = new ArrayList<>();
        // The real connection is swapped for one that records each sent command, and it is put
        // back in finally.
        mc.f_91074_.f_108617_ = new ClientPacketListener(sent::add, Map.of());
        int[] buttons = new int[4];
        try {
            LostHopeTriggerScreen.open();
            // The typed x is appended to the prefilled Player, so every command should end with
            // Playerx.
            mc.type("x");
            for (int page = 0; page < 4; page++) {
                List<Button> all = mc.f_91080_.m_6702_().stream().filter(w -> w instanceof Button).map(w -> (Button) w).toList();
                // The last three buttons on each page are excluded from the count and are not
                // clicked. The rest are the page's event buttons.
                buttons[page] = all.size() - 3;
                all.subList(0, buttons[page]).forEach(Button::onClick);
                mc.click("Next >");
            }
        } finally {
            mc.f_91074_.f_108617_ = connection;
            mc.m_91152_(null);
        }
        // 15 + 15 + 15 + 3 = 48 event buttons, matching the 48 commands sent, so each button sends
        // exactly one command.
        assertArrayEquals(new int[] {15, 15, 15, 3}, buttons);
        // Walks the server's command tree down to losthope → trigger, so the check compares
        // against the registered events.
        var trigger = LoadedGame.server.m_129892_().getDispatcher().getRoot().getChildren().stream().filter(n -> n.getName().equals("losthope"))
                .findFirst().orElseThrow().getChildren().stream().filter(n -> n.getName().equals("trigger")).findFirst().orElseThrow();
        for (String command : sent) {
            String[] words = command.split(" ");
            assertEquals("Playerx", words[words.length - 1], command);
            // The third word of each command is the event name, which must be a child of the
            // trigger node.
            assertTrue(trigger.getChildren().stream().anyMatch(n -> n.getName().equals(words[2])), command);
        }
        assertEquals(48, sent.size());
    }

    // A chase started in Lost Hope ends on the client once the player is in another dimension.
    @Test
    void chaseEndsWhenThePlayerChangesDimension() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel before = mc.f_91073_;
        try {
            mc.f_91073_ = new ClientLevel(LoadedGame.server.m_129880_(LostHopeDimensions.LOST_HOPE));
            // The client ticks once in Lost Hope before the chase starts and again after it, so
            // the chase is seen running there first.
            ClientPacketHandlers.clientTick(mc);
            ClientPacketHandlers.handle(HorrorPacket.Type.START_CORRUPTED_CHASE);
            ClientPacketHandlers.clientTick(mc);
            assertTrue(ClientPacketHandlers.corruptedChaseActive);
            mc.f_91073_ = new ClientLevel(LoadedGame.server.m_129880_(LostHopeDimensions.GARDEN));
            ClientPacketHandlers.clientTick(mc);
            assertFalse(ClientPacketHandlers.corruptedChaseActive);
            // After the dimension change, the GUI draws no chase tint.
            assertTrue(gui(new RenderGuiEvent.Post(new GuiGraphics(480, 270))).fills().isEmpty());
        } finally {
            mc.f_91073_ = before;
        }
    }
}
