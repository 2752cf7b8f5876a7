/*
 * Asks one client to open the trigger menu; with no fields, encode writes nothing and decode only
 * builds a new instance.
 */
package com.torratix.losthope.network;

import com.torratix.losthope.client.LostHopeTriggerScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent to one player for a bare trigger command; it carries no fields.
 */
public record OpenTriggerMenuPacket() {
    public static void encode(OpenTriggerMenuPacket packet, FriendlyByteBuf buf) {
    }

    public static OpenTriggerMenuPacket decode(FriendlyByteBuf buf) {
        return new OpenTriggerMenuPacket();
    }

    public static void handle(OpenTriggerMenuPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // The nested lambda keeps the screen class unloaded unless this runs on the physical
        // client.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LostHopeTriggerScreen.open()));
        ctx.setPacketHandled(true);
    }
}
