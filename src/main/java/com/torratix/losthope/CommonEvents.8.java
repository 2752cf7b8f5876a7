package com.torratix.losthope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Static maps shared by every level and player; entries stay until the code below removes or
 * overwrites them.
 */
public final class CommonEvents {
    /**
     * Maps a block position to the game time at which its entry expires.
     */
    private static final Map<BlockPos, Long> TEMP_BEDROCK = new HashMap<>();
    private static final Map<UUID, MobStare> STARING_MOBS = new HashMap<>();
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();

    private record MobStare(UUID playerId, long expiresAt) {}

    private static boolean killNearbyAnimals(ServerLevel level, ServerPlayer player) {
        List<Animal> animals = new ArrayList<>(level.m_6443_(Animal.class, player.m_20191_().m_82400_(18.0), Entity::m_6084_));
        if (animals.isEmpty()) return false;

        // The outer min caps amount at the list size, so the loop never reads past the end even
        // for a single animal.
        int amount = Math.min(animals.size(), 1 + level.f_46441_.m_188503_(Math.min(3, animals.size())));
        // The Random is seeded from the level's generator, so which animals are picked follows the
        // level's random state.
        Collections.shuffle(animals, new Random(level.f_46441_.m_188505_()));
        for (int i = 0; i < amount; i++) {
            animals.get(i).m_6074_();
        }
        return true;
    }

