// Stand-in for Minecraft's Util: platform helpers.
package net.minecraft;

import java.util.Locale;

public class Util {
    public static OS m_137581_() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX,
        WINDOWS,
        OSX,
        UNKNOWN;

        /**
         * Only prints the URI, while Minecraft's version opens it.
         */
        public void m_137646_(String uri) { System.out.println("[uri] " + uri); }
    }
}
