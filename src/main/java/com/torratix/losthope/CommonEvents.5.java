package com.torratix.losthope;
import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player event state lives in static maps keyed by player UUID, shared by every level. The
 * Long maps hold absolute deadlines on the level clock that debugStatus reads; a missing entry
 * reads as 0, which counts as already expired.
 */
public final class CommonEvents {
    private static final Map<UUID, Long> JOIN_STARE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FLOATING_TREE_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FLOATING_BLOCK_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> RUINED_CHUNK_COOLDOWN = new HashMap<>();
    /**
     * The key joins the dimension id with the packed position, so equal positions in different
     * dimensions do not collide.
     */
    private static final Map<String, TorchFlicker> TORCH_FLICKERS = new HashMap<>();
    /**
     * Maps a player's UUID to the UUID of the entity spawned behind them, so each player has at
     * most one reveal.
     */
    private static final Map<UUID, UUID> PARANORMAL_REVEALS = new HashMap<>();
    /**
     * Counts consecutive ticks the reveal entity has been seen; a tick without sight resets it to
     * 0.
     */
    private static final Map<UUID, Integer> PARANORMAL_VISIBLE_TICKS = new HashMap<>();

    private record TorchFlicker(ServerLevel level, BlockPos pos, BlockState state, long restoreAt) {}

