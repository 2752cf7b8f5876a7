// Stand-in for Forge's SimpleChannel: indexed message codecs; a sent message is encoded, decoded and handled on the other side.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.lang.reflect.RecordComponent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, MessageType<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, MessageType<?>> byIndex = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        // Client and server of this process carry the same version: the handshake is both sides accepting it.
        String own = version.get();
        // Forge compares versions with the remote side during the connection handshake and refuses
        // the connection. This stub tests only its own version, once, at creation, and throws.
        if (!clientAccepts.test(own) || !serverAccepts.test(own)) {
            throw new IllegalStateException("Channel " + name + " does not accept its own version " + own);
        }
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        MessageType<M> entry = new MessageType<>(index, type, encoder, decoder, handler);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byType.containsKey(type)) throw new IllegalArgumentException("Message type registered twice: " + type.getName());
        byIndex.put(index, entry);
        byType.put(type, entry);
    }

    // Server to client: each target player's client (the local one) receives it.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.getPlayers()) {
            FriendlyByteBuf buf = encode(message);
            ServerGamePacketListenerImpl.toClient(player, () -> receive(buf, null));
        }
    }

    // Client to server: handled on the server with the local player's server entity as sender.
    public <M> void sendToServer(M message) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null) throw new IllegalStateException("No server to send " + message.getClass().getSimpleName() + " to");
        Minecraft mc = Minecraft.m_91087_();
        UUID id = mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
        ServerPlayer sender = server.m_6846_().m_11259_(id);
        // Falling back to the first online player happens only in this stub; in Forge the sender
        // is always the player whose connection carried the packet.
        if (sender == null && !server.m_6846_().m_11314_().isEmpty()) sender = server.m_6846_().m_11314_().get(0);
        if (sender == null) throw new IllegalStateException("No player on the server to send " + message.getClass().getSimpleName());
        receive(encode(message), sender);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        MessageType<M> type = (MessageType<M>) byType.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(type.index());
        type.encoder().accept(message, buf);
        return buf;
    }

    // The other side reads the index, decodes and handles; sender is null on the client.
    @SuppressWarnings("unchecked")
    private void receive(FriendlyByteBuf buf, ServerPlayer sender) {
        // An unregistered index makes received null and fails on the next line here; Forge logs an
        // invalid discriminator and drops the packet.
        MessageType<Object> received = (MessageType<Object>) byIndex.get(buf.m_130242_());
        Object decoded = received.decoder().apply(buf);
        if (buf.readableBytes() > 0) Main.error("Packet " + received.type().getSimpleName() + " left " + buf.readableBytes() + " bytes unread");
        Main.say("packet", describe(decoded));
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the calling thread, where Forge calls it on the network
        // thread.
        received.handler().accept(decoded, () -> context);
    }

    private static String describe(Object message) {
        StringBuilder sb = new StringBuilder(message.getClass().getSimpleName());
        RecordComponent[] parts = message.getClass().getRecordComponents();
        if (parts == null) return sb.append(' ').append(message).toString();
        for (RecordComponent part : parts) {
            try {
                part.getAccessor().setAccessible(true);
                sb.append(' ').append(part.getName()).append('=').append(part.getAccessor().invoke(message));
            } catch (ReflectiveOperationException e) {
                sb.append(' ').append(part.getName()).append("=?");
            }
        }
        return sb.toString();
    }
}
