/*
 * Asks the client to run a named visual effect for a number of ticks, handing both values to the
 * client's timed-effect handler. encode and decode must keep the same field order.
 */
package com.torratix.losthope.network;

import com.torratix.losthope.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record TimedClientEffectPacket(Effect effect, int ticks) {
    public static void encode(TimedClientEffectPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.effect);
        // Negative durations are clamped before writing, so ticks of -20 arrive as 0 while the
        // sender's record still holds -20. The receiver never sees a negative count.
        buf.m_130130_(Math.max(0, packet.ticks));
    }

    public static TimedClientEffectPacket decode(FriendlyByteBuf buf) {
        return new TimedClientEffectPacket(buf.m_130066_(Effect.class), buf.m_130242_());
    }

    public static void handle(TimedClientEffectPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleTimedEffect(packet.effect, packet.ticks)));
        ctx.setPacketHandled(true);
    }

    public enum Effect {
        CHROMATIC,
        MIMIC_STARE
    }
}
