/*
 * Keeps the player's local warning and personalization choices. load reads them once from a
 * properties file, and finishWarning records a new answer and saves it. The getters combine these
 * choices with a consent flag that exists only in memory. beginWorldSession and endWorldSession
 * clear that flag, so localPersonalizationEnabled stays false until finishWarning runs again in
 * the session.
 */
package com.torratix.losthope.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class ClientConsentSettings {
    /**
     * Raising this number makes every stored acknowledgment older than it, so load resets
     * warningSeen and the warning shows again.
     */
    private static final int CURRENT_WARNING_VERSION = 13;
    private static boolean loaded;
    private static boolean warningSeen;
    private static boolean localPersonalizationEnabled;
    private static int warningVersion;
    private static boolean worldConsentGranted;

    private static Path file() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve("losthope-client.properties");
    }

    public static synchronized void load() {
        // The loaded flag turns later calls into no-ops, including after finishWarning, so values
        // set in memory are not replaced by the file.
        if (loaded) return;
        loaded = true;
        Properties properties = new Properties();
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (InputStream input = Files.newInputStream(path)) {
                // A missing or unreadable file leaves properties empty, so each value below takes
                // its default.
                properties.load(input);
            } catch (IOException ignored) {
            }
        }
        warningSeen = Boolean.parseBoolean(properties.getProperty("warningSeen", "false"));
        localPersonalizationEnabled = Boolean.parseBoolean(properties.getProperty("localPersonalizationEnabled", "false"));
        try {
            warningVersion = Integer.parseInt(properties.getProperty("warningVersion", "0"));
        } catch (NumberFormatException ignored) {
            warningVersion = 0;
        }
        // For example, a stored warningVersion of 12, or an unparsable one read as 0, clears
        // warningSeen even if the file says true.
        if (warningVersion < CURRENT_WARNING_VERSION) warningSeen = false;
    }

    // Consent is asked again for every world session
    public static boolean worldConsentGranted() {
        load();
        return worldConsentGranted;
    }

    public static synchronized void beginWorldSession() {
        load();
        worldConsentGranted = false;
    }

    public static synchronized void endWorldSession() {
        worldConsentGranted = false;
    }

    public static boolean localPersonalizationEnabled() {
        load();
        // Both the session consent and the saved setting must be true; right after
        // beginWorldSession this is always false.
        return worldConsentGranted && localPersonalizationEnabled;
    }

    public static boolean safeMode() {
        return !localPersonalizationEnabled();
    }

    public static synchronized void finishWarning(boolean disableLocalPersonalization) {
        loaded = true;
        warningSeen = true;
        worldConsentGranted = true;
        warningVersion = CURRENT_WARNING_VERSION;
        localPersonalizationEnabled = !disableLocalPersonalization;
        save();
    }

    /**
     * worldConsentGranted is not written, so it starts false on every load; IO errors are dropped,
     * which leaves the new values only in memory.
     */
    private static void save() {
        Properties properties = new Properties();
        properties.setProperty("warningSeen", Boolean.toString(warningSeen));
        properties.setProperty("warningVersion", Integer.toString(warningVersion));
        properties.setProperty("localPersonalizationEnabled", Boolean.toString(localPersonalizationEnabled));
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Lost Hope local personalization settings");
            }
        } catch (IOException ignored) {
        }
    }

    private ClientConsentSettings() {
    }
}
