/*
 * Sends blood-night weather state, an active flag, a strength and a blood-rain flag, to the
 * client, where handle hands all three to the client weather handler. encode writes and decode
 * reads the fields in the same order, boolean then float then boolean, so the two methods must
 * change together.
 */
package com.torratix.losthope.network;

import com.torratix.losthope.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record BloodNightPacket(boolean active, float strength, boolean bloodRain) {
    public static void encode(BloodNightPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active);
        buf.writeFloat(packet.strength);
        buf.writeBoolean(packet.bloodRain);
    }

    public static BloodNightPacket decode(FriendlyByteBuf buf) {
        return new BloodNightPacket(buf.readBoolean(), buf.readFloat(), buf.readBoolean());
    }

    public static void handle(BloodNightPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The work runs on the main thread, and only when running on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.bloodWeather(packet.active, packet.strength, packet.bloodRain)));
        ctx.get().setPacketHandled(true);
    }
}
