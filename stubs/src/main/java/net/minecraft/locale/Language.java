// Stand-in for Minecraft's Language: English text for translation keys (assets/*/lang/en_us.json plus the host's own UI words).
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> table;

    private Language() {}

    public static String get(String key) {
        if (table == null) table = load();
        String text = table.get(key);
        // A missing key gives the key itself, as in Minecraft, except vanilla block, item and
        // entity keys, which this stub turns into words instead.
        return text != null ? text : key.matches("(block|item|entity)\\.minecraft\\.[a-z_]+") ? vanillaName(key.substring(key.lastIndexOf('.') + 1)) : key;
    }

    // A vanilla block, item or entity without a table entry reads as its id in words: grass_block -> "Grass Block".
    private static String vanillaName(String path) {
        StringBuilder b = new StringBuilder();
        for (String w : path.split("_")) if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    private static Map<String, String> load() {
        Map<String, String> t = new HashMap<>();
        String[] host = {
                "menu.singleplayer", "Singleplayer", "menu.multiplayer", "Multiplayer", "menu.options", "Options...",
                "menu.quit", "Quit Game", "gui.done", "Done", "gui.cancel", "Cancel", "gui.yes", "Yes", "gui.no", "No",
                "selectWorld.create", "Create New World", "selectWorld.enterName", "World Name",
                "selectWorld.gameMode", "Game Mode", "selectWorld.gameMode.survival", "Survival",
                "selectWorld.gameMode.hardcore", "Hardcore", "selectWorld.gameMode.creative", "Creative",
                "selectWorld.allowCommands", "Allow Cheats", "options.on", "ON", "options.off", "OFF",
                "options.difficulty", "Difficulty", "options.difficulty.peaceful", "Peaceful", "options.difficulty.easy", "Easy",
                "options.difficulty.normal", "Normal", "options.difficulty.hard", "Hard", "options.title", "Options",
                "options.renderDistance", "Render Distance", "options.renderClouds", "Clouds", "options.ao", "Smooth Lighting",
                "options.off.composed", "OFF", "options.clouds.fast", "Fast", "options.clouds.fancy", "Fancy",
                "chat.link.confirmTrusted", "Do you want to open this link or copy it to your clipboard?",
                "chat.link.open", "Open in Browser", "chat.copy", "Copy to Clipboard"};
        for (int i = 0; i < host.length; i += 2) t.put(host[i], host[i + 1]);
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            // Only class-path directories are searched: for a jar entry listFiles gives null and
            // it is skipped, whereas Minecraft reads lang files from every resource pack, jars
            // included. A file that fails to parse is skipped without notice.
            File[] spaces = new File(entry, "assets").listFiles(File::isDirectory);
            if (spaces == null) continue;
            for (File ns : spaces) {
                File file = new File(ns, "lang/en_us.json");
                if (!file.isFile()) continue;
                try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(in).getAsJsonObject().entrySet().forEach(e -> t.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception ignored) {
                }
            }
        }
        return t;
    }
}
