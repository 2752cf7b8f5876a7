package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.PersonalizedSignPacket;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class PacketTest {
    @Test
    void horrorPacketRoundTripsEveryType() {
        for (HorrorPacket.Type type : HorrorPacket.Type.values()) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            HorrorPacket.encode(new HorrorPacket(type), buf);
            assertEquals(type, HorrorPacket.decode(buf).type());
            assertEquals(0, buf.readableBytes());
        }
    }

    @Test
    void signPacketRoundTripsTwoLines() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PersonalizedSignPacket.encode(new PersonalizedSignPacket("It is 03:14", "Schöne Grüße ✝"), buf);
        assertEquals(new PersonalizedSignPacket("It is 03:14", "Schöne Grüße ✝"), PersonalizedSignPacket.decode(buf));
    }
}
