/*
 * Tells the client to play one of a fixed set of scripted horror effects, chosen by a single Type
 * constant. decode passes Type.class so it reads back a constant of the same enum that encode
 * wrote. handle then queues the client-side reaction for that constant.
 */
package com.torratix.losthope.network;

import com.torratix.losthope.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record HorrorPacket(Type type) {
    public static void encode(HorrorPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.type);
    }

    public static HorrorPacket decode(FriendlyByteBuf buf) {
        return new HorrorPacket(buf.m_130066_(Type.class));
    }

    public static void handle(HorrorPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // enqueueWork defers the call to the main thread, and unsafeRunWhenOn skips it off the
        // client dist, so a dedicated server never loads the client handler class.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handle(packet.type)));
        ctx.setPacketHandled(true);
    }

    /**
     * Sender and receiver must hold the same constants for a decoded value to match the one sent.
     */
    public enum Type {
        FREEZE_THEN_PHANTOM_JOIN,
        FREEZE_THEN_RENDER_DISTANCE,
        FREEZE_THEN_RENDER_DISTANCE_FIRST,
        START_CHROMATIC_ABERRATION,
        REQUEST_LOCAL_TIME_SIGN,
        G3RY_GLITCH,
        SKY_G3RY_GLITCH,
        BLACK_FLOWER_FADE,
        WHITE_FLOWER_FADE,
        CHASE_STEP_FAR,
        CHASE_STEP_MID,
        CHASE_STEP_NEAR,
        START_CORRUPTED_CHASE,
        STOP_CORRUPTED_CHASE,
        START_VOID_CAPTURE,
        START_SILENCE,
        START_GRAVE_RITUAL,
        START_ENDING_WHITE_FADE,
        START_ENDING_BLACK_FADE,
        DIALOGUE_HELLO_CARL,
        DIALOGUE_FAULT,
        DIALOGUE_OFFLINE,
        DIALOGUE_SORRY,
        DIALOGUE_DIDNT_MEAN_TO,
        OPEN_FIVE_MINUTES_CASSETTE
    }
}
