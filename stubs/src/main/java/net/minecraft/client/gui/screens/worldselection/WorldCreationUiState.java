// Stand-in for Minecraft's WorldCreationUiState: the choices made on the create-world screen, telling listeners of changes.
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.Difficulty;

public class WorldCreationUiState {
    private final List<Consumer<WorldCreationUiState>> listeners = new ArrayList<>();
    private String name = "New World";
    private SelectedGameMode gameMode = SelectedGameMode.SURVIVAL;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean allowCheats;

    public void addListener(Consumer<WorldCreationUiState> listener) {
        listeners.add(listener);
    }

    private void changed() {
        listeners.forEach(l -> l.accept(this));
    }

    public String getName() { return name; }
    public SelectedGameMode getGameMode() { return gameMode; }
    public Difficulty getDifficulty() { return difficulty; }
    public boolean isAllowCheats() { return allowCheats; }

    public void setName(String name) { this.name = name; changed(); }

    // Hardcore always plays on Hard.
    public void setGameMode(SelectedGameMode gameMode) {
        this.gameMode = gameMode;
        if (gameMode == SelectedGameMode.HARDCORE) difficulty = Difficulty.HARD;
        changed();
    }

    public void setDifficulty(Difficulty difficulty) {
        if (gameMode != SelectedGameMode.HARDCORE) this.difficulty = difficulty;
        changed();
    }

    public void setAllowCheats(boolean allowCheats) { this.allowCheats = allowCheats; changed(); }

    /**
     * Three modes only; Minecraft's SelectedGameMode also has DEBUG, and each of its constants
     * carries a name and a game type.
     */
    public enum SelectedGameMode {
        SURVIVAL,
        HARDCORE,
        CREATIVE
    }
}
