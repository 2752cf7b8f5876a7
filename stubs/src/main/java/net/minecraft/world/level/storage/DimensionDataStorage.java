// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, kept in <dir>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> data = new LinkedHashMap<>();
    private final Path dir;

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    // The entry already in use, else the one on disk read by load, else a new one from create.
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData known = data.get(name);
        if (known != null) return (T) known;
        T value = null;
        Path file = dir.resolve(name + ".dat");
        if (Files.isRegularFile(file)) {
            try {
                value = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (IOException | RuntimeException e) {
                Main.error("Could not load saved data " + file + ": " + e);
            }
        }
        if (value == null) value = create.get();
        data.put(name, value);
        return value;
    }

    // Writes every entry marked dirty through its own save method.
    public void save() {
        for (Map.Entry<String, SavedData> e : data.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                NbtIo.writeCompressed(root, dir.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            } catch (IOException ex) {
                Main.error("Could not save saved data " + e.getKey() + ": " + ex);
            }
        }
    }
}