    /**
     * The slot scan runs first; the equipped check only decides the result when no slot matched.
     */
    private static boolean hasCollectorsMark(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(ModBlocks.COLLECTORS_MARK.get())) {
                return true;
            }
        }
        return hasCollectorsMarkEquipped(player);
    }

    private static boolean hasCollectorsMarkEquipped(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModBlocks.COLLECTORS_MARK.get())
                || player.m_21206_().m_150930_(ModBlocks.COLLECTORS_MARK.get());
    }

    /**
     * True sends the first line and spawns an entity behind the player. False sends the other line
     * and plays a sound whose pitch varies randomly above 0.65.
     */
    private static void triggerParanormalChat(ServerLevel level, ServerPlayer player, boolean behindYou) {
        if (behindYou) {
            player.m_213846_(Component.m_237113_("<> Behind You :)").m_130940_(ChatFormatting.WHITE));
            spawnParanormalBehindYou(level, player);
        } else {
            player.m_213846_(Component.m_237113_("<C4rl> em_eerf").m_130940_(ChatFormatting.WHITE));
            player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.3F, 0.65F + level.f_46441_.m_188501_() * 0.2F);
        }
    }

    private static void spawnParanormalBehindYou(ServerLevel level, ServerPlayer player) {
        // The previous reveal entity is discarded and its counter cleared before spawning, so a
        // new reveal never leaves an old one behind or inherits its tick count.
        UUID oldId = PARANORMAL_REVEALS.remove(player.m_20148_());
        if (oldId != null) {
            Entity old = level.m_8791_(oldId);
            if (old != null) {
                old.m_146870_();
            }
        }
        PARANORMAL_VISIBLE_TICKS.remove(player.m_20148_());

        // Y is zeroed so the spawn point does not depend on pitch. Looking almost straight up or
        // down leaves a near-zero vector, so +Z is used before normalising.
        Vec3 horizontalLook = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (horizontalLook.m_82556_() < 0.001) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalLook = horizontalLook.m_82541_();
        Vec3 behind = player.m_20182_().m_82546_(horizontalLook.m_82490_(3.2));
        int x = Mth.m_14107_(behind.f_82479_);
        int z = Mth.m_14107_(behind.f_82481_);
        // The surface height is used only within 4 blocks of the player's own Y. Otherwise, for
        // example behind a cliff, the player's Y is kept.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (Math.abs(y - player.m_146904_()) > 4) {
            y = player.m_146904_();
        }

        G3ryEntity g3ry = ModEntities.G3RY.get().m_20615_(level);
        // If creation fails nothing is spawned or recorded, and the earlier reveal is already
        // gone.
        if (g3ry == null) {
            return;
        }
        g3ry.setVariant(0);
        g3ry.m_21557_(true);
        // The +0.5 offsets centre the entity in its block column.
        g3ry.m_7678_(x + 0.5, y, z + 0.5, player.m_146908_(), 0.0F);
        level.m_7967_(g3ry);

        PARANORMAL_REVEALS.put(player.m_20148_(), g3ry.m_20148_());
    }

    private static void tickParanormalReveals(ServerLevel level) {
        // Entries are removed through the iterator, since removing from the map during the loop
        // would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, UUID>> iterator = PARANORMAL_REVEALS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> entry = iterator.next();
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            Entity entity = level.m_8791_(entry.getValue());
            // An entry is dropped, not skipped, when its player is offline or not in this level,
            // or when its entity is missing or no longer alive.
            if (player == null || entity == null || player.m_9236_() != level || !entity.m_6084_()) {
                PARANORMAL_VISIBLE_TICKS.remove(entry.getKey());
                iterator.remove();
                continue;
            }
            boolean visible = isCreationEntityVisible(player, entity);
            int ticks = visible ? PARANORMAL_VISIBLE_TICKS.getOrDefault(entry.getKey(), 0) + 1 : 0;
            PARANORMAL_VISIBLE_TICKS.put(entry.getKey(), ticks);
            // Two consecutive visible ticks make the entity vanish with a sound. A single glimpse
            // never does, because any unseen tick resets the count.
            if (ticks >= 2) {
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.8F, 0.58F + level.f_46441_.m_188501_() * 0.16F);
                entity.m_146870_();
                PARANORMAL_VISIBLE_TICKS.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Bits 0 to 2 of mask mark which of the three events already ran. Without repeat, only
     * unmarked events are eligible and the chosen bit is saved. For example, mask 0b101 allows
     * only event 1 and becomes 0b111, after which this returns early. With repeat, any event may
     * run and the mask is left as it is.
     */
    private static void triggerImpossibleEvent(ServerLevel level, ServerPlayer player, int mask, boolean repeat) {
        List<Integer> choices = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (repeat || (mask & (1 << i)) == 0) {
                choices.add(i);
            }
        }
        if (choices.isEmpty()) {
            return;
        }
        int chosen = choices.get(level.f_46441_.m_188503_(choices.size()));
        if (!repeat) {
            PlayerHorrorData.setImpossibleEventMask(player, mask | (1 << chosen));
        }
        switch (chosen) {
            case 0 -> phantomFootsteps(level, player);
            case 1 -> flickerNearbyTorch(level, player);
            case 2 -> falseContainerSound(level, player);
        }
    }

    private static void phantomFootsteps(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        // The offset scales with the X and Z of the look vector, so the sound lands closest to the
        // player when they look steeply up or down.
        Vec3 behind = player.m_20182_().m_82492_(look.f_82479_ * 3.5, 0.0, look.f_82481_ * 3.5);
        BlockPos pos = BlockPos.m_274446_(behind);
        level.m_5594_(null, pos, SoundEvents.f_12450_, SoundSource.AMBIENT, 0.75F, 0.78F);
        // A second, quieter and lower sound one block over reads as another step.
        level.m_5594_(null, pos.m_7918_(1, 0, 0), SoundEvents.f_12450_, SoundSource.AMBIENT, 0.55F, 0.72F);
    }

    private static void flickerNearbyTorch(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        // The box spans 17 x 10 x 17 positions, and only the four listed block types qualify.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -4, -8), center.m_7918_(8, 5, 8))) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(Blocks.f_50081_) && !state.m_60713_(Blocks.f_50082_) && !state.m_60713_(Blocks.f_50139_) && !state.m_60713_(Blocks.f_50140_)) {
                continue;
            }
            String key = level.m_46472_().m_135782_() + ":" + pos.m_121878_();
            // A position already recorded is skipped, so its saved original state is never
            // overwritten.
            if (TORCH_FLICKERS.containsKey(key)) {
                continue;
            }
            // The original state is restored by restoreAt, 50 ticks (2.5 seconds) later.
            TORCH_FLICKERS.put(key, new TorchFlicker(level, pos.m_7949_(), state, level.m_46467_() + 50));
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.25F, 0.6F);
            // Only the first match in the box is changed.
            return;
        }
        // With nothing to flicker the event falls back to footsteps, so it always produces
        // something.
        phantomFootsteps(level, player);
    }

    private static void falseContainerSound(ServerLevel level, ServerPlayer player) {
        Vec3 right = player.m_20154_().m_82537_(new Vec3(0.0, 1.0, 0.0));
        // The product with the up vector degenerates when looking straight up or down, hence the
        // +X fallback.
        if (right.m_82556_() < 0.001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        Vec3 side = player.m_20182_().m_82549_(right.m_82541_().m_82490_(5.0));
        BlockPos pos = BlockPos.m_274446_(side);
        level.m_5594_(null, pos, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.65F, 0.65F);
        level.m_5594_(null, pos, SoundEvents.f_11747_, SoundSource.BLOCKS, 0.55F, 0.6F);
    }

    /**
     * All 16 rolls are equally likely. Cave watcher, mob stare and the time sign each appear twice
     * (2/16 = 12.5%). Phantom join also serves as the fallback for several rolls whose event
     * cannot run.
     */
    public static void triggerRandomEvent(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        switch (level.f_46441_.m_188503_(16)) {
            case 0 -> triggerPhantomJoin(level, player);
            case 1 -> triggerRenderHijack(player);
            case 2 -> {
                ItemStack held = player.m_21205_();
                if (!held.m_41619_()) {
                    player.m_7197_(held.m_278832_(), false, true);
                } else {
                    triggerPhantomJoin(level, player);
                }
            }
            case 3 -> {
                // The door event runs at most once per player; later rolls fall back to phantom
                // join.
                if (!PlayerHorrorData.doorUsed(player)) {
                    tryDoor(level, player);
                } else {
                    triggerPhantomJoin(level, player);
                }
            }
            case 4 -> spawnG3ry(level, player, false);
            case 5 -> relocateVoidPortal(level, player);
            case 6 -> triggerPhantomJoin(level, player);
            case 7 -> {
                if (!makeNearbyMobsStare(level, player)) {
                    triggerPhantomJoin(level, player);
                }
            }
            case 8 -> {
                if (!killNearbyAnimals(level, player)) {
                    triggerPhantomJoin(level, player);
                }
            }
            case 9 -> requestTimeSign(player);
            case 10 -> {
                String last = PlayerHorrorData.lastChat(player);
                // A quote sign needs a recorded, non-blank chat line; otherwise a floating block
                // spawns instead.
                if (PlayerHorrorData.hasSpokenInChat(player) && !last.isBlank()) {
                    spawnQuoteSign(level, player, last);
                } else {
                    spawnFloatingBlock(level, player);
                }
            }
            case 11 -> {
                if (!spawnCaveWatcher(level, player)) {
                    triggerPhantomJoin(level, player);
                }
            }
            case 12 -> scheduleRuinedChunk(level, player);
            case 13 -> {
                if (!spawnCaveWatcher(level, player)) {
                    triggerPhantomJoin(level, player);
                }
            }
            case 14 -> {
                if (!makeNearbyMobsStare(level, player)) {
                    triggerPhantomJoin(level, player);
                }
            }
            case 15 -> requestTimeSign(player);
        }
    }

    /**
     * Each remaining time is clamped to 0, so expired or never-set deadlines show as 0s. The seal
     * count is the number of set bits in the mask, out of 3.
     */
    public static Component debugStatus(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        long joinIn = Math.max(0, PlayerHorrorData.g3ryJoinAt(player) - now);
        long firstStalkIn = Math.max(0, PlayerHorrorData.firstStalkAt(player) - now);
        long stalkCooldown = Math.max(0, G3RY_ENCOUNTER_COOLDOWN.getOrDefault(player.m_20148_(), 0L) - now);
        long treeCooldown = Math.max(0, FLOATING_TREE_COOLDOWN.getOrDefault(player.m_20148_(), 0L) - now);
        long blockCooldown = Math.max(0, FLOATING_BLOCK_COOLDOWN.getOrDefault(player.m_20148_(), 0L) - now);
        long ruinedCooldown = Math.max(0, RUINED_CHUNK_COOLDOWN.getOrDefault(player.m_20148_(), 0L) - now);
        long stareLeft = Math.max(0, JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L) - now);
        return Component.m_237113_("Lost Hope debug | dimension=" + level.m_46472_().m_135782_()
                + " | joined=" + PlayerHorrorData.g3ryJoinUsed(player)
                + " | joinIn=" + ticksToSeconds(joinIn) + "s"
                + " | firstStalkIn=" + ticksToSeconds(firstStalkIn) + "s"
                + " | stalkCD=" + ticksToSeconds(stalkCooldown) + "s"
                + " | treeCD=" + ticksToSeconds(treeCooldown) + "s"
                + " | blockCD=" + ticksToSeconds(blockCooldown) + "s"
                + " | ruinedCD=" + ticksToSeconds(ruinedCooldown) + "s"
                + " | protectionStare=" + ticksToSeconds(stareLeft) + "s"
                + " | lockedHouse=" + (PlayerHorrorData.lockedHouseDoor(player) != null)
                + " | thresholdSeals=" + Integer.bitCount(PlayerHorrorData.thresholdSealMask(player)) + "/3"
                + " | thresholdComplete=" + PlayerHorrorData.thresholdCompleted(player));
    }

    // Rounds up to whole seconds.
    private static long ticksToSeconds(long ticks) {
        // Partial seconds count as whole ones, for example 21 ticks give 2s, 20 give 1s and 0 give
        // 0s.
        return (ticks + 19) / 20;
    }

    private static void triggerHouseNoclip(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 0.55F, 0.65F);
        player.m_20334_(0.0, -0.85, 0.0);
        player.f_19789_ = 0.0F;
        player.m_5661_(Component.m_237113_("You slipped through something that was solid.").m_130940_(ChatFormatting.DARK_GRAY), true);
        HouseBetweenDoors.sendTo(player);
    }

    /**
     * Returns whether the named event ran. Unknown names and unmet preconditions give false, and
     * several cases pass on the callee's own result. Unlike the random roll, these never fall back
     * to another event.
     */
    public static boolean triggerEvent(ServerPlayer player, String eventName) {
        ServerLevel level = player.m_284548_();
        return switch (eventName) {
            case "random" -> {
                triggerRandomEvent(player);
                yield true;
            }
            case "g3ry_join" -> {
                triggerPhantomJoin(level, player);
                yield true;
            }
            case "render_distance" -> {
                triggerRenderHijack(player);
                yield true;
            }
            case "butterfingers" -> {
                ItemStack held = player.m_21205_();
                if (held.m_41619_()) {
                    yield false;
                }
                player.m_7197_(held.m_278832_(), false, true);
                yield true;
            }
            case "door" -> forceDoor(level, player);
            case "g3ry_appear" -> {
                spawnG3ry(level, player, false);
                yield true;
            }
            case "g3ry_distant" -> {
                spawnG3ry(level, player, true);
                yield true;
            }
            case "sky_g3ry" -> {
                spawnSkyWatcher(level, player);
                yield true;
            }
            case "bed_stalker" -> {
                if (level.m_46472_() != LostHopeDimensions.GARDEN) {
                    yield false;
                }
                spawnForcedGardenStalker(level, player);
                yield true;
            }
            case "g3ry_cave" -> spawnCaveWatcher(level, player);
            case "g3ry_stalk" -> spawnAdaptiveStalker(level, player);
            case "player_mimic" -> PlayerMimicSystem.trigger(level, player);
            case "c0rrupt3d_cr344t10n" -> {
                spawnC0rrupt3dCr344t10n(level, player, false);
                yield true;
            }
            case "c0rrupt3d_aggression" -> {
                spawnC0rrupt3dCr344t10n(level, player, true);
                yield true;
            }
            case "hostile_all" -> {
                forceAllHorrorAggression(level, player);
                yield true;
            }
            case "impossible_random" -> {
                // Passing repeat as true leaves the stored mask unchanged, so this can replay an
                // event that already ran.
                triggerImpossibleEvent(level, player, PlayerHorrorData.impossibleEventMask(player), true);
                yield true;
            }
            case "phantom_footsteps" -> {
                phantomFootsteps(level, player);
                yield true;
            }
            case "torch_flicker" -> {
                flickerNearbyTorch(level, player);
                yield true;
            }
            case "false_chest" -> {
                falseContainerSound(level, player);
                yield true;
            }
            case "paranormal_random" -> {
                triggerParanormalChat(level, player, level.f_46441_.m_188499_());
                yield true;
            }
            case "paranormal_em_eerf" -> {
                triggerParanormalChat(level, player, false);
                yield true;
            }
            case "paranormal_behind" -> {
                triggerParanormalChat(level, player, true);
                yield true;
            }
            case "silence" -> {
                // Every player in the level gets the silence packet, not only the caller.
                for (ServerPlayer listener : level.m_6907_()) {
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> listener), new HorrorPacket(HorrorPacket.Type.START_SILENCE));
                }
                yield true;
            }
            case "ruined_chunk" -> {
                scheduleRuinedChunk(level, player);
                yield true;
            }
            case "white_void" -> {
                relocateVoidPortal(level, player);
                yield true;
            }
            case "lost_hope" -> {
                LostHopeDimensions.sendToLostHope(player);
                yield true;
            }
            case "garden" -> {
                LostHopeDimensions.sendToGarden(player);
                yield true;
            }
            case "corrupted_garden" -> {
                LostHopeDimensions.sendToCorruptedGarden(player);
                yield true;
            }
            case "noclip" -> {
                triggerHouseNoclip(player);
                yield true;
            }
            case "house_between_doors" -> {
                LostHopeDimensions.sendToHouseBetweenDoors(player);
                yield true;
            }
            case "house_sting" -> HouseBetweenDoors.playSting(player);
            case "threshold" -> {
                ThresholdProgression.sendToThreshold(player);
                yield true;
            }
            case "white_haven" -> {
                LostHopeDimensions.sendToWhiteHaven(player);
                yield true;
            }
            case "locked_house" -> {
                // The event needs the checked dimension and the key. The result reports whether a
                // locked door is recorded after the tick, not merely that the tick ran.
                if (level.m_46472_() != Level.f_46428_ || !ThresholdProgression.hasMysteriousKey(player)) {
                    yield false;
                }
                ThresholdProgression.tickOverworld(level, player);
                yield PlayerHorrorData.lockedHouseDoor(player) != null;
            }
            case "floating_bedrock" -> {
                spawnFloatingBedrock(level, player);
                yield true;
            }
            case "floating_block" -> {
                spawnFloatingBlock(level, player);
                yield true;
            }
            case "floating_tree" -> {
                spawnFloatingTree(level, player);
                yield true;
            }
            case "upside_down_tree" -> {
                spawnUpsideDownTree(level, player);
                yield true;
            }
            // Both names run the same event.
            case "sheep_stare", "entity_stare" -> makeNearbyMobsStare(level, player);
            case "animal_death" -> killNearbyAnimals(level, player);
            case "pc_name_sign" -> {
                requestTimeSign(player);
                yield true;
            }
            case "quote_sign" -> {
                String last = PlayerHorrorData.lastChat(player);
                if (!PlayerHorrorData.hasSpokenInChat(player) || last.isBlank()) {
                    yield false;
                }
                spawnQuoteSign(level, player, last);
                yield true;
            }
            default -> false;
        };
    }
}
