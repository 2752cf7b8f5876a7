package com.torratix.losthope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

public final class CommonEvents {
    private static final Map<UUID, UUID> CREATION_ESCAPE_HUNTERS = new HashMap<>();
    private static final List<PendingPoiPlacement> PENDING_POI_PLACEMENTS = new ArrayList<>();
    private static final ResourceLocation STRANGE_PILLAR_POI = new ResourceLocation("lost_hope", "strangepillar");
    private static final ResourceLocation ABANDONED_HOUSE_POI = new ResourceLocation("lost_hope", "strangehome");
    private static final ResourceLocation RESTAURANT_POI = new ResourceLocation("lost_hope", "strangerestaurant");
    private static final ResourceLocation WEIRD_STRUCTURE_POI = new ResourceLocation("lost_hope", "weirdstructure");
    private static final ResourceLocation STABLES_POI = new ResourceLocation("lost_hope", "stables");

    private static void tickOverworldPoiStructures(ServerLevel level, ServerPlayer player, long gameTime) {
        if (level.m_46472_() != Level.f_46428_ || player.m_5833_())
            return;

        // Day index from the day time: 30000 gives day 1.
        long day = level.m_46468_() / 24000L;
        PoiWorldData data = PoiWorldData.get(level);
        data.initialize(level, gameTime, day);
        data.initializeEarlyPillar(level, gameTime, day);
        data.initializeStables(level, gameTime, day);
        // Older saves kept the completion flags on the player
        CompoundTag legacy = player.getPersistentData();
        // Legacy flags can only mark a structure done, never undo it.
        if (legacy.m_128471_("losthopeHouseDone"))
            data.markHouseDone();
        if (legacy.m_128471_("losthopeRestaurantDone"))
            data.markRestaurantDone();

        // The day-0 pillar is only tried on day 0. Seeing any later day marks it done without
        // placing it.
        if (!data.pillarDay0Done()) {
            if (day != 0L) {
                data.markPillarDay0Done();
            } else if (data.pillarDay0At() > 0L && gameTime >= data.pillarDay0At()
                    && placePoiTemplate(level, player, STRANGE_PILLAR_POI, 22, 38, true)) {
                data.markPillarDay0Done();
            }
        }

        if (!data.pillarEarlyDone()) {
            // The early pillar may appear on days 1 to 3 and is given up after day 3.
            if (day > 3L) {
                data.markPillarEarlyDone();
            } else if (day >= 1L && data.pillarEarlyAt() > 0L && gameTime >= data.pillarEarlyAt()
                    && placePoiTemplate(level, player, STRANGE_PILLAR_POI, 22, 38, true)) {
                data.markPillarEarlyDone();
            }
        }

        // The house and restaurant have no day limit and retry each tick until placement succeeds.
        if (!data.houseDone() && gameTime >= data.houseAt()
                && placePoiTemplate(level, player, ABANDONED_HOUSE_POI, 40, 85, false))
            data.markHouseDone();

        if (!data.restaurantDone() && gameTime >= data.restaurantAt()
                && placePoiTemplate(level, player, RESTAURANT_POI, 50, 100, false))
            data.markRestaurantDone();

        if (!data.stablesDone()) {
            if (day != 0L) {
                data.markStablesDone();
            } else if (data.stablesAt() > 0L && gameTime >= data.stablesAt()
                    && placePoiTemplate(level, player, STABLES_POI, 25, 50, false)) {
                data.markStablesDone();
            }
        }

        BloodNightData bloodNight = BloodNightData.get(level);
        // At most one weird structure per blood-night day.
        if (bloodNight.active() && data.weirdStructureLastBloodNightDay() != day
                && placePoiTemplate(level, player, WEIRD_STRUCTURE_POI, 30, 40, false))
            data.markWeirdStructureForBloodNight(day);
    }

    public static boolean forcePlacePoiStructure(ServerPlayer player, String structureName) {
        ServerLevel level = player.m_284548_();
        if (level.m_46472_() != Level.f_46428_)
            return false;
        return switch (structureName) {
            case "strangepillar" -> placePoiTemplate(level, player, STRANGE_PILLAR_POI, 22, 38, true);
            case "strangehome" -> placePoiTemplate(level, player, ABANDONED_HOUSE_POI, 40, 85, false);
            case "strangerestaurant" -> placePoiTemplate(level, player, RESTAURANT_POI, 50, 100, false);
            case "weirdstructure" -> placePoiTemplate(level, player, WEIRD_STRUCTURE_POI, 30, 40, false);
            case "stables" -> placePoiTemplate(level, player, STABLES_POI, 25, 50, false);
            default -> false;
        };
    }

    private static boolean placePoiTemplate(ServerLevel level, ServerPlayer player, ResourceLocation id, int minDistance, int maxDistance, boolean floatingPillar) {
        StructureTemplate template = level.m_215082_().m_230359_(id);
        Vec3i size = template.m_163801_();
        // A template with any zero dimension fails, so callers retry on a later tick.
        if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0)
            return false;

        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down: fall back to the yaw direction
        if (forward.m_82556_() < 1.0E-2D) {
            float yaw = player.m_146908_() * ((float) Math.PI / 180F);
            forward = new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
        }
        forward = forward.m_82541_();

