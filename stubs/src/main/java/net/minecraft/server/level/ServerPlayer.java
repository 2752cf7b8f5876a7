// Stand-in for Minecraft's ServerPlayer: the server's side of a connected player; what reaches the player is printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private final List<String> shownSlots = new ArrayList<>();
    private int sleepTicks = -1;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        syncInventory(false);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    // Teleport, into another level when it differs (leaving the old one's entity list); it hits no wall.
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level != from) {
            if (from != null) from.removeEntity(this);
            setLevel(level);
            m_7678_(x, y, z, yRot, xRot);
            level.addDuringTeleport(this);
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
        f_19862_ = false;
        Main.say("teleport", this + " to " + level.m_46472_().m_135782_() + " " + where());
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        boolean moved = m_20185_() != x || m_20186_() != y || m_20189_() != z;
        super.m_6021_(x, y, z);
        if (moved) Main.say("teleport", this + " to " + m_9236_().m_46472_().m_135782_() + " " + where());
    }

    // Chat reaches the local client's chat box (which prints it) when this is that client's player.
    @Override
    public void m_213846_(Component message) {
        if (ServerGamePacketListenerImpl.reachesLocalClient(this) && Minecraft.m_91087_() != null) Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
        else Main.say("chat", message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) Main.say("actionbar", message.getString());
        else m_213846_(message);
    }

    // A sound only this player hears, where it stands.
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        Main.say("sound", String.format(Locale.ROOT, "play %s %s volume=%.2f pitch=%.2f (to %s)", sound, source.name().toLowerCase(Locale.ROOT), volume, pitch, m_36316_().getName()));
    }

    // A bed at night lays him down; he counts the ticks asleep until the level skips the night and wakes him.
    public void sleepIn(BlockPos bed) {
        sleepTicks = 0;
        Main.say("sleep", this + " sleeps in the bed at " + bed.m_123341_() + " " + bed.m_123342_() + " " + bed.m_123343_());
    }

    public void wake() {
        sleepTicks = -1;
        Main.say("sleep", this + " wakes up");
    }

    public boolean sleptEnough() { return sleepTicks >= 100; }

    @Override
    public boolean m_5803_() { return sleepTicks >= 0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (sleepTicks >= 0) sleepTicks++;
        syncInventory();
    }

    // Prints each inventory slot that changed since last time, as the server tells the client.
    public void syncInventory() { syncInventory(true); }

    private void syncInventory(boolean print) {
        Inventory inv = m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            String now = inv.m_8020_(i).toString();
            if (shownSlots.size() <= i) shownSlots.add(now);
            else if (!shownSlots.get(i).equals(now)) {
                shownSlots.set(i, now);
                if (print) Main.say("item", m_36316_().getName() + " slot " + i + ": " + now);
            }
        }
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        syncInventory(false);
    }
}
