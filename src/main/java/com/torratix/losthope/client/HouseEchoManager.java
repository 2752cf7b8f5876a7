/*
 * Produces client-side echoes in HOUSE_BETWEEN_DOORS. tick() adds up the horizontal distance the
 * player moves, and every 1.55 units it schedules delayed copies of SoundEvents.f_12638_.
 * onRightClick does the same for a Blocks.f_50154_ block, with one of two sounds. Both go through
 * scheduleRoomReflections, which fills one static QUEUE. tick() must keep being called, because it
 * is the only place queued entries are played and removed. Losing the level or player, or leaving
 * the dimension, clears the queue and the walking state.
 */
package com.torratix.losthope.client;

import com.torratix.losthope.LostHopeDimensions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class HouseEchoManager {
    private record Reflection(long at, SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    /**
     * Pending reflections in the order they were added. Each one waits until the level's
     * m_46467_() value reaches its at time.
     */
    private static final List<Reflection> QUEUE = new ArrayList<>();
    private static double lastX;
    private static double lastZ;
    /**
     * Horizontal distance gathered since the last scheduled step. It is reset to 0 when a step
     * fires and when the player is outside the dimension.
     */
    private static float walked;
    /**
     * While false, lastX and lastZ are stale. The next tick seeds them from the player first, so
     * the first step measured is zero instead of a jump from old coordinates.
     */
    private static boolean positioned;

    public static void tick(Minecraft client) {
        if (client.f_91073_ == null || client.f_91074_ == null || client.f_91073_.m_46472_() != LostHopeDimensions.HOUSE_BETWEEN_DOORS) {
            QUEUE.clear();
            walked = 0.0F;
            positioned = false;
            return;
        }
        if (!positioned) {
            lastX = client.f_91074_.m_20185_();
            lastZ = client.f_91074_.m_20189_();
            positioned = true;
        }
        // lastX and lastZ move forward on every tick, even when the step is not counted. A pause
        // in counting therefore never adds a large jump later.
        double dx = client.f_91074_.m_20185_() - lastX;
        double dz = client.f_91074_.m_20189_() - lastZ;
        lastX = client.f_91074_.m_20185_();
        lastZ = client.f_91074_.m_20189_();
        // Distance counts only while m_20096_() is true and m_6047_() is false.
        if (client.f_91074_.m_20096_() && !client.f_91074_.m_6047_()) {
            walked += (float) Math.sqrt(dx * dx + dz * dz);
        }
        // Example: steps of 0.3 per tick give 1.5 after five ticks and 1.8 after six. The sixth
        // tick fires, and walked goes back to 0, which drops the 0.25 overshoot.
        if (walked >= 1.55F) {
            walked = 0.0F;
            scheduleRoomReflections(client, SoundEvents.f_12638_, SoundSource.PLAYERS, client.f_91074_.m_20183_(), 0.22F, 0.98F);
        }

        long now = client.f_91073_.m_46467_();
        Iterator<Reflection> iterator = QUEUE.iterator();
        // Entries not yet due stay where they are. A due entry is played at its own offset
        // position and removed through the iterator, which avoids ConcurrentModificationException.
        while (iterator.hasNext()) {
            Reflection reflection = iterator.next();
            if (reflection.at() > now) {
                continue;
            }
            client.f_91073_.m_7785_(reflection.x(), reflection.y(), reflection.z(), reflection.sound(), reflection.source(), reflection.volume(), reflection.pitch(), false);
            iterator.remove();
        }
    }

    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Does nothing unless f_46443_ is true on the event's level and that level is
        // HOUSE_BETWEEN_DOORS.
        if (!event.getLevel().f_46443_ || event.getLevel().m_46472_() != LostHopeDimensions.HOUSE_BETWEEN_DOORS) {
            return;
        }
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50154_)) {
            return;
        }
        // f_61446_ of the clicked block's current state picks the sound: true gives f_12626_,
        // false gives f_12627_.
        boolean open = event.getLevel().m_8055_(event.getPos()).m_61143_(BlockStateProperties.f_61446_);
        scheduleRoomReflections(Minecraft.m_91087_(), open ? SoundEvents.f_12626_ : SoundEvents.f_12627_,
                SoundSource.BLOCKS, event.getPos(), 0.42F, 1.0F);
    }

    /**
     * Queues five copies around the block centre, 2, 4, 7, 11 and 16 time units after now, all at
     * the same y. Volume falls and pitch drops slightly with each copy. Example: volume 0.22 gives
     * about 0.136, 0.097, 0.064, 0.037 and 0.020, with pitch factors 0.995 down to 0.95.
     */
    private static void scheduleRoomReflections(Minecraft client, SoundEvent sound, SoundSource source, BlockPos pos, float volume, float pitch) {
        // With no level there is no clock to schedule against, so nothing is queued.
        if (client.f_91073_ == null) {
            return;
        }
        long now = client.f_91073_.m_46467_();
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        QUEUE.add(new Reflection(now + 2L, sound, source, x + 1.8D, y, z, volume * 0.62F, pitch * 0.995F));
        QUEUE.add(new Reflection(now + 4L, sound, source, x - 2.4D, y, z + 1.3D, volume * 0.44F, pitch * 0.985F));
        QUEUE.add(new Reflection(now + 7L, sound, source, x + 1.0D, y, z - 3.0D, volume * 0.29F, pitch * 0.975F));
        QUEUE.add(new Reflection(now + 11L, sound, source, x - 3.4D, y, z - 1.8D, volume * 0.17F, pitch * 0.965F));
        QUEUE.add(new Reflection(now + 16L, sound, source, x + 2.6D, y, z + 3.1D, volume * 0.09F, pitch * 0.95F));
    }

    private HouseEchoManager() {
    }
}
