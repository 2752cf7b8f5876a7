package com.torratix.losthope.network;

import com.torratix.losthope.CommonEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server answer to REQUEST_LOCAL_TIME_SIGN: the two lines the sign shows.
 */
public record PersonalizedSignPacket(String lineOne, String lineTwo) {
    public static void encode(PersonalizedSignPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.lineOne);
        buf.m_130070_(packet.lineTwo);
    }

    public static PersonalizedSignPacket decode(FriendlyByteBuf buf) {
        return new PersonalizedSignPacket(buf.m_130277_(), buf.m_130277_());
    }

    // Runs on the server thread for the player who sent it.
    public static void handle(PersonalizedSignPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> CommonEvents.spawnPersonalizedGreetingSign(ctx.getSender(), packet.lineOne, packet.lineTwo));
        ctx.setPacketHandled(true);
    }
}