    private static void tickTemporaryCorruption(ServerLevel level, long gameTime) {
        // Entries are removed through the iterator; removing through the map while looping would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<BlockPos, Long>> blocks = TEMP_BEDROCK.entrySet().iterator();
        while (blocks.hasNext()) {
            Map.Entry<BlockPos, Long> entry = blocks.next();
            // An entry is due once gameTime reaches its stored time (>=, not >).
            if (gameTime >= entry.getValue()) {
                BlockState state = level.m_8055_(entry.getKey());
                if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50134_)
                        || state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50069_)
                        || state.m_60713_(Blocks.f_50652_) || state.m_60713_(Blocks.f_50493_)
                        || state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_49999_)
                        || state.m_60713_(Blocks.f_50050_) || state.m_60713_(Blocks.f_49992_)
                        || state.m_60713_(Blocks.f_49994_) || state.m_60713_(Blocks.f_49997_)
                        || state.m_60713_(Blocks.f_50079_)) {
                    level.m_7471_(entry.getKey(), false);
                }
                // The entry is dropped whether or not the block matched the list, so a position
                // whose block has changed is left as it is and is not checked again.
                blocks.remove();
            }
        }

        Iterator<Map.Entry<UUID, MobStare>> stareIterator = STARING_MOBS.entrySet().iterator();
        while (stareIterator.hasNext()) {
            Map.Entry<UUID, MobStare> entry = stareIterator.next();
            MobStare stare = entry.getValue();
            Entity entity = level.m_8791_(entry.getKey());
            ServerPlayer target = level.m_7654_().m_6846_().m_11259_(stare.playerId());

            // A stare ends when the entity is no longer a Mob, the target is offline or in another
            // level, or the expiry time is reached; each case drops the entry before any entity is
            // touched.
            if (!(entity instanceof Mob mob) || target == null || target.m_9236_() != level || gameTime >= stare.expiresAt()) {
                stareIterator.remove();
                continue;
            }

            double dx = target.m_20185_() - mob.m_20185_();
            double dz = target.m_20189_() - mob.m_20189_();
            double dy = (target.m_20188_()) - mob.m_20188_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // The 180/PI factor turns radians into degrees; the -90 offset is added after that
            // conversion.
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90F;
            float pitch = (float) -(Mth.m_14136_(dy, horizontal) * (180F / Math.PI));

            mob.m_146922_(yaw);
            mob.m_5616_(yaw);
            mob.m_5618_(yaw);
            // Pitch is passed with the bounds -35 and 35, so the value given to m_146926_ stays
            // inside that range.
            mob.m_146926_(Mth.m_14036_(pitch, -35F, 35F));
            mob.m_21563_().m_24960_(target, 360F, 360F);
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
            // The first and last components are set to zero and the middle one is kept from
            // m_20184_.
            mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
        }
    }

    private static void ensureCorruptedGardenHunter(ServerLevel level, ServerPlayer player, long chaseAt) {
        List<G3ryEntity> existing = level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(192.0),
                g3ry -> g3ry.isCorruptedHunterFor(player)
        );
        // Only one hunter per player: any matching entity within 192 blocks stops a new spawn.
        if (!existing.isEmpty()) return;

        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        // If the horizontal part is near zero, a fixed direction (0, 0, 1) is used so the later
        // normalisation always has a usable vector.
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();

        double side = level.f_46441_.m_188499_() ? 1.0 : -1.0;
        // lateral is look turned sideways, to a random side. With look (0, 0, 1) and side 1 it is
        // (-1, 0, 0), which puts the spawn at player x - 12, z - 38.
        Vec3 lateral = new Vec3(-look.f_82481_ * side, 0.0, look.f_82479_ * side);
        int x = Mth.m_14107_(player.m_20185_() - look.f_82479_ * 38.0 + lateral.f_82479_ * 12.0);
        int z = Mth.m_14107_(player.m_20189_() - look.f_82481_ * 38.0 + lateral.f_82481_ * 12.0);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return;
        entity.m_7678_(x + 0.5, y, z + 0.5, player.m_146908_(), 0.0F);
        entity.makeCorruptedGardenHunter(player, chaseAt);
        level.m_7967_(entity);
    }

    private static void ensureGardenMemoryGuide(ServerLevel level, ServerPlayer player) {
        // Once the rose encounter is marked complete, this guide is never spawned again for that
        // player.
        if (PlayerHorrorData.gardenRoseEncounterCompleted(player)) return;

        List<G3ryEntity> existing = level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(140.0),
                g3ry -> g3ry.isGardenMemoryFor(player)
        );
        if (!existing.isEmpty()) return;

        BlockPos spawn = null;
        // Up to 12 random points on a ring 28 to 40 blocks out are tried; if none passes m_46805_,
        // nothing spawns.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 28.0 + level.f_46441_.m_188500_() * 12.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            BlockPos candidate = new BlockPos(x, 0, z);
            if (level.m_46805_(candidate)) {
                // The height is fixed at 3 rather than taken from the surface.
                spawn = new BlockPos(x, 3, z);
                break;
            }
        }
        if (spawn == null) return;

        int x = spawn.m_123341_();
        int y = spawn.m_123342_();
        int z = spawn.m_123343_();

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return;
        entity.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        entity.makeGardenMemory(player);
        level.m_7967_(entity);
    }

    private static void spawnForcedGardenStalker(ServerLevel level, ServerPlayer player) {
        List<G3ryEntity> existing = level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(256.0),
                g3ry -> g3ry.isGardenStalkerFor(player)
        );
        if (!existing.isEmpty()) return;

        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();

        // 20 blocks opposite the horizontal look direction, then lifted to the surface height at
        // that column.
        BlockPos feet = BlockPos.m_274561_(
                player.m_20185_() - look.f_82479_ * 20.0,
                player.m_20186_(),
                player.m_20189_() - look.f_82481_ * 20.0
        );
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, feet.m_123341_(), feet.m_123343_());
        feet = new BlockPos(feet.m_123341_(), y, feet.m_123343_());

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return;
        entity.setVariant(0);
        entity.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        entity.makeGardenStalker(player);
        level.m_7967_(entity);
    }

    private static void spawnPostJoinWatcher(ServerLevel level, ServerPlayer player) {
        BlockPos feet = findAtmosphericG3ryPosition(level, player);
        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return;

        entity.setVariant(0);
        entity.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        entity.makeGardenLure(player);
        entity.m_21530_();
        level.m_7967_(entity);
    }

    private static boolean spawnCollectorSkyG3ry(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);

        double distance = 28.0 + level.f_46441_.m_188500_() * 10.0;
        // (r - 0.5) * 18 centres the offset on the look line: r = 0.25 gives -4.5 and r = 0.75
        // gives +4.5.
        double sideOffset = (level.f_46441_.m_188500_() - 0.5) * 18.0;
        double x = player.m_20185_() + look.f_82479_ * distance + side.f_82479_ * sideOffset;
        double z = player.m_20189_() + look.f_82481_ * distance + side.f_82481_ * sideOffset;
        // The entity is placed 18 to 28 blocks above the player's height, not on the ground.
        double y = player.m_20186_() + 18.0 + level.f_46441_.m_188500_() * 10.0;

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return false;

        entity.setVariant(0);
        entity.m_7678_(x, y, z, player.m_146908_(), 0.0F);
        entity.makeSkyLure(player);
        // This tag is the only thing that sets this spawn apart from spawnSkyWatcher apart from
        // the fixed variant.
        entity.getPersistentData().m_128379_("CollectorWhiteHavenSkyG3ry", true);
        entity.m_21530_();
        return level.m_7967_(entity);
    }

    private static void spawnSkyWatcher(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();

        double distance = 28.0 + level.f_46441_.m_188500_() * 10.0;
        double side = (level.f_46441_.m_188500_() - 0.5) * 18.0;
        Vec3 perpendicular = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        double x = player.m_20185_() + look.f_82479_ * distance + perpendicular.f_82479_ * side;
        double z = player.m_20189_() + look.f_82481_ * distance + perpendicular.f_82481_ * side;
        double y = player.m_20186_() + 18.0 + level.f_46441_.m_188500_() * 10.0;

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return;
        entity.setVariant(level.f_46441_.m_188503_(4));
        entity.m_7678_(x, y, z, player.m_146908_(), 0.0F);
        entity.makeSkyLure(player);
        level.m_7967_(entity);
    }

    private static final Map<UUID, Long> MAJOR_EVENT_LOCK_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> LAST_MAJOR_EVENT_AT = new HashMap<>();
    private static final Map<UUID, String> LAST_MAJOR_EVENT = new HashMap<>();

    private static boolean canStartMajorEncounter(ServerLevel level, ServerPlayer player, String kind) {
        UUID id = player.m_20148_();
        long now = level.m_46467_();
        // A missing lock counts as 0, so a player with no record is not blocked here.
        if (now < MAJOR_EVENT_LOCK_UNTIL.getOrDefault(id, 0L)) return false;

        boolean active = !level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(128.0),
                g3ry -> g3ry.isTargetingPlayer(player)
        ).isEmpty();
        if (active) return false;

        String previous = LAST_MAJOR_EVENT.get(id);
        // Far in the past, but small enough that "now - previousAt" cannot overflow.
        long previousAt = LAST_MAJOR_EVENT_AT.getOrDefault(id, Long.MIN_VALUE / 2);
        // A different kind may start as soon as the lock and the active check allow; the same kind
        // must wait 12000 ticks from its last start.
        return !kind.equals(previous) || now - previousAt >= 12000L;
    }

    private static void markMajorEncounter(ServerLevel level, ServerPlayer player, String kind, long lockTicks) {
        UUID id = player.m_20148_();
        long now = level.m_46467_();
        LAST_MAJOR_EVENT.put(id, kind);
        LAST_MAJOR_EVENT_AT.put(id, now);
        // The lock and the 12000-tick repeat gap are separate: a short lockTicks still leaves the
        // same kind blocked for the full gap.
        MAJOR_EVENT_LOCK_UNTIL.put(id, now + lockTicks);
    }

    private static boolean spawnSurfaceWatcher(ServerLevel level, ServerPlayer player) {
        return spawnAdaptiveStalker(level, player);
    }

    private static boolean spawnAdaptiveStalker(ServerLevel level, ServerPlayer player) {
        // Any existing adaptive stalker for this player within 160 blocks is removed first, and
        // its cooldown is cleared, so at most one is left.
        level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(160.0),
                g3ry -> g3ry.isAdaptiveStalkerFor(player)
        ).forEach(Entity::m_146870_);
        G3RY_ENCOUNTER_COOLDOWN.remove(player.m_20148_());

        boolean indoors = isPlayerIndoors(level, player);
        BlockPos destination;
        int mode;
        if (indoors) {
            boolean preferWindow = level.f_46441_.m_188499_();
            destination = preferWindow ? findWindowStalkPosition(level, player) : findDoorStalkPosition(level, player);
            // Mode 0 comes from the window search, 1 from the door or wall search, 2 from the
            // outdoor search; the fallbacks below keep mode matched to the search that gave the
            // position.
            mode = preferWindow ? 0 : 1;
            if (destination == null) {
                destination = preferWindow ? findDoorStalkPosition(level, player) : findWindowStalkPosition(level, player);
                mode = preferWindow ? 1 : 0;
            }
            if (destination == null) {
                destination = findExteriorWallStalkPosition(level, player);
                mode = 1;
            }
        } else {
            destination = findElevatedOutdoorStalkPosition(level, player);
            mode = 2;
        }
        if (destination == null) {
            destination = findGuaranteedGroundStalkPosition(level, player);
            // The ground fallback takes mode 1 indoors and 2 outdoors.
            mode = indoors ? 1 : 2;
        }
        if (destination == null) return false;

        BlockPos spawn = destination;
        // For modes 0 and 1 the entity starts 5 blocks further from the player than the
        // destination; if that point cannot be grounded, it starts at the destination itself.
        if (mode != 2) {
            Vec3 away = Vec3.m_82512_(destination).m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            if (away.m_82556_() < 0.001) away = new Vec3(1.0, 0.0, 0.0);
            away = away.m_82541_();
            BlockPos candidate = BlockPos.m_274561_(
                    destination.m_123341_() + away.f_82479_ * 5.0,
                    destination.m_123342_(),
                    destination.m_123343_() + away.f_82481_ * 5.0
            );
            BlockPos grounded = normalizeStandPosition(level, candidate);
            if (grounded != null) spawn = grounded;
        }

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return false;
        entity.setVariant(level.f_46441_.m_188503_(4));
        entity.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        entity.makeAdaptiveStalker(player, mode, destination);
        level.m_7967_(entity);
        return true;
    }

    private static boolean spawnNightPursuer(ServerLevel level, ServerPlayer player) {
        Vec3 away = player.m_20154_().m_82542_(-1.0, 0.0, -1.0);
        if (away.m_82556_() < 0.001) away = new Vec3(0.0, 0.0, -1.0);
        away = away.m_82541_();
        // The spawn point is 28 to 38 blocks along away, then lifted to the surface height at that
        // column.
        double distance = 28.0 + level.f_46441_.m_188500_() * 10.0;
        int x = Mth.m_14107_(player.m_20185_() + away.f_82479_ * distance);
        int z = Mth.m_14107_(player.m_20189_() + away.f_82481_ * distance);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return false;
        entity.setVariant(0);
        entity.m_7678_(x + 0.5, y, z + 0.5, player.m_146908_(), 0.0F);
        entity.makeImmediateLunge(player);
        level.m_7967_(entity);
        player.m_5661_(Component.m_237113_("Run.").m_130944_(ChatFormatting.BOLD, ChatFormatting.DARK_RED), true);
        player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.15F, 0.62F);
        return true;
    }

    private static boolean spawnBaseIntruder(ServerLevel level, ServerPlayer player) {
        // Fallback order is door, then exterior wall, then ground; null from all three means no
        // spawn.
        BlockPos destination = findDoorStalkPosition(level, player);
        if (destination == null) destination = findExteriorWallStalkPosition(level, player);
        if (destination == null) destination = findGuaranteedGroundStalkPosition(level, player);
        if (destination == null) return false;

        Vec3 away = Vec3.m_82512_(destination).m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (away.m_82556_() < 0.001) away = new Vec3(1.0, 0.0, 0.0);
        away = away.m_82541_();
        BlockPos spawn = normalizeStandPosition(level, BlockPos.m_274561_(
                destination.m_123341_() + away.f_82479_ * 4.0,
                destination.m_123342_(),
                destination.m_123343_() + away.f_82481_ * 4.0
        ));
        // The entity starts 4 blocks beyond the destination, or at the destination when that point
        // cannot be grounded.
        if (spawn == null) spawn = destination;

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return false;
        entity.setVariant(0);
        entity.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, player.m_146908_(), 0.0F);
        entity.makeBaseIntruder(player, destination);
        level.m_7967_(entity);
        return true;
    }

    // Indoors: no sky above the head and a non-air block within 4 blocks in at least two horizontal directions.
    private static boolean isPlayerIndoors(ServerLevel level, ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        if (level.m_45527_(pos.m_7494_())) return false;

        int solid = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= 4; distance++) {
                if (!level.m_8055_(pos.m_5484_(direction, distance)).m_60795_()) {
                    solid++;
                    // The break counts each direction at most once, so solid ranges from 0 to 4.
                    break;
                }
            }
        }
        return solid >= 2;
    }

}
