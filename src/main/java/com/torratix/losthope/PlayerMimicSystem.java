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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Watches each player's isolation and, at random intervals, spawns a G3ry entity copying one
 * player beside another player who has been alone long enough.
 */
public final class PlayerMimicSystem {
    private static final long REQUIRED_ISOLATION_TICKS = 1200L;
    private static final double ISOLATION_RADIUS_SQR = 64.0 * 64.0;

    /**
     * Maps a player's UUID to the game tick they were first seen alone. Any company or ineligible
     * state removes the entry, so the clock restarts.
     */
    private static final Map<UUID, Long> isolatedSince = new HashMap<>();
    /**
     * Shared by every level, but tick only runs in the overworld.
     */
    private static long nextAttempt;

    private PlayerMimicSystem() {
    }

    /**
     * Skips the isolation and chance checks. With no other player online, the target copies
     * itself.
     */
    public static boolean trigger(ServerLevel level, ServerPlayer target) {
        if (PlayerHorrorData.endingChoice(target) == 1) return false;
        ServerPlayer copied = level.players().stream().filter(p -> p != target).findAny().orElse(target);
        return spawn(level, target, copied);
    }

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) return;
        List<ServerPlayer> players = level.players();
        long now = level.getGameTime();
        // A single player has nobody to copy, so all isolation clocks reset.
        if (players.size() < 2) {
            isolatedSince.clear();
            return;
        }
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : players) {
            online.add(player.getUUID());
            if (player.isCreative() || player.isSpectator() || !player.isAlive() || PlayerHorrorData.endingChoice(player) == 1) {
                isolatedSince.remove(player.getUUID());
                continue;
            }
            // Creative players count as company; only dead players and spectators don't.
            boolean other = players.stream().anyMatch(p -> p != player && p.isAlive() && !p.isSpectator() && p.distanceToSqr(player) <= ISOLATION_RADIUS_SQR);
            // putIfAbsent keeps the earliest tick, so time alone accumulates.
            if (other) isolatedSince.remove(player.getUUID());
            else isolatedSince.putIfAbsent(player.getUUID(), now);
        }
        // Drops entries for players no longer in this level.
        isolatedSince.keySet().removeIf(id -> !online.contains(id));
        if (now < nextAttempt) return;
        // Moved forward before the chance roll, so a failed roll still waits 1200–3599 ticks.
        nextAttempt = now + 1200L + level.random.nextInt(2400);
        // Passes about 12 in 100 rolls.
        if (level.random.nextInt(100) >= 12) return;
        List<ServerPlayer> eligibleTargets = players.stream()
                .filter(player -> !player.isCreative() && !player.isSpectator() && player.isAlive())
                .filter(player -> PlayerHorrorData.endingChoice(player) != 1)
                .filter(player -> {
                    Long since = isolatedSince.get(player.getUUID());
                    // Needs at least 1200 ticks alone without interruption.
                    return since != null && now - since >= REQUIRED_ISOLATION_TICKS;
                })
                .toList();
        if (eligibleTargets.isEmpty()) return;
        ServerPlayer target = eligibleTargets.get(level.random.nextInt(eligibleTargets.size()));
        // Unlike targets, copies may be creative or dead players.
        List<ServerPlayer> copyCandidates = players.stream().filter(player -> player != target && !player.isSpectator()).toList();
        if (copyCandidates.isEmpty()) return;
        ServerPlayer copied = copyCandidates.get(level.random.nextInt(copyCandidates.size()));
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // Between 7 and 12 blocks away. Rounding the offsets can shift the real distance slightly.
        int distance = 7 + level.random.nextInt(6);
        int x = target.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
        int z = target.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
        // The top surface ignoring leaves. The spot must have two air blocks and no fluid in or
        // under it, otherwise this attempt is dropped.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.getBlockState(pos).isAir()
                || !level.getBlockState(pos.above()).isAir()
                || !level.getFluidState(pos).isEmpty()
                || !level.getFluidState(pos.below()).isEmpty()) {
            return;
        }
        if (spawnAt(level, target, copied, x, y, z)) {
            // Restarts the target's clock, so another mimic needs a further 1200 ticks alone.
            isolatedSince.put(target.getUUID(), now);
        }
    }

    private static boolean spawn(ServerLevel level, ServerPlayer target, ServerPlayer copied) {
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        int distance = 7 + level.random.nextInt(6);
        int x = target.getBlockX() + (int) Math.round(Math.cos(angle) * distance);
        int z = target.getBlockZ() + (int) Math.round(Math.sin(angle) * distance);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos spawn = new BlockPos(x, y, z);
        if (!level.getBlockState(spawn).isAir() || !level.getBlockState(spawn.above()).isAir() || !level.getFluidState(spawn).isEmpty() || !level.getFluidState(spawn.below()).isEmpty()) {
            return false;
        }
        return spawnAt(level, target, copied, x, y, z);
    }

    private static boolean spawnAt(ServerLevel level, ServerPlayer target, ServerPlayer copied, int x, int y, int z) {
        // Creation can fail, which yields null.
        G3ryEntity mimic = (G3ryEntity) ((EntityType<?>) ModEntities.G3RY.get()).create(level);
        if (mimic == null) {
            return false;
        }
        // Yaw is the reverse of the target's current facing.
        mimic.moveTo(x + 0.5, y, z + 0.5, target.getYRot() + 180.0F, 0.0F);
        // Duration is 2400–4800 ticks.
        mimic.configurePlayerMimic(copied, target, 2400 + level.random.nextInt(2401));
        level.addFreshEntity(mimic);
        return true;
    }
}
