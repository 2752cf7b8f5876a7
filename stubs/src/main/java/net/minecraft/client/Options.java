// Stand-in for Minecraft's Options: the client options, read from and saved to options.txt as key:value lines.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12,
            s -> Math.max(2, Math.min(32, Integer.parseInt(s))));
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>("ao", true, Options::bool);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("renderClouds", CloudStatus.FANCY,
            s -> CloudStatus.valueOf(s.replace("\"", "").toUpperCase()));
    /**
     * Only these three options exist here, so saving rewrites options.txt with just these keys;
     * the game's Options reads and writes many more.
     */
    private final List<OptionInstance<?>> all = List.of(renderDistance, ambientOcclusion, cloudStatus);
    private final File file;

    public Options(File gameDirectory) {
        this.file = new File(gameDirectory, "options.txt");
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                for (OptionInstance<?> option : all) {
                    if (option.key().equals(line.substring(0, colon).trim())) option.load(line.substring(colon + 1));
                }
            }
        } catch (IOException e) {
            Main.error("Could not read " + file + ": " + e.getMessage());
        }
    }

    private static Boolean bool(String s) {
        if (!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException(s);
        return Boolean.parseBoolean(s);
    }

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public OptionInstance<Boolean> m_232070_() {
        return ambientOcclusion;
    }

    public OptionInstance<CloudStatus> m_232050_() {
        return cloudStatus;
    }

    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        for (OptionInstance<?> option : all) lines.add(option.key() + ":" + option.text());
        try {
            Files.createDirectories(file.toPath().toAbsolutePath().getParent());
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
            // The save is announced on the console, unlike in the game.
            Main.say("options", "Saved " + String.join(", ", lines) + " to options.txt");
        } catch (IOException e) {
            Main.error("Could not save " + file + ": " + e.getMessage());
        }
    }
}
