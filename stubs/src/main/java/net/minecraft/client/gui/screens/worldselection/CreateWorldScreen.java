// Stand-in for Minecraft's CreateWorldScreen: the new-world screen (name, game mode, difficulty, cheats, create or cancel).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;
    private final WorldCreationUiState uiState = new WorldCreationUiState();
    private EditBox nameBox;

    public CreateWorldScreen(Screen lastScreen) {
        super(Component.m_237115_("selectWorld.create"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 104;
        nameBox = m_142416_(new EditBox(f_96547_, x, 60, 208, 20, Component.m_237115_("selectWorld.enterName")));
        nameBox.m_94144_(uiState.getName());
        setFocused(nameBox);
        Button gameMode = m_142416_(Button.m_253074_(gameModeLabel(), b -> {
            WorldCreationUiState.SelectedGameMode[] modes = WorldCreationUiState.SelectedGameMode.values();
            uiState.setGameMode(modes[(uiState.getGameMode().ordinal() + 1) % modes.length]);
        }).m_252987_(x, 100, 208, 20).m_253136_());
        Button difficulty = m_142416_(Button.m_253074_(difficultyLabel(), b -> {
            Difficulty[] all = Difficulty.values();
            uiState.setDifficulty(all[(uiState.getDifficulty().ordinal() + 1) % all.length]);
        }).m_252987_(x, 124, 208, 20).m_253136_());
        Button cheats = m_142416_(Button.m_253074_(cheatsLabel(), b -> uiState.setAllowCheats(!uiState.isAllowCheats()))
                .m_252987_(x, 148, 208, 20).m_253136_());
        Object[] shown = {uiState.getGameMode(), uiState.getDifficulty(), uiState.isAllowCheats()};
        // Each button is relabelled only when its own value changes.
        uiState.addListener(state -> {
            if (shown[0] != state.getGameMode()) {
                gameMode.m_93666_(gameModeLabel());
                // Hardcore locks only the difficulty button here; the game's screen also locks the
                // commands button.
                difficulty.f_93623_ = state.getGameMode() != WorldCreationUiState.SelectedGameMode.HARDCORE;
            }
            if (shown[1] != state.getDifficulty()) difficulty.m_93666_(difficultyLabel());
            if (!shown[2].equals(state.isAllowCheats())) cheats.m_93666_(cheatsLabel());
            shown[0] = state.getGameMode();
            shown[1] = state.getDifficulty();
            shown[2] = state.isAllowCheats();
        });
        m_142416_(Button.m_253074_(Component.m_237115_("selectWorld.create"), b -> create())
                .m_252987_(f_96543_ / 2 - 155, f_96544_ - 28, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 5, f_96544_ - 28, 150, 20).m_253136_());
    }

    private Component gameModeLabel() {
        return Component.m_237115_("selectWorld.gameMode").m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237115_("selectWorld.gameMode." + uiState.getGameMode().name().toLowerCase()));
    }

    private Component difficultyLabel() {
        return Component.m_237115_("options.difficulty").m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237115_("options.difficulty." + uiState.getDifficulty().name().toLowerCase()));
    }

    private Component cheatsLabel() {
        return Component.m_237115_("selectWorld.allowCommands").m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237115_(uiState.isAllowCheats() ? "options.on" : "options.off"));
    }

    private void create() {
        uiState.setName(nameBox.m_94155_().isBlank() ? "New World" : nameBox.m_94155_().trim());
        Main.say("screen", "Creating world \"" + uiState.getName() + "\": game mode " + uiState.getGameMode().name().toLowerCase()
                + ", difficulty " + uiState.getDifficulty().name().toLowerCase() + ", cheats " + (uiState.isAllowCheats() ? "on" : "off"));
        f_96541_.startWorld();
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
