// Stand-in for Forge's SimpleChannel: indexed packet codecs and the packets sent through them.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    public record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    // target is null for a packet sent to the server.
    public record Outgoing(PacketDistributor.PacketTarget target, Object message) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Class<?>, MessageType<?>> types = new LinkedHashMap<>();
    private final List<Outgoing> outgoing = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (MessageType<?> t : types.values()) {
            if (t.index() == index) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        }
        if (types.putIfAbsent(type, new MessageType<>(index, type, encoder, decoder, handler)) != null) {
            throw new IllegalArgumentException("Message type registered twice: " + type.getName());
        }
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        outgoing.add(new Outgoing(target, message));
    }

    public <M> void sendToServer(M message) {
        outgoing.add(new Outgoing(null, message));
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version.get();
    }

    public boolean acceptsVersion(String remote, boolean onClient) {
        return (onClient ? clientAccepts : serverAccepts).test(remote);
    }

    public Map<Class<?>, MessageType<?>> getMessageTypes() {
        return types;
    }

    public List<Outgoing> getOutgoing() {
        return outgoing;
    }
}
