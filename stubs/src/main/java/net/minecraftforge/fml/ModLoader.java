// Stand-in for Forge's ModLoader: finds, constructs and loads the mod as Forge does at start.
package net.minecraftforge.fml;

import java.nio.file.Path;

public class ModLoader {
    public static void load(Path gameDir) {
    }
}
