package com.torratix.losthope;
import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonEvents {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonEvents.class);
    private static final Map<UUID, Long> PENDING_DIALOGUE = new HashMap<>();
    private static final Map<UUID, Long> JOIN_STARE_UNTIL = new HashMap<>();
    private static final Set<UUID> PROTECTION_WARNING_PLAYED = new HashSet<>();
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FRENZY_GOLEMS = new HashMap<>();

    /**
     * Weak keys let an unloaded level drop out of this set. add() is true only on the first call
     * per level, so the boat sweep runs once per level.
     */
    private static final Set<ServerLevel> LEGACY_BOATS_CLEANED = Collections.newSetFromMap(new WeakHashMap<>());

    private static void handleWaterWalkingPursuit(ServerLevel level) {
        // Discard tagged horror boats near players, once per level.
        if (LEGACY_BOATS_CLEANED.add(level)) {
            // Only boats near players present on that first call are swept; boats loaded later are
            // left.
            for (ServerPlayer nearbyPlayer : level.m_6907_()) {
                for (Boat boat : level.m_6443_(Boat.class, nearbyPlayer.m_20191_().m_82377_(160.0D, 64.0D, 160.0D),
                        boat -> boat.getPersistentData().m_128471_("LostHopeHorrorBoat"))) {
                    // Passengers are dismounted before the boat is removed.
                    boat.m_20197_().forEach(Entity::m_8127_);
                    boat.m_146870_();
                }
            }
        }

        for (ServerPlayer player : level.m_6907_()) {
            // The box reaches 96 blocks sideways and 32 vertically; creations chase at 0.75, G3ry
            // at 0.60.
            AABB chaseArea = player.m_20191_().m_82377_(96.0D, 32.0D, 96.0D);
            for (C0rrupt3dCr344t10nEntity creation : level.m_6443_(C0rrupt3dCr344t10nEntity.class, chaseArea, creation -> creation.isAggressiveFor(player))) {
                applyWaterRun(level, creation, player, 0.75D);
            }
            for (G3ryEntity g3ry : level.m_6443_(G3ryEntity.class, chaseArea, g3ry -> g3ry.isHostileFor(player))) {
                applyWaterRun(level, g3ry, player, 0.60D);
            }
        }
    }

    private static void applyWaterRun(ServerLevel level, Entity entity, ServerPlayer player, double speed) {
        if (entity.m_20159_()) {
            entity.m_8127_();
        }

        BlockPos position = entity.m_20183_();
        boolean inWater = entity.m_20072_()
                || level.m_6425_(position).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(position.m_7495_()).m_205070_(FluidTags.f_13131_);
        // Clearing the flag set below means an entity leaving water does not keep it.
        if (!inWater) {
            entity.m_20242_(false);
            return;
        }

        // Only elevate to the water surface when the horror is already touching water.
        double targetY = findWaterSurfaceY(level, position) + 0.05D;
        entity.m_20242_(true);
        entity.f_19789_ = 0.0F;
        entity.m_6034_(entity.m_20185_(), targetY, entity.m_20189_());

        Vec3 toward = player.m_20182_().m_82546_(entity.m_20182_());
        Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
        // A squared length of 0.01 is 0.1 blocks, so an entity right under the player keeps its
        // velocity and heading.
        if (horizontal.m_82556_() > 0.01D) {
            Vec3 movement = horizontal.m_82541_().m_82490_(speed);
            entity.m_20334_(movement.f_82479_, 0.0D, movement.f_82481_);
            // atan2 is measured from +X, so 90 degrees is subtracted. Moving toward +Z gives 90 -
            // 90 = 0; moving toward +X gives -90.
            float yaw = (float)(Math.atan2(movement.f_82481_, movement.f_82479_) * (180.0D / Math.PI)) - 90.0F;
            entity.m_146922_(yaw);
            entity.f_19859_ = yaw;
            entity.f_19812_ = true;
        }
    }

    /**
     * Climbs at most 16 blocks. A start outside water returns its own Y, and deeper water returns
     * start + 16.
     */
    private static double findWaterSurfaceY(ServerLevel level, BlockPos start) {
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        for (int i = 0; i < 16 && level.m_6425_(cursor).m_205070_(FluidTags.f_13131_); i++) {
            cursor.m_122173_(Direction.UP);
        }
        return cursor.m_123342_();
    }

    /**
     * Returns false for a non-server level or an unrecognized name. Names match exactly, and
     * feedback plays only on success.
     */
    public static boolean forceSelectedHorrorAggression(ServerPlayer player, String horror) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        switch (horror) {
            case "g3ry" -> forceG3ryAggression(serverLevel, player);
            case "creation", "c0rrupt3d_cr344t10n" -> forceCreationAggression(serverLevel, player);
            case "all", "both" -> forceAllHorrorAggression(serverLevel, player);
            default -> {
                return false;
            }
        }

        player.m_5661_(Component.m_237113_("They are coming.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        player.m_6330_(SoundEvents.f_215762_, SoundSource.HOSTILE, 2.0F, 0.8F);
        return true;
    }

    private static void forceG3ryAggression(ServerLevel level, ServerPlayer player) {
        boolean alreadyPresent = false;
        // G3ry in garden-memory or garden-stalker roles are skipped and do not count as present,
        // so a new one can still spawn.
        for (G3ryEntity g3ry : level.m_6443_(G3ryEntity.class, player.m_20191_().m_82400_(128.0D), g3ry -> g3ry.isTargetingPlayer(player))) {
            if (g3ry.isGardenMemoryFor(player) || g3ry.isGardenStalkerFor(player)) {
                continue;
            }
            alreadyPresent = true;
            g3ry.makeImmediateLunge(player);
        }
        if (!alreadyPresent) {
            G3ryEntity spawned = ModEntities.G3RY.get().m_20615_(level);
            if (spawned != null) {
                // Scaling the look vector by -22 horizontally puts the spawn 22 blocks behind,
                // less when the player looks steeply up or down.
                Vec3 behind = player.m_20154_().m_82542_(-22.0D, 0.0D, -22.0D);
                BlockPos spawnAt = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274561_(player.m_20185_() + behind.f_82479_, player.m_20186_(), player.m_20189_() + behind.f_82481_));
                spawned.m_7678_(spawnAt.m_123341_() + 0.5D, spawnAt.m_123342_(), spawnAt.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
                spawned.setVariant(0);
                level.m_7967_(spawned);
                spawned.makeImmediateLunge(player);
            }
        }
    }

    private static void forceCreationAggression(ServerLevel level, ServerPlayer player) {
        boolean alreadyPresent = false;
        // Every creation within 128 blocks is sent running, with no filter.
        for (C0rrupt3dCr344t10nEntity creation : level.m_6443_(C0rrupt3dCr344t10nEntity.class, player.m_20191_().m_82400_(128.0D), creation -> true)) {
            alreadyPresent = true;
            creation.beginRunning(player);
        }
        if (!alreadyPresent) {
            spawnC0rrupt3dCr344t10n(level, player, true);
        }
    }

    private static void forceAllHorrorAggression(ServerLevel level, ServerPlayer player) {
        forceG3ryAggression(level, player);
        forceCreationAggression(level, player);
    }

    private static void spawnCreationTeleportCapture(ServerLevel overworld, ServerPlayer player) {
        // Runs only in this dimension, which is exactly the one spawnC0rrupt3dCr344t10n refuses.
        if (overworld.m_46472_() != Level.f_46428_) return;
        C0rrupt3dCr344t10nEntity creation = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(overworld);
        if (creation == null) return;
        creation.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_() + 180.0F, 0.0F);
        overworld.m_7967_(creation);
        // The creation is added and removed at once, before the player is sent away.
        creation.m_146870_();
        LostHopeDimensions.sendToCreation(player);
    }

    private static void spawnC0rrupt3dCr344t10n(ServerLevel level, ServerPlayer player, boolean forceAngry) {
        if (level.m_46472_() == Level.f_46428_) return;
        C0rrupt3dCr344t10nEntity creation = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(level);
        if (creation == null) return;

        boolean angrySpawn = forceAngry || PlayerHorrorData.creationAngryPending(player);
        Vec3 wave = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        // Looking straight up or down leaves almost no horizontal component, so +Z is used instead
        // of normalizing a near-zero vector.
        if (wave.m_82556_() < 0.001D) wave = new Vec3(0.0D, 0.0D, 1.0D);
        wave = wave.m_82541_();

        // Angry spawns use a tighter ring of 30 to 42 blocks; calm ones use 24 to 52.
        double minDistance = angrySpawn ? 30.0D : 24.0D;
        double maxDistance = angrySpawn ? 42.0D : 52.0D;
        BlockPos spawnPos = null;

        // Pick a spawn spot outside the player's direct line of sight.
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            double distance = minDistance + level.f_46441_.m_188500_() * (maxDistance - minDistance);
            int x = (int)Math.floor(player.m_20185_() + direction.f_82479_ * distance);
            int z = (int)Math.floor(player.m_20189_() + direction.f_82481_ * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);

            // The ground block and the one above must both pass this check.
            if (!level.m_8055_(candidate).m_60795_() || !level.m_8055_(candidate.m_7494_()).m_60795_()) {
                continue;
            }

            Vec3 candidateEye = new Vec3(candidate.m_123341_() + 0.5D, candidate.m_123342_() + 1.4D, candidate.m_123343_() + 0.5D);
            Vec3 toCandidate = candidateEye.m_82546_(player.m_146892_()).m_82541_();
            Vec3 look = player.m_20252_(1.0F).m_82541_();
            // A dot product above 0.985 means the candidate sits within roughly 10 degrees of the
            // look direction, so only spots outside that narrow cone are accepted.
            if (toCandidate.m_82526_(look) <= 0.985D) {
                spawnPos = candidate;
                break;
            }
        }

        // This fallback, after 48 failed tries, skips both the clearance and sight checks and
        // places the creation minDistance blocks opposite the horizontal look.
        if (spawnPos == null) {
            Vec3 away = wave.m_82490_(-1.0D);
            int x = (int)Math.floor(player.m_20185_() + away.f_82479_ * minDistance);
            int z = (int)Math.floor(player.m_20189_() + away.f_82481_ * minDistance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            spawnPos = new BlockPos(x, y, z);
        }

        creation.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        level.m_7967_(creation);
        // Read before the setter below, so the first spawn for a player always counts as uneasy;
        // later spawns are uneasy only 5% of the time.
        boolean firstSeen = !PlayerHorrorData.creationFirstSpawnSeen(player);
        boolean uneasy = firstSeen || level.f_46441_.m_188501_() < 0.05F;
        PlayerHorrorData.setCreationFirstSpawnSeen(player);

        if (angrySpawn) {
            // Clears the pending flag so an angry spawn is consumed once.
            PlayerHorrorData.setCreationAngryPending(player, false);
            creation.beginRunning(player, uneasy);
            // The sound reaches every online player on the server, not only those in this level.
            for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
                online.m_6330_(SoundEvents.f_215762_, SoundSource.HOSTILE, 3.0F, 0.72F);
            }
        } else {
            creation.beginStalking(player, uneasy);
            player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.62F);
        }
    }

    private static void triggerRandomSkyDrop(ServerLevel level, ServerPlayer player) {
        // nextInt(257) minus 128 gives an offset of -128 to 128 blocks on each axis.
        int x = player.m_20183_().m_123341_() + level.f_46441_.m_188503_(257) - 128;
        int z = player.m_20183_().m_123343_() + level.f_46441_.m_188503_(257) - 128;
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Capped 5 below the build limit. Ground at 64 gives y = 134.
        double y = Math.min(level.m_151558_() - 5, ground + 70.0D);

        player.m_8999_(level, x + 0.5D, y, z + 0.5D, player.m_146908_(), player.m_146909_());
        // The effect lasts 600 ticks, which is 30 seconds.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 600, 0, false, false, true));
        player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.5F, 0.65F);
    }

    private static void startIronGolemFrenzy(IronGolem golem, long until) {
        // The value is an absolute game tick at which the frenzy ends.
        FRENZY_GOLEMS.put(golem.m_20148_(), until);
        golem.m_6710_(null);
        golem.m_7870_(0);
        golem.m_21662_();
    }

    private static void tickIronGolemFrenzy(ServerLevel level, long gameTime) {
        var iterator = FRENZY_GOLEMS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var entity = level.m_8791_(entry.getKey());
            // An entry is dropped when its golem is not found in this level, fails the check, or
            // has reached its end tick.
            if (!(entity instanceof IronGolem golem) || !golem.m_6084_() || gameTime >= entry.getValue()) {
                iterator.remove();
                continue;
            }

            golem.m_6710_(null);
            golem.m_7870_(0);
            // Every 10 ticks the golem swings and heads to a random spot within 6 blocks on X and
            // Z, at speed 1.45.
            if (gameTime % 10L == 0L) {
                golem.m_6674_(InteractionHand.MAIN_HAND);
                var random = level.f_46441_;
                BlockPos dest = golem.m_20183_().m_7918_(random.m_188503_(13) - 6, 0, random.m_188503_(13) - 6);
                golem.m_21573_().m_26519_(dest.m_123341_() + 0.5D, dest.m_123342_(), dest.m_123343_() + 0.5D, 1.45D);
                level.m_8767_(ParticleTypes.f_123792_, golem.m_20185_(), golem.m_20186_() + 2.1D, golem.m_20189_(), 2, 0.25D, 0.25D, 0.25D, 0.01D);
            }
        }
    }

    private static boolean forceDoor(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.m_20183_();
        // Searches 11x7x11 around the player and opens the first closed door it finds.
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-5, -3, -5), base.m_7918_(5, 3, 5))) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof DoorBlock) || state.m_61143_(DoorBlock.f_52727_)) continue;
            ((DoorBlock)state.m_60734_()).m_153165_(player, level, state, pos.m_7949_(), true);
            level.m_5594_(null, pos, SoundEvents.f_12627_, SoundSource.BLOCKS, 1.0F, 0.92F + level.f_46441_.m_188501_() * 0.12F);
            player.m_6330_(ModSounds.G3RY_JOIN.get(), SoundSource.AMBIENT, 4.0F, 1.0F);
            PlayerHorrorData.setDoorUsed(player);
            return true;
        }
        return false;
    }

    private static void triggerPhantomJoin(ServerLevel level, ServerPlayer player) {
        // 1200 ticks is one minute at 20 ticks per second.
        long warningEnd = level.m_46467_() + 20 * 60L;
        JOIN_STARE_UNTIL.put(player.m_20148_(), warningEnd);
        // Removing the flag lets the protection warning play again for this join.
        PROTECTION_WARNING_PLAYED.remove(player.m_20148_());
        refreshPassiveProtectionStare(level, player, warningEnd);
        LOGGER.info("[Lost Hope] G3ry join triggered for {}; passive protection-stare active for 1 minute", player.m_36316_().getName());
        // Schedule the first stalk if it has neither happened nor been scheduled yet.
        if (!PlayerHorrorData.firstStalkUsed(player)
                && PlayerHorrorData.firstStalkAt(player) == 0L) {
            // Zero means unscheduled. The first stalk lands 3600 to 7200 ticks ahead, which is 3
            // to 6 minutes.
            PlayerHorrorData.setFirstStalkAt(player, level.m_46467_()
                    + 60 * 60L + level.f_46441_.m_188503_(60 * 60 + 1));
        }
        send(player, HorrorPacket.Type.FREEZE_THEN_PHANTOM_JOIN);
        // Dialogue is queued 100 to 200 ticks ahead, 5 to 10 seconds.
        PENDING_DIALOGUE.put(player.m_20148_(), level.m_46467_() + 100 + level.f_46441_.m_188503_(101));
    }

    private static void sendRandomDialogue(ServerLevel level, ServerPlayer player) {
        G3ryConversationSystem.begin(level, player);
    }

    private static void send(ServerPlayer player, HorrorPacket.Type type) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(type));
    }

    private static void tryDoor(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-3, -2, -3), base.m_7918_(3, 2, 3))) {
            BlockState state = level.m_8055_(pos);
            // Each closed door in the 7x5x7 box rolls the chance separately, and the first success
            // stops the search.
            if (!(state.m_60734_() instanceof DoorBlock) || state.m_61143_(DoorBlock.f_52727_)
                    || !(level.f_46441_.m_188500_() < LostHopeConfig.DOOR_CHANCE.get())) continue;
            ((DoorBlock) state.m_60734_()).m_153165_(player, level, state, pos.m_7949_(), true);
            level.m_5594_(null, pos, SoundEvents.f_12627_, SoundSource.BLOCKS, 1.0F, 0.92F + level.f_46441_.m_188501_() * 0.12F);
            player.m_6330_(ModSounds.G3RY_JOIN.get(), SoundSource.AMBIENT, 4.0F, 1.0F);
            PlayerHorrorData.setDoorUsed(player);
            return;
        }
    }

    private static void spawnG3ry(ServerLevel level, ServerPlayer player, boolean deterministicAtmosphere) {
        // Forced atmosphere always uses a distant spot; otherwise 18% of spawns are distant and
        // the rest appear 4 blocks ahead.
        boolean distant = deterministicAtmosphere || level.f_46441_.m_188501_() < 0.18F;
        BlockPos spawnPos;
        if (distant) {
            spawnPos = findAtmosphericG3ryPosition(level, player);
        } else {
            Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
            if (look.m_82556_() < 0.001D) {
                look = new Vec3(0.0D, 0.0D, 1.0D);
            }
            look = look.m_82541_();
            Vec3 front = player.m_20182_().m_82549_(look.m_82490_(4.0D));
            int topY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(front.f_82479_), (int) Math.floor(front.f_82481_));
            spawnPos = new BlockPos((int) Math.floor(front.f_82479_), topY, (int) Math.floor(front.f_82481_));
        }

        G3ryEntity g3ry = ModEntities.G3RY.get().m_20615_(level);
        if (g3ry != null) {
            g3ry.setVariant(level.f_46441_.m_188503_(4));
            g3ry.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
            if (distant) {
                g3ry.makeDistantLure(player);
            }
            level.m_7967_(g3ry);
            player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 10.0F, 0.55F);
        }

        // Set even when entity creation returns null. 4800 ticks is 4 minutes.
        G3RY_ENCOUNTER_COOLDOWN.put(player.m_20148_(), level.m_46467_() + 4800L);
        PlayerHorrorData.setG3ryUsed(player);
    }

}
