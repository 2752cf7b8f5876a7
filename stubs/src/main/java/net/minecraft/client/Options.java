// Stand-in for Minecraft's Options: the client options, saved to options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final File file;

    public Options(File gameDirectory) {
        this.file = new File(gameDirectory, "options.txt");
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
        List<String> lines = List.of(
                "renderDistance:" + renderDistance.m_231551_(),
                "ao:" + ambientOcclusion.m_231551_(),
                "renderClouds:" + cloudStatus.m_231551_().name().toLowerCase());
        try {
            Files.createDirectories(file.toPath().toAbsolutePath().getParent());
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
