// Stand-in for Minecraft's StructureTemplateManager: templates by id, read from data/<ns>/structures/<id>.nbt.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    // The template read from the classpath the first time; an id without a file gets an empty one.
    public StructureTemplate m_230359_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::read);
    }

    private static StructureTemplate read(ResourceLocation id) {
        String s = id.toString();
        String path = "data/" + s.substring(0, s.indexOf(':')) + "/structures/" + id.m_135815_() + ".nbt";
        StructureTemplate template = new StructureTemplate();
        template.id = id;
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) template.load(NbtIo.readCompressed(in));
        } catch (IOException | RuntimeException e) {
            Main.error("Could not read structure " + id + ": " + e);
        }
        return template;
    }
}
