// Stand-in for Minecraft's LocalPlayer: the client's player, kept in step with its server entity both ways.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class LocalPlayer extends Player {
    public ClientPacketListener f_108617_;
    public Input f_108618_ = new Input();
    /**
     * Unlike Minecraft, whose client player reaches the server only through packets on its
     * connection, this stub holds the server player itself and copies position, rotation and
     * motion to and from it directly.
     */
    private final ServerPlayer server;
    private double sentX, sentY, sentZ;
    private float sentYaw, sentPitch, sentHead;

    public LocalPlayer(ClientLevel level, ServerPlayer server, ClientPacketListener connection) {
        super(level, server.m_36316_());
        this.f_108617_ = connection;
        this.server = server;
        pull(true);
    }

    public ServerPlayer serverPlayer() {
        return server;
    }

    @Override
    public UUID m_20148_() {
        return server == null ? super.m_20148_() : server.m_20148_();
    }

    @Override
    public int getId() {
        return server == null ? super.getId() : server.getId();
    }

    @Override
    public boolean m_6047_() {
        return server != null && server.m_6047_();
    }

    @Override
    public float m_21223_() {
        return server == null ? super.m_21223_() : server.m_21223_();
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                new SimpleSoundInstance(sound, SoundSource.PLAYERS, volume, pitch, m_20185_(), m_20186_(), m_20189_()));
    }

    // What the server changed since the last exchange (teleports, a new level) reaches the client.
    public void pull(boolean all) {
        if (all || server.m_20185_() != sentX || server.m_20186_() != sentY || server.m_20189_() != sentZ) {
            m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        }
        if (all || server.m_146908_() != sentYaw || server.m_146909_() != sentPitch || server.f_20885_ != sentHead) {
            m_146922_(server.m_146908_());
            m_146926_(server.m_146909_());
            f_20885_ = server.f_20885_;
            f_20886_ = server.f_20886_;
        }
        m_6853_(server.m_20096_() || standsOnBlock());
        m_20256_(server.m_20184_());
        remember();
    }

    // What the client changed (where it looks, where it moved) is sent to the server, as movement packets do.
    public void push() {
        if (m_20185_() != sentX || m_20186_() != sentY || m_20189_() != sentZ) server.m_6034_(m_20185_(), m_20186_(), m_20189_());
        if (m_146908_() != sentYaw || m_146909_() != sentPitch || f_20885_ != sentHead) {
            server.m_146922_(m_146908_());
            server.m_146926_(m_146909_());
            server.f_20885_ = f_20885_;
            server.f_20886_ = f_20886_;
        }
        remember();
    }

    // The client finds its player on the ground when its feet rest on the top of a block's collision box.
    private boolean standsOnBlock() {
        if (m_9236_() == null) return false;
        BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 1.0E-3, m_20189_());
        for (AABB box : m_9236_().m_8055_(below).m_60812_(m_9236_(), below).boxes()) {
            if (Math.abs(below.m_123342_() + box.f_82292_ - m_20186_()) < 1.0E-3) return true;
        }
        return false;
    }

    public void setClientLevel(ClientLevel level) {
        setLevel(level);
    }

    private void remember() {
        sentX = m_20185_();
        sentY = m_20186_();
        sentZ = m_20189_();
        sentYaw = m_146908_();
        sentPitch = m_146909_();
        sentHead = f_20885_;
    }
}
