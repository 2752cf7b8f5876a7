package com.torratix.losthope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonEvents {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonEvents.class);
    private static final Map<UUID, Long> PENDING_DIALOGUE = new HashMap<>();
    private static final Map<BlockPos, Long> TEMP_BEDROCK = new HashMap<>();
    private static final Map<UUID, MobStare> STARING_MOBS = new HashMap<>();
    private static final Map<UUID, Long> JOIN_STARE_UNTIL = new HashMap<>();
    private static final Set<UUID> PROTECTION_WARNING_PLAYED = new HashSet<>();
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FLOATING_TREE_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FLOATING_BLOCK_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> RUINED_CHUNK_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> CORRUPTION_GRACE_UNTIL = new HashMap<>();
    /**
     * LinkedHashMap keeps ruined chunks in the order they were added.
     */
    private static final Map<ChunkPos, RuinedChunkTask> RUINED_CHUNKS = new LinkedHashMap<>();
    private static final Set<ChunkPos> COMPLETED_RUINED_CHUNKS = new HashSet<>();
    private static final Set<ChunkPos> GUARANTEED_RUINED_TARGETS = new HashSet<>();
    private static final Map<UUID, UUID> CREATION_REVEALS = new HashMap<>();
    private static final Map<UUID, Integer> CREATION_REVEAL_VISIBLE_TICKS = new HashMap<>();
    private static final Map<UUID, Long> CREATION_HOUSE_UNLOCK_AT = new HashMap<>();
    private static final Map<UUID, UUID> CREATION_ESCAPE_HUNTERS = new HashMap<>();
    private static final Map<UUID, Long> SKY_DROP_AT = new HashMap<>();
    private static final Map<UUID, Long> FRENZY_GOLEMS = new HashMap<>();
    private static final Set<UUID> NATURAL_NOCLIP_USED = new HashSet<>();
    private static final List<PendingPoiPlacement> PENDING_POI_PLACEMENTS = new ArrayList<>();
    private static final ResourceLocation STRANGE_PILLAR_POI = new ResourceLocation("lost_hope", "strangepillar");
    private static final ResourceLocation ABANDONED_HOUSE_POI = new ResourceLocation("lost_hope", "strangehome");
    private static final ResourceLocation RESTAURANT_POI = new ResourceLocation("lost_hope", "strangerestaurant");
    private static final ResourceLocation WEIRD_STRUCTURE_POI = new ResourceLocation("lost_hope", "weirdstructure");
    private static final ResourceLocation STABLES_POI = new ResourceLocation("lost_hope", "stables");
    private static final String POI_START_TICK = "losthopePoiStartTick";
    private static final String POI_PILLAR_AT = "losthopePillarAt";
    private static final String POI_HOUSE_AT = "losthopeHouseAt";
    private static final String POI_RESTAURANT_AT = "losthopeRestaurantAt";
    private static final String POI_PILLAR_DONE = "losthopePillarDone";
    private static final String POI_HOUSE_DONE = "losthopeHouseDone";
    private static final String POI_RESTAURANT_DONE = "losthopeRestaurantDone";
    private static final Map<UUID, Long> MAJOR_EVENT_LOCK_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> LAST_MAJOR_EVENT_AT = new HashMap<>();
    private static final Map<UUID, String> LAST_MAJOR_EVENT = new HashMap<>();
    private static final Map<String, TorchFlicker> TORCH_FLICKERS = new HashMap<>();
    private static final Map<UUID, UUID> PARANORMAL_REVEALS = new HashMap<>();
    private static final Map<UUID, Integer> PARANORMAL_VISIBLE_TICKS = new HashMap<>();
    /**
     * Weak keys let an unloaded level be collected without removing it from this set.
     */
    private static final Set<ServerLevel> LEGACY_BOATS_CLEANED = Collections.newSetFromMap(new WeakHashMap<>());
    private static final String HORROR_BOAT = "LostHopeHorrorBoat";

    @SubscribeEvent
    public static void preventLostHopeFallDamage(LivingFallEvent event) {
        // Fall distance is reset as well as cancelling the event, so no distance built up here
        // carries into a later landing.
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == LostHopeDimensions.LOST_HOPE) {
            player.f_19789_ = 0f;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void preventCustomDimensionEntities(EntityJoinLevelEvent event) {
        // Client-side levels are skipped so only the server decides which entities may join.
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Outside the custom dimensions, and for the allowed entity kinds inside them, the entity may join.
        if (event.getLevel().m_46472_() != LostHopeDimensions.LOST_HOPE
                && event.getLevel().m_46472_() != LostHopeDimensions.GARDEN
                && event.getLevel().m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN
                && event.getLevel().m_46472_() != LostHopeDimensions.CREATION
                && event.getLevel().m_46472_() != LostHopeDimensions.THRESHOLD
                && event.getLevel().m_46472_() != LostHopeDimensions.HOUSE_BETWEEN_DOORS
                || event.getEntity() instanceof Player
                || event.getEntity() instanceof ItemEntity
                || event.getEntity() instanceof ExperienceOrb
                || event.getEntity() instanceof G3ryEntity
                || event.getEntity() instanceof C0rrupt3dCr344t10nEntity) {

            // An iron golem joining within 40 blocks of a player whose join stare is still running
            // starts a frenzy that ends when that player's stare window ends. Only the first
            // matching player is used.
            if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof IronGolem golem) {
                long now = level.m_46467_();
                for (ServerPlayer player : level.m_6907_()) {
                    long until = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
                    // Squared distance is compared with 40 * 40, so no square root is needed.
                    if (now >= until || player.m_20280_(golem) > 40.0 * 40.0) {
                        continue;
                    }

                    startIronGolemFrenzy(golem, until);
                    break;
                }
            }
            // A passive mob that joins during a player's stare window, within the same 40-block
            // radius, gets a stare on that player ending at the same tick as the window.
            if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Mob mob && isPassiveForProtectionStare(mob)) {
                long now = level.m_46467_();
                for (ServerPlayer player : level.m_6907_()) {
                    long until = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
                    if (now < until && player.m_20280_(mob) <= 40.0 * 40.0) {
                        attachStare(mob, player, until);
                        break;
                    }
                }
            }
            return;
        }

        // Any other entity kind joining one of the custom dimensions is refused.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void disableWitherRoseDamageDuringCorruptedChase(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_284548_().m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN
                || !event.getSource().m_276093_(DamageTypes.f_268493_)) {
            return;
        }
        long entered = PlayerHorrorData.dimensionEnteredAt(player);
        // Zero means no entry time is recorded, so the wither protection is not granted.
        if (entered == 0L) {
            return;
        }
        // Wither damage is cancelled once the player has spent 1400 ticks in the Corrupted Garden.
        if (player.m_284548_().m_46467_() - entered >= 1_400L) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void protectTrustingPassiveMobs(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        // Only attacks whose source entity is a server player and whose target is a passive mob
        // are handled here.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(event.getEntity() instanceof Mob mob) || !isPassiveForProtectionStare(mob)) {
            return;
        }

        long now = player.m_284548_().m_46467_();
        long stareUntil = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
        // Once the stare window has passed, attacks proceed normally.
        if (now >= stareUntil) {
            return;
        }

        event.setCanceled(true);
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);

        Vec3 away = mob.m_20182_().m_82546_(player.m_20182_());
        // The push is skipped when the mob and the player share almost the same position, because
        // the direction would be undefined. 0.0001 squared is a distance of 0.01.
        if (away.m_82556_() > 0.0001) {
            // The mob is pushed 0.28 horizontally away from the player and 0.08 upward.
            Vec3 push = away.m_82541_().m_82490_(0.28);
            mob.m_5997_(push.f_82479_, 0.08, push.f_82481_);
        }

        player.m_5661_(Component.m_237113_("It trusts you.").m_130940_(ChatFormatting.GRAY), true);
        // Set.add is true only the first time for a player, and nothing here removes entries, so
        // the sound plays once per player.
        if (PROTECTION_WARNING_PLAYED.add(player.m_20148_())) {
            player.m_6330_(ModSounds.G3RY_JOIN.get(), SoundSource.AMBIENT, 2.5f, 0.85f);
        }
    }

    @SubscribeEvent
    public static void onWhiteHavenEntityInteract(PlayerInteractEvent.EntityInteract event) {
        handleWhiteHavenChoice(event, event.getTarget());
    }

    @SubscribeEvent
    public static void onWhiteHavenEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        handleWhiteHavenChoice(event, event.getTarget());
    }

    private static void handleWhiteHavenChoice(PlayerInteractEvent event, Entity target) {
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof ServerPlayer player)
                || player.m_284548_().m_46472_() != LostHopeDimensions.WHITE_HAVEN
                || !(target instanceof G3ryEntity g3ry)
                || !g3ry.getPersistentData().m_128441_("LostHopeEndingChoice")) {
            return;
        }

        InteractionResult result = WhiteHaven.choose(
                player,
                g3ry,
                g3ry.getPersistentData().m_128451_("LostHopeEndingChoice"),
                event.getHand()
        );
        // Cancelling with a result stops the normal interaction with the entity.
        event.setCancellationResult(result);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onCreationBookOpened(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof ServerPlayer player)
                || player.m_284548_().m_46472_() != LostHopeDimensions.CREATION
                || !event.getItemStack().m_150930_(Items.f_42614_)
                || CREATION_REVEALS.containsKey(player.m_20148_())) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // Negating x and z and zeroing y gives the horizontal direction behind the player. Looking
        // (0.6, -0.8, 0) gives (-0.6, 0, 0), normalised to (-1, 0, 0), so the entity lands 2.4
        // blocks behind.
        Vec3 back = player.m_20154_().m_82542_(-1, 0, -1);
        // Looking straight up or down leaves almost no horizontal part, so a fixed direction is
        // used instead of normalising a near-zero vector.
        if (back.m_82556_() < 0.001) {
            back = new Vec3(0, 0, -1);
        }

        back = back.m_82541_();
        C0rrupt3dCr344t10nEntity entity = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(level);
        // Nothing is recorded when creation fails, so the next time the book is opened the spawn
        // is tried again.
        if (entity == null) {
            return;
        }

        double x = player.m_20185_() + back.f_82479_ * 2.4;
        double z = player.m_20189_() + back.f_82481_ * 2.4;
        // Yaw plus 180 places it behind the player and facing the same way the player faces. Head
        // and body yaw are set too, so it does not turn on its first tick.
        entity.m_7678_(x, player.m_20186_(), z, player.m_146908_() + 180f, 0f);
        entity.m_5616_(player.m_146908_() + 180f);
        entity.f_20883_ = player.m_146908_() + 180f;
        entity.m_21557_(true);
        entity.m_20331_(true);
        level.m_7967_(entity);
        CREATION_REVEALS.put(player.m_20148_(), entity.m_20148_());
        // The visible-tick count for a new reveal starts at zero.
        CREATION_REVEAL_VISIBLE_TICKS.put(player.m_20148_(), 0);
    }

    /**
     * The entity counts as seen when any of five points on its box is near the view direction and
     * not blocked. The points are near the top, the centre, near the bottom, and the two x edges,
     * each inset so it stays inside the box.
     */
    private static boolean isCreationEntityVisible(ServerPlayer player, Entity entity) {
        Vec3 eye = player.m_146892_();
        Vec3 view = player.m_20252_(1f).m_82541_();
        AABB box = entity.m_20191_();
        Vec3[] samples = new Vec3[] {
                new Vec3(box.m_82399_().f_82479_, box.f_82292_ - 0.15, box.m_82399_().f_82481_),
                box.m_82399_(),
                new Vec3(box.m_82399_().f_82479_, box.f_82289_ + 0.20, box.m_82399_().f_82481_),
                new Vec3(box.f_82288_ + 0.08, box.m_82399_().f_82480_, box.m_82399_().f_82481_),
                new Vec3(box.f_82291_ - 0.08, box.m_82399_().f_82480_, box.m_82399_().f_82481_)
        };
        for (Vec3 sample : samples) {
            Vec3 toward = sample.m_82546_(eye);
            // An eye at the sample point counts as seeing it, which also avoids normalising a zero
            // vector.
            if (toward.m_82556_() < 0.0001) {
                return true;
            }

            // A dot product below 0.35 means the point is more than about 69 degrees off the view
            // direction.
            if (view.m_82526_(toward.m_82541_()) < 0.35) {
                continue;
            }

            HitResult hit = player.m_9236_().m_45547_(new ClipContext(
                    eye,
                    sample,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            // The ray checks only block colliders and ignores fluids, so water does not hide the
            // entity. A block hit within 0.5 of the sample still counts as seen.
            if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(sample) < 0.25) {
                return true;
            }
        }

        return false;
    }

    @SubscribeEvent
    public static void preventBloodNightSleeping(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof ServerPlayer player)
                || player.m_284548_().m_46472_() != Level.f_46428_
                || !(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof BedBlock)) {
            return;
        }

        // Day time modulo 24000 gives the time within the current day. Ticks 12000 to 22999 count
        // as night, so sleep is blocked only then, only in the overworld, and only while the blood
        // night is active.
        long timeOfDay = player.m_284548_().m_46468_() % 24_000L;
        if (timeOfDay >= 12_000L && timeOfDay < 23_000L && BloodNightData.get(player.m_284548_()).active()) {
            // A player whose ending choice is 1 may still sleep.
            if (PlayerHorrorData.endingChoice(player) == 1) {
                return;
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_5661_(Component.m_237113_("I don't know if I can sleep right now...").m_130940_(ChatFormatting.WHITE), true);
        }
    }

    @SubscribeEvent
    public static void preventGardenSleeping(PlayerInteractEvent.RightClickBlock event) {
        // && binds tighter than ||, so this matches a bed in either garden dimension.
        if (event.getLevel().m_5776_()
                || event.getLevel().m_46472_() != LostHopeDimensions.GARDEN && event.getLevel().m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN
                || !(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof BedBlock)) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        event.getEntity().m_5661_(Component.m_237113_("Don't touch Gary's bed").m_130940_(ChatFormatting.RED), true);
    }

    @SubscribeEvent
    public static void rememberBaseInteractions(PlayerInteractEvent.RightClickBlock event) {
        // The click is only recorded and not cancelled, so the chest or door still opens.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player) || player.m_284548_().m_46472_() != Level.f_46428_) {
            return;
        }
        BlockState state = event.getLevel().m_8055_(event.getPos());
        if (state.m_60734_() instanceof ChestBlock) {
            PsychologicalHorrorDirector.rememberChest(player, event.getPos());
        } else if (state.m_60734_() instanceof DoorBlock) {
            PsychologicalHorrorDirector.rememberDoor(player, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onThresholdProgressionInteraction(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)
                || !ThresholdProgression.handleInteraction(player, event.getPos(), event.getHand())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private record TorchFlicker(ServerLevel level, BlockPos pos, BlockState state, long restoreAt) {
    }

    private record MobStare(UUID playerId, long expiresAt) {
    }

    private static final class RuinedChunkTask {
        private final ChunkPos chunk;
        private int columnIndex;

        private RuinedChunkTask(ChunkPos chunk) {
            this.chunk = chunk;
        }
    }

    private record PendingPoiPlacement(ServerLevel level, ResourceLocation id, BlockPos origin, Vec3i size, long placeAt) {
    }
}
