/*
 * Spawns a G3ry mimic entity that copies one player near another. It can be spawned on demand
 * through trigger, or from the per-level tick once a player has been away from others long enough.
 * tick keeps isolatedSince, a static map from player id to the game time that player's isolation
 * began, and the static nextAttempt time; every call in the process shares both. Both paths pick a
 * point 7 to 12 blocks from the target, require four block and fluid checks to pass, and hand off
 * to spawnAt, which creates, places and configures the entity.
 */
package com.torratix.losthope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class PlayerMimicSystem {
    /**
     * A player becomes eligible after 1200 ticks of unbroken isolation; for example, a player
     * isolated since 5000 is eligible at 6200.
     */
    private static final long REQUIRED_ISOLATION_TICKS = 1200L;
    /**
     * The 64-block radius is kept squared because the company check compares it with m_20280_.
     */
    private static final double ISOLATION_RADIUS_SQR = 64.0 * 64.0;

    private static final Map<UUID, Long> isolatedSince = new HashMap<>();
    private static long nextAttempt;

    private PlayerMimicSystem() {
    }

    /**
     * Forced spawn that skips the level check, the isolation timer, the schedule and the chance
     * roll. It copies any other player, or the target itself when the target is alone, and returns
     * whether the entity was added.
     */
    public static boolean trigger(ServerLevel level, ServerPlayer target) {
        if (PlayerHorrorData.endingChoice(target) == 1) return false;
        ServerPlayer copied = level.m_6907_().stream().filter(p -> p != target).findAny().orElse(target);
        return spawn(level, target, copied);
    }

    public static void tick(ServerLevel level) {
        // Only the level equal to Level.f_46428_ proceeds, so the static state tracks that level
        // alone.
        if (level.m_46472_() != Level.f_46428_) return;
        List<ServerPlayer> players = level.m_6907_();
        long now = level.m_46467_();
        // With fewer than two players nobody can be isolated from company, so all timers are
        // dropped and any later isolation starts counting afresh.
        if (players.size() < 2) {
            isolatedSince.clear();
            return;
        }
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : players) {
            online.add(player.m_20148_());
            // Players failing these state checks, or whose ending choice is 1, lose their timer
            // and must wait a full 1200 ticks again.
            if (player.m_7500_() || player.m_5833_() || !player.m_6084_() || PlayerHorrorData.endingChoice(player) == 1) {
                isolatedSince.remove(player.m_20148_());
                continue;
            }
            boolean hasCompany = players.stream().anyMatch(p -> p != player && p.m_6084_() && !p.m_5833_() && p.m_20280_(player) <= ISOLATION_RADIUS_SQR);
            // putIfAbsent keeps the earliest start time, so the timer is not pushed forward on
            // each tick while the player stays alone.
            if (hasCompany) isolatedSince.remove(player.m_20148_());
            else isolatedSince.putIfAbsent(player.m_20148_(), now);
        }
        // Drops the timers of players who are no longer in this level's player list.
        isolatedSince.keySet().removeIf(id -> !online.contains(id));
        // An attempt booked more than the longest wait (3599 ticks) ahead was booked in a world with
        // a later game time, closed earlier in this process, so it is not waited out.
        if (now < nextAttempt && nextAttempt - now < 3600L) return;
        // The next attempt falls 1200 to 3599 ticks later. It is booked before the chance roll, so
        // a failed roll or a blocked spawn spot still uses up the slot.
        nextAttempt = now + 1200L + level.f_46441_.m_188503_(2400);
        // Only 12 of the 100 possible rolls continue, a 12% chance per attempt.
        if (level.f_46441_.m_188503_(100) >= 12) return;
        List<ServerPlayer> eligibleTargets = players.stream()
                .filter(player -> !player.m_7500_() && !player.m_5833_() && player.m_6084_())
                .filter(player -> PlayerHorrorData.endingChoice(player) != 1)
                .filter(player -> {
                    Long since = isolatedSince.get(player.m_20148_());
                    return since != null && now - since >= REQUIRED_ISOLATION_TICKS;
                })
                .toList();
        if (eligibleTargets.isEmpty()) return;
        ServerPlayer target = eligibleTargets.get(level.f_46441_.m_188503_(eligibleTargets.size()));
        // Excludes the target and players with m_5833_ true, so this list can be empty even when
        // two players are present.
        List<ServerPlayer> copyCandidates = players.stream().filter(player -> player != target && !player.m_5833_()).toList();
        if (copyCandidates.isEmpty()) return;
        ServerPlayer copied = copyCandidates.get(level.f_46441_.m_188503_(copyCandidates.size()));
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        int distance = 7 + level.f_46441_.m_188503_(6);
        // Polar offset with the angle in [0, 2π) and the distance from 7 to 12; for example,
        // distance 10 at angle 0 gives x+10, z+0.
        int x = target.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
        int z = target.m_146907_() + (int) Math.round(Math.sin(angle) * distance);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        // The spot and the block above must pass m_60795_, and the spot and the block below must
        // pass m_76178_; otherwise the attempt ends without a spawn.
        if (!level.m_8055_(pos).m_60795_()
                || !level.m_8055_(pos.m_7494_()).m_60795_()
                || !level.m_6425_(pos).m_76178_()
                || !level.m_6425_(pos.m_7495_()).m_76178_()) {
            return;
        }
        if (spawnAt(level, target, copied, x, y, z)) {
            // Resets the target's timer, so another mimic needs a further 1200 isolated ticks.
            isolatedSince.put(target.m_20148_(), now);
        }
    }

    /**
     * Uses the same placement as the tick path but checks nothing about the target's state, and
     * returns false when the spot fails the checks.
     */
    private static boolean spawn(ServerLevel level, ServerPlayer target, ServerPlayer copied) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        int distance = 7 + level.f_46441_.m_188503_(6);
        int x = target.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
        int z = target.m_146907_() + (int) Math.round(Math.sin(angle) * distance);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos spawn = new BlockPos(x, y, z);
        if (!level.m_8055_(spawn).m_60795_() || !level.m_8055_(spawn.m_7494_()).m_60795_() || !level.m_6425_(spawn).m_76178_() || !level.m_6425_(spawn.m_7495_()).m_76178_()) {
            return false;
        }
        return spawnAt(level, target, copied, x, y, z);
    }

    /**
     * Returns false when m_20615_ gives null. Otherwise it centres the mimic on the block, turns
     * its yaw 180° from the target's, passes a lifetime argument of 2400 to 4800 ticks, and adds
     * it with m_7967_.
     */
    private static boolean spawnAt(ServerLevel level, ServerPlayer target, ServerPlayer copied, int x, int y, int z) {
        G3ryEntity mimic = ModEntities.G3RY.get().m_20615_(level);
        if (mimic == null) {
            return false;
        }
        mimic.m_7678_(x + 0.5, y, z + 0.5, target.m_146908_() + 180.0F, 0.0F);
        mimic.configurePlayerMimic(copied, target, 2400 + level.f_46441_.m_188503_(2401));
        level.m_7967_(mimic);
        return true;
    }
}