        // Each block of ten attempts pushes the range 24 blocks further out. For the house (40 to
        // 85), attempts 10 to 19 would draw from 64 to 109.
        for (int attempt = 0; attempt < 40; attempt++) {
            int extraDistance = (attempt / 10) * 24;
            int adjustedMin = minDistance + extraDistance;
            int adjustedMax = maxDistance + extraDistance;
            // The draw includes the upper bound: 40 to 85 gives nextInt(46), so 40 to 85. Math.max
            // keeps the bound at least 1 if max is below min.
            int distance = adjustedMin + level.f_46441_.m_188503_(Math.max(1, adjustedMax - adjustedMin + 1));
            int centerX = Mth.m_14107_(player.m_20185_() + forward.f_82479_ * distance);
            int centerZ = Mth.m_14107_(player.m_20189_() + forward.f_82481_ * distance);
            // This centres the footprint on the chosen point. A width of 9 puts the origin 4
            // blocks before the centre.
            int originX = centerX - size.m_123341_() / 2;
            int originZ = centerZ - size.m_123343_() / 2;
            // The heightmap gives the first free Y, so minus one is the top ground block and
            // groundY + 1 rests on it.
            int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ) - 1;
            // The pillar hovers 20 blocks above the ground
            int originY = floatingPillar ? groundY + 20 : groundY + 1;
            BlockPos origin = new BlockPos(originX, originY, originZ);

            level.m_6325_(originX >> 4, originZ >> 4);
            // Here + binds tighter than >>, so this loads the chunk of the far corner.
            level.m_6325_(originX + size.m_123341_() >> 4, originZ + size.m_123343_() >> 4);

            // The area is cleared now and again just before placing, since blocks may change
            // during the five-tick wait.
            clearPoiCollisionVolume(level, origin, size);

            // The template itself is placed a few ticks later
            PENDING_POI_PLACEMENTS.add(new PendingPoiPlacement(level, id, origin, size, level.m_46467_() + 5L));
            return true;
        }
        return false;
    }

    private static void tickPendingPoiPlacements(ServerLevel level, long gameTime) {
        Iterator<PendingPoiPlacement> iterator = PENDING_POI_PLACEMENTS.iterator();
        while (iterator.hasNext()) {
            PendingPoiPlacement pending = iterator.next();
            // Entries for other levels, or not yet due, stay queued for a later tick.
            if (pending.level() != level || gameTime < pending.placeAt())
                continue;
            StructureTemplate template = level.m_215082_().m_230359_(pending.id());
            clearPoiCollisionVolume(level, pending.origin(), pending.size());
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .m_74377_(Mirror.NONE)
                    .m_74379_(Rotation.NONE)
                    .m_74392_(false);
            template.m_230328_(level, pending.origin(), pending.origin(), settings, level.f_46441_, 2);
            // Removed after placing so each entry is placed only once.
            iterator.remove();
        }
    }

    private static void clearPoiCollisionVolume(ServerLevel level, BlockPos origin, Vec3i size) {
        int padding = 1;

        // One block of padding on both sides in x and z and above the top, but none below, so the
        // ground under the origin stays. Width 5 clears x from -1 to 5.
        for (int x = -padding; x < size.m_123341_() + padding; x++) {
            for (int y = 0; y < size.m_123342_() + padding; y++) {
                for (int z = -padding; z < size.m_123343_() + padding; z++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Cells that are already air and hold no fluid are left untouched.
                    if (state.m_60795_() && level.m_6425_(pos).m_76178_())
                        continue;
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    private static void spawnCreationEscapeHunter(ServerLevel level, ServerPlayer player) {
        // Any earlier hunter for this player is discarded first, so each player has at most one
        // tracked hunter.
        UUID oldId = CREATION_ESCAPE_HUNTERS.remove(player.m_20148_());
        if (oldId != null) {
            Entity old = level.m_8791_(oldId);
            if (old != null)
                old.m_146870_();
        }

        Vec3 awayFromExit = player.m_20182_().m_82546_(Vec3.m_82512_(LostHopeDimensions.creationExitDoorPos()));
        Vec3 horizontal = new Vec3(awayFromExit.f_82479_, 0.0D, awayFromExit.f_82481_);
        // A player standing on the exit door's column falls back to +x.
        if (horizontal.m_82556_() < 1.0E-3D)
            horizontal = new Vec3(1.0D, 0.0D, 0.0D);
        horizontal = horizontal.m_82541_();

        int x = Mth.m_14107_(player.m_20185_() + horizontal.f_82479_ * 30.0D);
        int z = Mth.m_14107_(player.m_20189_() + horizontal.f_82481_ * 30.0D);
        int y = LostHopeDimensions.creationSurfaceY() + 1;
        level.m_6325_(x >> 4, z >> 4);

        C0rrupt3dCr344t10nEntity hunter = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(level);
        if (hunter == null)
            return;

        // The hunter gets the player's yaw turned 180 degrees.
        hunter.m_7678_(x + 0.5D, y, z + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        hunter.beginCreationEscapeChase(player);
        level.m_7967_(hunter);
        CREATION_ESCAPE_HUNTERS.put(player.m_20148_(), hunter.m_20148_());
    }

    private record PendingPoiPlacement(ServerLevel level, ResourceLocation id, BlockPos origin, Vec3i size, long placeAt) {
    }
}
