// Stand-in for Minecraft's OptionsScreen: buttons that step through the video options the console keeps.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private static final List<Integer> DISTANCES = List.of(2, 4, 6, 8, 10, 12, 16, 20, 24, 32);
    private final Screen lastScreen;

    public OptionsScreen(Screen lastScreen) {
        super(Component.m_237115_("options.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        Options options = f_96541_.f_91066_;
        int x = f_96543_ / 2 - 155, y = f_96544_ / 6;
        OptionInstance<Integer> distance = options.m_231984_();
        m_142416_(Button.m_253074_(label("options.renderDistance", distance.m_231551_() + " chunks"), b -> {
            int next = DISTANCES.stream().filter(d -> d > distance.m_231551_()).findFirst().orElse(DISTANCES.get(0));
            distance.m_231514_(next);
            b.m_93666_(label("options.renderDistance", next + " chunks"));
        }).m_252987_(x, y, 150, 20).m_253136_());
        OptionInstance<CloudStatus> clouds = options.m_232050_();
        m_142416_(Button.m_253074_(label("options.renderClouds", clouds(clouds.m_231551_())), b -> {
            CloudStatus next = CloudStatus.values()[(clouds.m_231551_().ordinal() + 1) % CloudStatus.values().length];
            clouds.m_231514_(next);
            b.m_93666_(label("options.renderClouds", clouds(next)));
        }).m_252987_(x + 160, y, 150, 20).m_253136_());
        OptionInstance<Boolean> smooth = options.m_232070_();
        m_142416_(Button.m_253074_(label("options.ao", onOff(smooth.m_231551_())), b -> {
            smooth.m_231514_(!smooth.m_231551_());
            b.m_93666_(label("options.ao", onOff(smooth.m_231551_())));
        }).m_252987_(x, y + 24, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 6 + 168, 200, 20).m_253136_());
    }

    private static Component label(String key, Object value) {
        return Component.m_237115_(key).m_7220_(Component.m_237113_(": "))
                .m_7220_(value instanceof Component c ? c : Component.m_237113_(String.valueOf(value)));
    }

    private static Component clouds(CloudStatus status) {
        return Component.m_237115_(status == CloudStatus.OFF ? "options.off" : "options.clouds." + status.name().toLowerCase());
    }

    private static Component onOff(boolean on) {
        return Component.m_237115_(on ? "options.on" : "options.off");
    }

    // Leaving the screen saves the options, as the game does.
    @Override
    public void m_7379_() {
        f_96541_.f_91066_.m_92169_();
        f_96541_.m_91152_(lastScreen);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
