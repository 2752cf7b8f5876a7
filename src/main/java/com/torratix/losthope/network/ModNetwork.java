/*
 * Creates the mod's single network channel and registers every packet type it carries. register
 * must run once, before any of these packets is sent.
 */
package com.torratix.losthope.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both acceptance checks demand an exact match with this string, so peers holding different
     * values refuse the channel.
     */
    private static final String VERSION = "8";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("lost_hope", "main"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals);

    /**
     * Counts discriminators: the calls in register take 0 to 4 in order, from HorrorPacket at 0 to
     * PersonalizedSignPacket at 4. The order must therefore be the same on both sides.
     */
    private static int id;

    public static void register() {
        CHANNEL.registerMessage(id++, HorrorPacket.class, HorrorPacket::encode, HorrorPacket::decode, HorrorPacket::handle);
        CHANNEL.registerMessage(id++, BloodNightPacket.class, BloodNightPacket::encode, BloodNightPacket::decode, BloodNightPacket::handle);
        CHANNEL.registerMessage(id++, TimedClientEffectPacket.class, TimedClientEffectPacket::encode, TimedClientEffectPacket::decode, TimedClientEffectPacket::handle);
        CHANNEL.registerMessage(id++, OpenTriggerMenuPacket.class, OpenTriggerMenuPacket::encode, OpenTriggerMenuPacket::decode, OpenTriggerMenuPacket::handle);
        CHANNEL.registerMessage(id++, PersonalizedSignPacket.class, PersonalizedSignPacket::encode, PersonalizedSignPacket::decode, PersonalizedSignPacket::handle);
    }

    private ModNetwork() {
    }
}
