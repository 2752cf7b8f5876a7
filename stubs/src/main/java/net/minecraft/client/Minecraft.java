// Stand-in for Minecraft's Minecraft: the client singleton; screens, the local player and level, ticks, frames and sound.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public LevelRenderer f_91060_;
    /**
     * The GUI-scaled size stays at 480 by 270, whereas Minecraft's follows the real window and the
     * GUI scale option.
     */
    private final Window window = new Window(480, 270);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager;
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
    private final EntityRenderDispatcher entityRenderer = new EntityRenderDispatcher();
    private ClientPacketListener connection;
    private Runnable joinHandler;
    private boolean running = true;
    /**
     * The pointer sits where the last click put it, and at -1 before any click and after each
     * screen change, whereas Minecraft's follows the real mouse.
     */
    private int mouseX = -1;
    private int mouseY = -1;

    // Starts the client on the title screen.
    public Minecraft(Path gameDir) {
        instance = this;
        this.f_91069_ = gameDir.toFile();
        this.f_91066_ = new Options(f_91069_);
        this.musicManager = new MusicManager(this);
        m_91152_(new TitleScreen());
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    public boolean isRunning() {
        return running;
    }

    // What "Singleplayer" and "Create New World" do: the console makes or loads the world and joins it.
    public void setJoinHandler(Runnable joinHandler) {
        this.joinHandler = joinHandler;
    }

    public void startWorld() {
        if (f_91073_ != null) Main.error("Already in a world");
        else if (joinHandler == null) Main.error("No world can be started from this screen here; use :join");
        else joinHandler.run();
    }

    // Singleplayer: an existing world is loaded, otherwise the create-world screen opens.
    public boolean hasSavedWorld() {
        return Files.isDirectory(f_91069_.toPath().resolve("world"));
    }

    public void m_91395_() {
        Main.say("screen", "Quit Game: the client stops");
        running = false;
    }

    // Shows a screen (none means the game, or the title screen outside a world): it is built, then Forge's Init.Post is posted.
    public void m_91152_(Screen screen) {
        // Unlike Minecraft's, the old screen's removed hook is not called, no Forge Opening or
        // Closing event is posted, and a null screen inside a world never becomes a death screen
        // when the player is dead.
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        Screen old = f_91080_;
        f_91080_ = screen;
        mouseX = -1;
        mouseY = -1;
        if (screen == null) {
            if (old != null) Main.say("screen", "none (back to the game)");
            return;
        }
        screen.init(this, window.m_85445_(), window.m_85446_());
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        if (f_91080_ == screen) Main.say("screen", describe(screen));
    }

    private static String describe(Screen screen) {
        List<String> buttons = new ArrayList<>(), fields = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof EditBox box) fields.add(box.describe());
            else if (child instanceof AbstractWidget widget) buttons.add(widget.describe());
        }
        return screen.getClass().getSimpleName() + ": " + screen.title().getString() + " | buttons: " + String.join(", ", buttons)
                + (fields.isEmpty() ? "" : " | fields: " + String.join(", ", fields));
    }

    private Screen screen(String action) {
        if (f_91080_ == null) Main.error("No screen is open to " + action);
        return f_91080_;
    }

    // Presses the widget whose label matches: exactly, then ignoring case, then the only one starting with the text.
    public void click(String label) {
        Screen screen = screen("click on");
        if (screen == null) return;
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) if (child instanceof AbstractWidget w && w.visible) widgets.add(w);
        AbstractWidget found = widgets.stream().filter(w -> w.m_6035_().getString().equals(label)).findFirst()
                .orElse(widgets.stream().filter(w -> w.m_6035_().getString().equalsIgnoreCase(label)).findFirst().orElse(null));
        if (found == null) {
            List<AbstractWidget> starts = widgets.stream()
                    .filter(w -> w.m_6035_().getString().toLowerCase().startsWith(label.toLowerCase())).toList();
            if (starts.size() == 1) found = starts.get(0);
        }
        if (found == null) {
            Main.error("No button \"" + label + "\" on " + describe(screen));
            return;
        }
        mouseX = found.centerX();
        mouseY = found.centerY();
        String before = found.m_6035_().getString();
        if (!found.f_93623_) {
            Main.error("The button \"" + before + "\" is inactive");
            return;
        }
        screen.setFocused(found);
        found.onClick();
        String after = found.m_6035_().getString();
        if (f_91080_ == screen && !after.equals(before)) Main.say("screen", screen.getClass().getSimpleName() + ": " + before + " -> " + after);
    }

    // Types into the focused text field, or the first one on the screen.
    public void type(String text) {
        Screen screen = screen("type into");
        if (screen == null) return;
        if (!(screen.focused() instanceof EditBox)) {
            screen.m_6702_().stream().filter(c -> c instanceof EditBox).findFirst().ifPresent(screen::setFocused);
        }
        if (!(screen.focused() instanceof EditBox box) || !box.f_93623_) {
            Main.error(screen.getClass().getSimpleName() + " has no text field to type into");
            return;
        }
        screen.charTyped(text);
        Main.say("screen", screen.getClass().getSimpleName() + ": " + box.describe());
    }

    public void key(int code) {
        Screen screen = screen("send a key to");
        if (screen == null) return;
        boolean handled = screen.m_7933_(code, 0, 0);
        if (f_91080_ == screen && screen.focused() instanceof EditBox box && code == 259) {
            Main.say("screen", screen.getClass().getSimpleName() + ": " + box.describe());
        } else if (!handled && f_91080_ == screen) {
            Main.say("screen", screen.getClass().getSimpleName() + " ignored key " + code);
        } else if (code == 256 && f_91080_ == screen) {
            Main.say("screen", screen.getClass().getSimpleName() + " stays open on Escape");
        }
    }

    // As Escape: a screen that keeps itself open says so.
    public void closeScreen() {
        Screen screen = screen("close");
        if (screen == null) return;
        screen.m_7933_(256, 0, 0);
        if (f_91080_ == screen) Main.error(screen.getClass().getSimpleName() + " stays open: it does not close on Escape; use its buttons");
    }

    public void openCreateWorld() {
        m_91152_(new CreateWorldScreen(f_91080_));
    }

    // Enters the world as this server player: the client level and local player mirror the server's.
    public void joinWorld(ServerPlayer player) {
        connection = new ClientPacketListener(this::sendCommand, playerInfos);
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player, connection);
        f_91060_ = new LevelRenderer();
        updatePlayerInfos();
        m_91152_(null);
        ServerGamePacketListenerImpl.flushHeldClientPackets();
    }

    private void sendCommand(String command) {
        ServerPlayer player = f_91074_ == null ? null : f_91074_.serverPlayer();
        if (player == null || player.f_8924_ == null) {
            Main.error("Not connected: the command /" + command + " was not sent");
            return;
        }
        // The command goes straight to the server's command handler, where Minecraft's client
        // would send it to the server as a chat command packet.
        player.f_8924_.m_129892_().performPrefixedCommand(CommandSourceStack.of(player), "/" + command);
    }

    private void updatePlayerInfos() {
        if (f_91074_ == null || f_91074_.serverPlayer().f_8924_ == null) return;
        List<ServerPlayer> online = f_91074_.serverPlayer().f_8924_.m_6846_().m_11314_();
        playerInfos.keySet().retainAll(online.stream().map(ServerPlayer::m_20148_).collect(Collectors.toSet()));
        for (ServerPlayer p : online) playerInfos.computeIfAbsent(p.m_20148_(), id -> new PlayerInfo(DEFAULT_SKIN));
    }

    // The local player follows its server entity, and a new level when the server moved it to another dimension.
    private void followServer() {
        LocalPlayer local = f_91074_;
        if (local == null) return;
        ServerPlayer server = local.serverPlayer();
        if (server.m_9236_() != f_91073_.serverLevel() && server.m_9236_() != null) {
            f_91073_ = new ClientLevel(server.m_284548_());
            local.setClientLevel(f_91073_);
        }
        local.pull(false);
    }

    // One client tick: ClientTickEvent START, the player mirror, HUD, music and sounds, ClientTickEvent END.
    public void tick() {
        // No client level or entity is ticked here, and the local player only copies its server
        // entity, whereas Minecraft's client ticks its own level.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        followServer();
        updatePlayerInfos();
        f_91065_.tick();
        musicManager.tick();
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91074_ != null) f_91074_.push();
    }

    // One frame: the world's viewport and level-stage events, the HUD, the open screen; then what they set is printed.
    public void frame() {
        // This is always 0 here, while Minecraft passes the fraction of a tick elapsed since the
        // last tick.
        float partialTick = 0.0F;
        int width = window.m_85445_(), height = window.m_85446_();
        GuiGraphics graphics = new GuiGraphics(width, height);
        Tesselator.m_85913_().takeDrawn();
        List<String> lines = new ArrayList<>();
        if (f_91073_ != null && f_91074_ != null) {
            followServer();
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(
                    f_91074_.m_146908_(), f_91074_.m_146909_(), 0.0F, partialTick);
            MinecraftForge.EVENT_BUS.post(angles);
            float[] base = skyColour();
            ViewportEvent.ComputeFogColor colour = new ViewportEvent.ComputeFogColor(base[0], base[1], base[2], partialTick);
            MinecraftForge.EVENT_BUS.post(colour);
            float far = f_91066_.m_231984_().m_231551_() * 16.0F;
            float[] sky = fog(FogRenderer.FogMode.FOG_SKY, FogShape.SPHERE, 0.0F, far, partialTick);
            float[] terrain = fog(FogRenderer.FogMode.FOG_TERRAIN, FogShape.CYLINDER, far - Math.max(4.0F, Math.min(64.0F, far / 10.0F)), far, partialTick);
            lines.add(String.format("fog start=%.2f end=%.2f shape=%s colour=%.3f,%.3f,%.3f (sky fog %.2f-%.2f) camera yaw=%.2f pitch=%.2f roll=%.2f",
                    terrain[0], terrain[1], FogShape.values()[(int) terrain[2]], colour.getRed(), colour.getGreen(), colour.getBlue(),
                    sky[0], sky[1], angles.getYaw(), angles.getPitch(), angles.getRoll()));
            if (f_91060_ != null && f_91060_.takeRebuild()) lines.add("all chunks rebuilt for render distance " + f_91066_.m_231984_().m_231551_());
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY));
            for (String drawn : Tesselator.m_85913_().takeDrawn()) lines.add("over the sky: " + drawn);
            lines.addAll(entityRenderer.render(f_91073_, f_91074_, f_91074_.serverPlayer(), f_91066_.m_231984_().m_231551_() * 16.0));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
            float[] tint = RenderSystem.shaderColor();
            if (f_91073_.m_46471_() && (tint[0] != 1.0F || tint[1] != 1.0F || tint[2] != 1.0F || tint[3] != 1.0F)) {
                lines.add(String.format("rain tinted rgba=%.3f,%.3f,%.3f,%.3f", tint[0], tint[1], tint[2], tint[3]));
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER));
            for (String drawn : Tesselator.m_85913_().takeDrawn()) lines.add("drawn: " + drawn);
            if (!RenderSystem.isDefaultState()) Main.error("Render state was left changed after drawing the level");
            PoseStack hand = new PoseStack();
            // The event is posted once with a fresh pose stack, whereas Forge posts it once for
            // each hand it draws.
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand))) lines.add("hand hidden");
            else if (!hand.isIdentity()) lines.add("hand moved off its place");
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics))) {
                f_91065_.render(graphics, f_91062_, width, height);
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
            }
        }
        Screen screen = f_91080_;
        if (screen != null) {
            // Only Render.Post is posted here, while Forge also posts a cancellable Render.Pre
            // before the screen draws.
            screen.m_88315_(graphics, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
            lines.add("screen " + screen.getClass().getSimpleName());
        }
        if (!graphics.poseBalanced()) Main.error("The GUI pose stack was left unbalanced");
        for (String fill : graphics.fills()) lines.add("fill " + fill);
        if (graphics.smallFills() > 0) lines.add(graphics.smallFills() + " small fill(s)");
        for (String image : graphics.images()) lines.add("image " + image);
        if (!graphics.texts().isEmpty()) lines.add("text: " + String.join(" | ", graphics.texts()));
        if (lines.isEmpty()) lines.add("nothing drawn");
        for (String line : lines) Main.say("frame", line);
    }

    // Forge applies the distances and shape a RenderFog handler set only when it cancels the event.
    private float[] fog(FogRenderer.FogMode mode, FogShape shape, float start, float end, float partialTick) {
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, shape, start, end, partialTick);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return new float[] {event.getNearPlaneDistance(), event.getFarPlaneDistance(), event.getFogShape().ordinal()};
        }
        return new float[] {start, end, shape.ordinal()};
    }

    // Daylight blue at noon fading to near black at midnight, greyer in rain.
    private float[] skyColour() {
        // The colour is a fixed formula of the day time and rain, whereas Minecraft also derives
        // its sky and fog colours from the biome.
        double day = (f_91073_.m_46468_() % 24000L) / 24000.0;
        float light = (float) Math.max(0.0, Math.min(1.0, Math.cos((day - 0.25) * 2.0 * Math.PI) * 2.0 + 0.5));
        float r = 0.75F * (light * 0.94F + 0.06F), g = 0.85F * (light * 0.94F + 0.06F), b = light * 0.91F + 0.09F;
        if (f_91073_.m_46471_()) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            r = r * 0.4F + grey;
            g = g * 0.4F + grey;
            b = b * 0.4F + grey;
        }
        return new float[] {r, g, b};
    }
}
