// Stand-in for Minecraft's client Main: the console that plays singleplayer from lines on standard input.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.nio.file.Paths;

public class Main {
    public static void say(String tag, String text) {
        System.out.println("[" + tag + "] " + text);
    }

    public static void error(String text) {
        say("error", text);
    }

    public static void main(String[] args) {
        Path gameDir = Paths.get(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
    }
}
