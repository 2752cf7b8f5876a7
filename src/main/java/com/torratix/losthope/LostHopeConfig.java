/*
 * Builds the common config spec once in a static initializer, grouping seven bounded double
 * settings under the blood_night, events and fog sections; each push is matched by a pop before
 * the next section begins, and build is called last to produce SPEC.
 */
package com.torratix.losthope;

import net.minecraftforge.common.ForgeConfigSpec;

public final class LostHopeConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue LATER_BLOOD_NIGHT_CHANCE;
    public static final ForgeConfigSpec.DoubleValue DOOR_CHANCE;
    public static final ForgeConfigSpec.DoubleValue PHANTOM_CHAT_CHANCE;
    public static final ForgeConfigSpec.DoubleValue RENDER_HIJACK_CHANCE;
    public static final ForgeConfigSpec.DoubleValue BUTTERFINGERS_CHANCE;
    public static final ForgeConfigSpec.DoubleValue FOG_START;
    public static final ForgeConfigSpec.DoubleValue FOG_END;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("blood_night");
        LATER_BLOOD_NIGHT_CHANCE = b.comment("0.001 = 0.1% per sunset after Day 0")
                .defineInRange("laterNightChance", 0.001, 0.0, 1.0);
        b.pop();
        b.push("events");
        // Each key name carries the period its chance applies to, such as per second or per 10
        // seconds, and the 0.0 to 1.0 range keeps every value a probability.
        DOOR_CHANCE = b.defineInRange("doorChancePerSecond", 0.015, 0.0, 1.0);
        PHANTOM_CHAT_CHANCE = b.defineInRange("phantomChatChancePer10Seconds", 0.0005, 0.0, 1.0);
        RENDER_HIJACK_CHANCE = b.defineInRange("renderHijackChancePer20Seconds", 0.0001, 0.0, 1.0);
        BUTTERFINGERS_CHANCE = b.defineInRange("butterfingersChancePer2Seconds", 0.0025, 0.0, 1.0);
        b.pop();
        b.push("fog");
        FOG_START = b.comment("Balanced retro fog start distance. Uses a new key so older test configs do not keep the extreme value.")
                .defineInRange("startBlocksSixteenChunks", 128.0, 0.0, 256.0);
        // The default end of 256.0 is twice the default start of 128.0; end may go up to 512.0
        // while start stops at 256.0, and end cannot drop below 1.0.
        FOG_END = b.comment("Maximum sixteen-chunk atmospheric fog end distance. The client dynamically shortens it when render distance is below 16.")
                .defineInRange("endBlocksSixteenChunks", 256.0, 1.0, 512.0);
        b.pop();
        SPEC = b.build();
    }

    private LostHopeConfig() {}
}
