// Stand-in for Forge's NetworkEvent: the context a packet handler runs in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        // sender is the player who sent the packet when it is handled on the server, null on the client.
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        // Main-thread work: on the server it waits for the server's task queue (run during its next tick);
        // the client runs on this same thread, so there it runs at once.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable task = () -> {
                work.run();
                done.complete(null);
            };
            if (sender != null && sender.f_8924_ != null) sender.f_8924_.execute(task);
            else task.run();
            return done;
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
