package com.torratix.losthope;

import com.torratix.losthope.network.BloodNightPacket;
import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class CommonEvents {
    /**
     * All of these maps are static and keyed by player UUID rather than by level, so every level's
     * tick reads and writes the same entries.
     */
    private static final Map<UUID, UUID> CREATION_REVEALS = new HashMap<>();
    private static final Map<UUID, Integer> CREATION_REVEAL_VISIBLE_TICKS = new HashMap<>();
    private static final Map<UUID, Long> CREATION_HOUSE_UNLOCK_AT = new HashMap<>();
    /**
     * Keyed by a string. An entry is only taken out by the tick of the level it records, and only
     * once its restoreAt has passed.
     */
    private static final Map<String, TorchFlicker> TORCH_FLICKERS = new HashMap<>();
    private static final Map<UUID, UUID> PARANORMAL_REVEALS = new HashMap<>();

    // A block temporarily removed from the world, restored once restoreAt is reached.
    private record TorchFlicker(ServerLevel level, BlockPos pos, BlockState state, long restoreAt) {}

    // Advances the grave ritual from stage 2 to 3 when a player carrying the accursed book
    // uses the marked grave, removing the ritual light above it.
    @SubscribeEvent
    public static void onAccursedGraveUsed(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_284548_().m_46472_() != LostHopeDimensions.LOST_HOPE) {
            return;
        }
        if (PlayerHorrorData.graveRitualStage(player) != 2) {
            return;
        }
        BlockPos grave = PlayerHorrorData.graveRitualGrave(player);
        if (grave == null) {
            return;
        }
        BlockPos clicked = event.getPos();
        // The marked grave is a box around the stored position: ±2 on x and z, ±4 on y. With the
        // grave at (10, 64, 10), a click at (12, 68, 8) counts but a click at (13, 64, 10) does
        // not.
        boolean clickedMarkedGrave = Math.abs(clicked.m_123341_() - grave.m_123341_()) <= 2
                && Math.abs(clicked.m_123343_() - grave.m_123343_()) <= 2
                && Math.abs(clicked.m_123342_() - grave.m_123342_()) <= 4;
        if (!clickedMarkedGrave) {
            return;
        }
        if (!LostHopeDimensions.hasAccursedBook(player)) {
            return;
        }

        // The click is only consumed when every check has passed. Any earlier return leaves the
        // normal block interaction alone.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        BlockPos ritualLight = grave.m_6630_(4);
        // Only a block of the expected type four above the grave is removed, so some other block
        // in that spot survives.
        if (player.m_284548_().m_8055_(ritualLight).m_60713_(Blocks.f_152480_)) {
            player.m_284548_().m_7471_(ritualLight, false);
        }
        // Moving to stage 3 makes any repeat click stop at the stage-2 check.
        PlayerHorrorData.setGraveRitualStage(player, 3);
        // The ritual ends 140 ticks later, which is 7 seconds at 20 ticks per second.
        PlayerHorrorData.setGraveRitualEndsAt(player, player.m_284548_().m_46467_() + 140L);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.START_GRAVE_RITUAL));
        player.m_6330_(ModSounds.GRAVE_RITUAL_THUNDER.get(), SoundSource.AMBIENT, 4.0F, 1.0F);
    }

    // Breaking a bed in the garden forces the stalker to appear.
    @SubscribeEvent
    public static void onGardenBedBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != LostHopeDimensions.GARDEN) {
            return;
        }
        if (!(event.getState().m_60734_() instanceof BedBlock)) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        spawnForcedGardenStalker(level, player);
    }

    @SubscribeEvent
    public static void rememberBrokenBlocks(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // THRESHOLD and HOUSE_BETWEEN_DOORS refuse every break. Locked house blocks are refused in
        // any dimension. Refused breaks are never counted.
        if (player.m_284548_().m_46472_() == LostHopeDimensions.THRESHOLD || player.m_284548_().m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS || ThresholdProgression.isLockedHouseBlock(player, event.getPos())) {
            event.setCanceled(true);
            String message = player.m_284548_().m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS ? "The house repairs itself." : "The house does not permit it.";
            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }
        // Only breaks in the Level.f_46428_ dimension add to the mined count.
        if (player.m_284548_().m_46472_() != Level.f_46428_) {
            return;
        }
        PlayerHorrorData.incrementBlocksMined(player);
    }

    @SubscribeEvent
    public static void rememberPlacedBlocks(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // This uses the same refusal rule as rememberBrokenBlocks, so placing and breaking stay
        // consistent.
        if (player.m_284548_().m_46472_() == LostHopeDimensions.THRESHOLD || player.m_284548_().m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS || ThresholdProgression.isLockedHouseBlock(player, event.getPos())) {
            event.setCanceled(true);
            String message = player.m_284548_().m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS ? "The house repairs itself." : "The house does not permit it.";
            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }
        if (player.m_284548_().m_46472_() != Level.f_46428_) {
            return;
        }
        PlayerHorrorData.incrementBlocksPlaced(player);
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String raw = event.getRawText();
        // Blank messages are neither stored nor answered.
        if (raw == null || raw.isBlank()) {
            return;
        }
        PlayerHorrorData.setLastChat(player, raw);
        int endingChoice = PlayerHorrorData.endingChoice(player);
        // With ending choice 1 the last chat is still recorded, but no conversation or quote sign
        // follows.
        if (endingChoice == 1) {
            return;
        }
        G3ryConversationSystem.onChat(player, raw);
        // Each message has a 1.5% chance to leave a quote sign.
        if (player.m_284548_().f_46441_.m_188500_() < 0.015D) {
            spawnQuoteSign(player.m_284548_(), player, raw);
        }
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // This runs once per tick per server level, in the END phase only.
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_ || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long levelNow = level.m_46467_();
        tickPendingPoiPlacements(level, levelNow);
        if (level.m_46472_() == Level.f_46428_) {
            PlayerMimicSystem.tick(level);
            // The check runs every 600 ticks (30 s), and only while at least one player has an
            // ending choice other than 1.
            if (levelNow % 600L == 0L && level.m_6907_().stream().anyMatch(p -> PlayerHorrorData.endingChoice(p) != 1)) {
                trySpawnStrangeVillager(level);
            }
            if (levelNow % 20L == 0L) {
                for (ServerPlayer player : level.m_6907_()) {
                    if (PlayerHorrorData.endingChoice(player) == 0) {
                        ThresholdProgression.tickOverworld(level, player);
                    }
                }
            }
        }
        if (levelNow % 20L == 0L) {
            handleWaterWalkingPursuit(level);
        }
        // The reveal pass is skipped while both reveal maps are empty.
        if (!PARANORMAL_REVEALS.isEmpty() || !CREATION_REVEALS.isEmpty()) {
            tickParanormalReveals(level);
        }
        // Empty levels other than Level.f_46428_ stop here. The pending placements, water-walking
        // pursuit and reveals above have already run for them.
        if (level.m_6907_().isEmpty() && level.m_46472_() != Level.f_46428_) {
            return;
        }

        // Flickers are checked only every 5 ticks, so a restore can come up to 4 ticks after
        // restoreAt.
        if (levelNow % 5L == 0L) {
            Iterator<Map.Entry<String, TorchFlicker>> flickerIt = TORCH_FLICKERS.entrySet().iterator();
            while (flickerIt.hasNext()) {
                TorchFlicker flicker = flickerIt.next().getValue();
                if (flicker.level() == level && levelNow >= flicker.restoreAt()) {
                    if (level.m_8055_(flicker.pos()).m_60795_()) {
                        level.m_7731_(flicker.pos(), flicker.state(), 3);
                    }
                    // The entry is dropped whether or not the block was put back, so each flicker
                    // restores at most once.
                    flickerIt.remove();
                }
            }
        }

        // Each dimension branch below returns. Code after the VOID branch therefore runs only for
        // Level.f_46428_.
        if (level.m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS) {
            HouseBetweenDoors.tick(level);
            return;
        }
        if (level.m_46472_() == LostHopeDimensions.THRESHOLD) {
            ThresholdProgression.tickThreshold(level);
            return;
        }

        if (level.m_46472_() == LostHopeDimensions.WHITE_HAVEN) {
            WhiteHaven.tick(level);
            return;
        }

        if (level.m_46472_() == LostHopeDimensions.LOST_HOPE) {
            LostHopeDimensions.ensureRandomWell(level);
            LostHopeDimensions.guidePlayersToWell(level);
            if (level.m_46467_() % 2L == 0L) {
                LostHopeDimensions.generateOneNearbyLostHopeChunk(level);
            }
            // The loop walks a copy of the player list, so a player leaving this level mid-loop
            // can't disturb iteration.
            for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
                long entered = PlayerHorrorData.dimensionEnteredAt(player);
                // An entry time of 0 means unset. The first tick records it and skips the time
                // check, so the 9600-tick (8 min) limit counts from that tick.
                if (entered == 0L) {
                    PlayerHorrorData.setDimensionEnteredAt(player, level.m_46467_());
                    continue;
                }
                if (level.m_46467_() - entered >= 9600L) {
                    LostHopeDimensions.returnToOverworld(player, false);
                }
            }
            return;
        }

        if (level.m_46472_() == LostHopeDimensions.GARDEN) {
            if (level.m_46467_() % 5L == 0L) {
                enforceGardenBookBan(level);
            }
            // Day time is pinned to 6000 here, and to 18000 in the other dimensions below. It is
            // only written when it differs.
            if (level.m_46468_() != 6000L) {
                level.m_8615_(6000L);
            }
            if (level.m_46467_() % 5L == 0L) {
                LostHopeDimensions.ensureGardenStructures(level);
            }
            LostHopeDimensions.generateOneNearbyGardenChunk(level);
            for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
                if (level.m_46467_() % 100L == 0L) {
                    ensureGardenMemoryGuide(level, player);
                }
                long entered = PlayerHorrorData.dimensionEnteredAt(player);
                if (entered == 0L) {
                    PlayerHorrorData.setDimensionEnteredAt(player, level.m_46467_());
                    continue;
                }
                // The garden returns players after 6000 ticks (5 min).
                if (level.m_46467_() - entered >= 6000L) {
                    LostHopeDimensions.returnToOverworld(player, true);
                }
            }
            return;
        }

        if (level.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN) {
            if (level.m_46468_() != 18000L) {
                level.m_8615_(18000L);
            }
            if (level.m_46467_() % 5L == 0L) {
                LostHopeDimensions.ensureCorruptedGardenStructure(level);
            }
            LostHopeDimensions.generateOneNearbyCorruptedGardenChunk(level);
            for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
                long entered = PlayerHorrorData.dimensionEnteredAt(player);
                if (entered == 0L) {
                    PlayerHorrorData.setDimensionEnteredAt(player, level.m_46467_());
                    // Unlike the other dimensions, the entry time is used in the same tick it is
                    // first recorded.
                    entered = level.m_46467_();
                }
                long elapsed = level.m_46467_() - entered;
                // The hunter check starts once 900 ticks have passed and then repeats every 20
                // ticks.
                if (elapsed >= 900L && level.m_46467_() % 20L == 0L) {
                    ensureCorruptedGardenHunter(level, player, entered + 1400L);
                }
            }
            return;
        }

        if (level.m_46472_() == LostHopeDimensions.CREATION) {
            if (level.m_46468_() != 18000L) {
                level.m_8615_(18000L);
            }
            if (level.m_46467_() % 5L == 0L) {
                LostHopeDimensions.ensureCreationMemory(level);
            }
            if (level.m_46467_() % 2L == 0L) {
                LostHopeDimensions.generateNearbyCreationChunks(level);
            }
            for (ServerPlayer player : level.m_6907_()) {
                if (!PlayerHorrorData.creationExitUnlocked(player)) {
                    if (LostHopeDimensions.isInsideCreationHouse(level, player.m_20183_())) {
                        // putIfAbsent fixes the unlock 200 ticks after the player first stands
                        // inside the house. Leaving the house does not reset that timer.
                        CREATION_HOUSE_UNLOCK_AT.putIfAbsent(player.m_20148_(), level.m_46467_() + 200L);
                    }
                    // Without a recorded time the default is Long.MAX_VALUE, so nothing unlocks
                    // until the house has been entered.
                    long unlockAt = CREATION_HOUSE_UNLOCK_AT.getOrDefault(player.m_20148_(), Long.MAX_VALUE);
                    if (level.m_46467_() >= unlockAt) {
                        // The entry is removed and the flag set, so the unlock, hunter and message
                        // happen only once per player.
                        CREATION_HOUSE_UNLOCK_AT.remove(player.m_20148_());
                        PlayerHorrorData.setCreationExitUnlocked(player, true);
                        LostHopeDimensions.ensureCreationExit(level);
                        spawnCreationEscapeHunter(level, player);
                        player.m_5661_(Component.m_237113_("Something unlocked in the distance...").m_130940_(ChatFormatting.GRAY), true);
                        player.m_6330_(SoundEvents.f_12056_, SoundSource.BLOCKS, 1.0F, 0.7F);
                    }
                }
                if (level.m_46467_() % 10L == 0L) {
                    if (PlayerHorrorData.creationExitUnlocked(player)) {
                        BlockPos exitDoor = LostHopeDimensions.creationExitDoorPos();
                        // The square root turns the squared distance into whole blocks for the
                        // message.
                        int blocksAway = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(exitDoor)));
                        player.m_5661_(Component.m_237113_("The exit is " + blocksAway + " blocks away").m_130940_(ChatFormatting.GRAY), true);
                    } else {
                        BlockPos house = LostHopeDimensions.creationHouseOrigin();
                        int blocksAway = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(house)));
                        player.m_5661_(Component.m_237113_("Search the house. " + blocksAway + " blocks away").m_130940_(ChatFormatting.GRAY), true);
                    }
                }
                if (PlayerHorrorData.creationExitUnlocked(player) && level.m_46467_() % 5L == 0L) {
                    BlockPos beacon = LostHopeDimensions.creationExitDoorPos().m_122012_();
                    level.m_8767_(ParticleTypes.f_123810_, beacon.m_123341_() + 0.5D, beacon.m_123342_() + 1.2D, beacon.m_123343_() + 0.5D, 2, 0.2D, 0.5D, 0.2D, 0.01D);
                }
                UUID entityId = CREATION_REVEALS.get(player.m_20148_());
                if (entityId == null) continue;
                Entity raw = level.m_8791_(entityId);
                // If the reveal entity is missing or of another type, both reveal entries are
                // dropped.
                if (!(raw instanceof C0rrupt3dCr344t10nEntity entity)) {
                    CREATION_REVEALS.remove(player.m_20148_());
                    CREATION_REVEAL_VISIBLE_TICKS.remove(player.m_20148_());
                    continue;
                }
                // Keep the entity turned away from the player.
                Vec3 towardPlayer = player.m_20182_().m_82546_(entity.m_20182_());
                // atan2(z, x) in degrees minus 90 gives the yaw that faces the player. With the
                // player straight along +z, this is 90 − 90 = 0, and the back yaw is 180.
                float towardYaw = (float) (Math.atan2(towardPlayer.f_82481_, towardPlayer.f_82479_) * (180.0D / Math.PI)) - 90.0F;
                float backYaw = towardYaw + 180.0F;
                // All three rotations are set so the body and head turn together.
                entity.m_146922_(backYaw);
                entity.m_5616_(backYaw);
                entity.f_20883_ = backYaw;
                boolean visible = isCreationEntityVisible(player, entity);
                int visibleTicks = visible ? CREATION_REVEAL_VISIBLE_TICKS.getOrDefault(player.m_20148_(), 0) + 1 : 0;
                CREATION_REVEAL_VISIBLE_TICKS.put(player.m_20148_(), visibleTicks);
                // A threshold of 1 means the first tick the entity is visible triggers the reveal.
                // Any tick out of view resets the count to 0.
                if (visibleTicks >= 1) {
                    player.m_6330_(ModSounds.CREATION_REVEAL.get(), SoundSource.HOSTILE, 2.2F, 1.0F);
                    entity.m_146870_();
                    CREATION_REVEALS.remove(player.m_20148_());
                    CREATION_REVEAL_VISIBLE_TICKS.remove(player.m_20148_());
                }
            }
            return;
        }

        if (level.m_46472_() == LostHopeDimensions.VOID) {
            if (level.m_46468_() != 18000L) {
                level.m_8615_(18000L);
            }
            if (level.m_46467_() % 20L == 0L) {
                LostHopeDimensions.ensureVoidExit(level);
            }
            if (level.m_46467_() % 10L == 0L) {
                // The exit position is fixed at x 0, z 74. The particles below use the centre of
                // that same column.
                BlockPos exitDoor = new BlockPos(0, LostHopeDimensions.voidSurfaceY() + 1, 74);
                for (ServerPlayer player : level.m_6907_()) {
                    int blocksAway = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(exitDoor)));
                    player.m_5661_(Component.m_237113_("You are " + blocksAway + " blocks away"), true);
                }
            }
            if (level.m_46467_() % 5L == 0L) {
                double x = 0.5D;
                double z = 74.5D;
                level.m_8767_(ParticleTypes.f_123810_, x, LostHopeDimensions.voidSurfaceY() + 2.2D, z, 3, 0.35D, 0.65D, 0.35D, 0.01D);
                if (level.m_46467_() % 20L == 0L) {
                    // The particle column runs from 2 to 14 blocks above the surface in steps of
                    // 2, which is 7 particles.
                    for (int y = LostHopeDimensions.voidSurfaceY() + 2; y <= LostHopeDimensions.voidSurfaceY() + 14; y += 2) {
                        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
                    }
                }
            }
            return;
        }

        if (level.m_46472_() != Level.f_46428_) {
            return;
        }
        if (level.m_46467_() % 20L == 0L) {
            WhiteHaven.applyEndingWorldEffects(level);
        }

        long gameTime = level.m_46467_();
        if (gameTime % 10L == 0L) {
            tickAccursedBookAura(level);
        }
        long dayTime = level.m_46468_();
        // dayTime 36500 gives day 1 and timeOfDay 12500.
        long day = dayTime / 24000L;
        long timeOfDay = dayTime % 24000L;
        BloodNightData blood = BloodNightData.get(level);

        // The two ranges are complementary, so each tick either evaluates or clears the blood
        // night, never both.
        if (timeOfDay >= 12000L && timeOfDay < 23000L) {
            blood.evaluate(level, day);
        }

        if (timeOfDay >= 23000L || timeOfDay < 12000L) {
            blood.clear();
        }

        // Strength ramps from 0 to 1 over the 500 ticks after 12000 and is clamped to that range.
        // For example, timeOfDay 12250 gives 0.5.
        float strength = blood.active() ? Math.min(1.0F, Math.max(0.0F, (timeOfDay - 12000.0F) / 500.0F)) : 0.0F;
        if (gameTime % 20L == 0L) {
            for (ServerPlayer player : level.m_6907_()) {
                boolean peacefulEnding = PlayerHorrorData.endingChoice(player) == 1;
                // Players with ending choice 1 always receive an inactive night with strength 0.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodNightPacket(!peacefulEnding && blood.active(), peacefulEnding ? 0.0F : strength, false));
            }
        }

        if (gameTime % 5L == 0L) {
            tickTemporaryCorruption(level, gameTime);
            tickIronGolemFrenzy(level, gameTime);
        }

        // Ruined chunks tick on every tick. Players are ticked only on multiples of 20.
        if (gameTime % 20L != 0L) {
            tickRuinedChunks(level);
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            tickPlayer(level, player, gameTime, dayTime, day, timeOfDay, blood.active());
        }
        tickRuinedChunks(level);
    }

}
