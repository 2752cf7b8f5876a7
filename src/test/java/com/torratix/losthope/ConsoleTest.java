package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

// Runs the console in its own JVM (a second Forge load cannot share this one) and reads what it prints.
class ConsoleTest {
    @Test
    void scriptPrintsStatusAndErrorsAndGoesOn() throws Exception {
        Path dir = Files.createTempDirectory("losthope-console");
        Path out = dir.resolve("out.txt");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", dir.resolve("game").toString())
                .redirectErrorStream(true).redirectOutput(out.toFile()).start();
        process.getOutputStream().write(":join\n:bogus\n/losthope debug status\n/losthope nonsense\n:tick 200\n:status\n:quit\n"
                .getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "console did not end");
        String text = Files.readString(out);
        assertEquals(0, process.exitValue(), text);
        assertTrue(text.contains("Lost Hope debug | dimension=minecraft:overworld"), text);
        assertTrue(text.lines().anyMatch(l -> l.startsWith("[error]") && l.contains(":bogus")), text);
        assertTrue(text.lines().anyMatch(l -> l.startsWith("[error]") && l.contains("nonsense")), text);
        assertTrue(text.lines().anyMatch(l -> l.startsWith("[status] Player in minecraft:overworld")), text);
        assertFalse(text.contains("Exception"), text);
    }
}
