// Stand-in for Forge's ModConfig: a config spec bound to a file name, loaded from the config folder.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);
    private final ForgeConfigSpec spec;
    private final String fileName;

    /**
     * Takes no type or mod container, unlike Forge's ModConfig constructor, so this class has no
     * getType or getModId.
     */
    public ModConfig(ForgeConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    /**
     * Forge reads and corrects config files through its config tracker and file handler rather
     * than a public load(Path) on ModConfig. Here a failed read only logs an error and loads every
     * value as if missing.
     */
    public void load(Path configDir) {
        Path file = configDir.resolve(fileName);
        boolean exists = Files.exists(file);
        try (CommentedFileConfig read = CommentedFileConfig.builder(file, TomlFormat.instance()).build();
             CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            if (exists) read.load();
            List<String> fixed = new ArrayList<>();
            for (ForgeConfigSpec.ConfigValue<?> value : spec.getValues()) {
                Object raw = read.get(value.getPath());
                boolean ok = value.load(raw);
                config.set(value.getPath(), ok ? raw : value.getDefault());
                if (!ok && exists) fixed.add(String.join(".", value.getPath()) + "=" + (raw == null ? "(missing)" : raw));
                List<String> lines = new ArrayList<>();
                if (value.getComment() != null) lines.addAll(List.of(value.getComment().split("\n")));
                if (value.rangeComment() != null) lines.add(value.rangeComment());
                if (!lines.isEmpty()) config.setComment(value.getPath(), " " + String.join("\n ", lines));
            }
            if (!fixed.isEmpty()) LOGGER.warn("Config {} had invalid values {}, set to their defaults", fileName, fixed);
            if (!exists || !fixed.isEmpty()) save(config, configDir);
        } catch (Exception e) {
            LOGGER.error("Config {} could not be read ({}), using defaults", fileName, e.toString());
            for (ForgeConfigSpec.ConfigValue<?> value : spec.getValues()) value.load(null);
        }
    }

    private void save(CommentedFileConfig config, Path configDir) {
        try {
            Files.createDirectories(configDir);
            config.save();
        } catch (Exception e) {
            LOGGER.error("Config {} could not be written: {}", fileName, e.toString());
        }
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
