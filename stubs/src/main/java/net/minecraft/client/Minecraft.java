// Stand-in for Minecraft's Minecraft: the client singleton and what it holds.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public LevelRenderer f_91060_;
    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();

    public Minecraft(File gameDirectory, Window window) {
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(gameDirectory);
        this.window = window;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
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

    public Minecraft(java.nio.file.Path gameDir) { this(gameDir.toFile(), null); }
    public void joinWorld(net.minecraft.server.level.ServerPlayer player) { }
    public void tick() { }
    public void frame() { }
    public void click(String label) { }
    public void type(String text) { }
    public void key(int code) { }
    public void closeScreen() { }
    public void openCreateWorld() { }
}
