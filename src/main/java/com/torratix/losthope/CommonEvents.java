/*
 * Runs the server side of the mod's horror events by reacting to Forge events: falls, entity
 * joins, attacks, right clicks on blocks, entities and items, block breaks and placements, chat,
 * and the end of every level tick. levelTick first drains the queues kept here, such as pending
 * structure placements, torch restores and reveal watchers. It then hands each custom dimension to
 * its own branch and returns, leaving the Overworld path to compute blood night and call
 * tickPlayer once every 20 ticks for each player. tickPlayer rolls each encounter against
 * deadlines kept in PlayerHorrorData and in the static maps below. The spawn helpers pick
 * positions through shared finders such as normalizeStandPosition and findAtmosphericG3ryPosition.
 * triggerEvent, forceSelectedHorrorAggression and debugStatus are public entry points that reach
 * the same helpers outside the natural schedule.
 */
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
import com.torratix.losthope.network.BloodNightPacket;
import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;
import java.util.Iterator;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.vehicle.Boat;
import java.util.Comparator;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import java.util.Random;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.IronBarsBlock;

public final class CommonEvents {
    /**
     * Writes an info line when a natural floating tree, ruined chunk, floating block or phantom
     * join is triggered.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonEvents.class);
    /*
     * Per-player event state lives in static maps keyed by player UUID, shared by every level. The
     * Long maps hold absolute deadlines on the level clock that debugStatus reads; a missing entry
     * reads as 0, which counts as already expired.
     *
     * All of these maps are static and keyed by player UUID rather than by level, so every level's
     * tick reads and writes the same entries.
     *
     * Static maps shared by every level and player; entries stay until the code below removes or
     * overwrites them.
     *
     * Static state shared by every level; entries are keyed only by player UUID or chunk position, not
     * by dimension.
     */
    private static final Map<UUID, Long> PENDING_DIALOGUE = new HashMap<>();
    /**
     * Maps a block position to the game time at which its entry expires.
     *
     * Maps position to expiry time for blocks placed by spawnFloatingBedrock and
     * spawnFloatingBlock. A later placement at the same position replaces the earlier expiry.
     */
    private static final Map<BlockPos, Long> TEMPORARY_BLOCKS = new HashMap<>();
    /**
     * Maps a mob's UUID to the player it must keep facing and when that ends. attachStare fills
     * it, and tickTemporaryCorruption reads it every 5 ticks, dropping an entry once the mob is
     * gone, the player is offline or in another level, or the expiry has passed.
     */
    private static final Map<UUID, MobStare> STARING_MOBS = new HashMap<>();
    /**
     * Per-player end of the protection-stare window that triggerPhantomJoin sets to 1200 ticks
     * ahead. While the clock is before it, passive mobs and iron golems that join within 40 blocks
     * react to that player, and that player's attacks on passive mobs are cancelled; tickPlayer
     * removes the entry once it has passed.
     */
    private static final Map<UUID, Long> JOIN_STARE_UNTIL = new HashMap<>();
    /**
     * Holds a player only after the trust sound has played once in the current stare window; add()
     * returning false stops repeats, and triggerPhantomJoin and stare expiry clear it for the next
     * window.
     */
    private static final Set<UUID> PROTECTION_WARNING_PLAYED = new HashSet<>();
    /**
     * Shared deadline for G3ry encounters: stalks, night pursuits, cave watchers and the scheduled
     * first spawn all wait until the clock reaches it. spawnAdaptiveStalker removes the entry, and
     * its callers write a new one after a success.
     */
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();
    /**
     * Earliest time of the next natural floating tree for a player; set 36000 ticks ahead after
     * each one.
     */
    private static final Map<UUID, Long> FLOATING_TREE_COOLDOWN = new HashMap<>();
    /**
     * Earliest time of the next natural floating block; set 24000 ticks ahead after each one.
     */
    private static final Map<UUID, Long> FLOATING_BLOCK_COOLDOWN = new HashMap<>();
    /**
     * Earliest time of the next natural ruined chunk; set 54000 ticks ahead only when scheduling
     * the chunk succeeds.
     */
    private static final Map<UUID, Long> RUINED_CHUNK_COOLDOWN = new HashMap<>();
    /**
     * The first tickPlayer call for a player stores that time plus 2400 through computeIfAbsent;
     * floating trees and blocks wait for it, and nothing here overwrites or removes the entry.
     */
    private static final Map<UUID, Long> CORRUPTION_GRACE_UNTIL = new HashMap<>();
    /**
     * LinkedHashMap keeps ruined chunks in the order they were added.
     * Insertion order decides which queued chunk tickRuinedChunks empties next.
     */
    private static final Map<ChunkPos, RuinedChunkTask> RUINED_CHUNKS = new LinkedHashMap<>();
    /**
     * Chunks already emptied by tickRuinedChunks, or found empty at the probe in
     * ensureGuaranteedRuinedChunks; both schedulers skip any chunk in this set.
     */
    private static final Set<ChunkPos> COMPLETED_RUINED_CHUNKS = new HashSet<>();
    /**
     * Collects the eight direction-based target chunks that ensureGuaranteedRuinedChunks computes
     * on each of its runs.
     */
    private static final Set<ChunkPos> GUARANTEED_RUINED_TARGETS = new HashSet<>();
    /**
     * Player UUID to the entity spawned behind them when they opened the book in Creation. While
     * an entry exists, opening the book again spawns nothing, and the Creation branch of levelTick
     * removes it when the entity is seen or gone.
     */
    private static final Map<UUID, UUID> CREATION_REVEALS = new HashMap<>();
    /**
     * Consecutive checks in which the Creation reveal entity was visible; the Creation branch
     * resets it to 0 when not seen.
     */
    private static final Map<UUID, Integer> CREATION_REVEAL_VISIBLE_TICKS = new HashMap<>();
    /**
     * Time at which a player's Creation exit unlocks, set 200 ticks after they are first found
     * inside the house; putIfAbsent keeps that first value even if they leave and come back.
     */
    private static final Map<UUID, Long> CREATION_HOUSE_UNLOCK_AT = new HashMap<>();
    /**
     * The one escape hunter per player in Creation; spawnCreationEscapeHunter discards the
     * recorded one before it spawns a replacement.
     */
    private static final Map<UUID, UUID> CREATION_ESCAPE_HUNTERS = new HashMap<>();
    /**
     * Per-player deadline for the next random sky drop, created lazily by tickPlayer.
     */
    private static final Map<UUID, Long> SKY_DROP_AT = new HashMap<>();
    /**
     * Iron golem UUID to the end of its frenzy; tickIronGolemFrenzy drives each golem and drops
     * the entry when the golem is gone, dead or past that time.
     */
    private static final Map<UUID, Long> FRENZY_GOLEMS = new HashMap<>();
    /**
     * Players who have already had the rare natural house clip; the set is static, so it holds
     * only for as long as this class stays loaded.
     */
    private static final Set<UUID> NATURAL_NOCLIP_USED = new HashSet<>();
    /**
     * Structure templates queued by placePoiTemplate. tickPendingPoiPlacements runs first in every
     * level tick and places each entry in its own level once placeAt is reached.
     */
    private static final List<PendingPoiPlacement> PENDING_POI_PLACEMENTS = new ArrayList<>();
    /**
     * Structure template ids under the lost_hope namespace, loaded through the level's structure
     * template manager in placePoiTemplate and tickPendingPoiPlacements.
     */
    private static final ResourceLocation STRANGE_PILLAR_POI = new ResourceLocation("lost_hope", "strangepillar");
    private static final ResourceLocation ABANDONED_HOUSE_POI = new ResourceLocation("lost_hope", "strangehome");
    private static final ResourceLocation RESTAURANT_POI = new ResourceLocation("lost_hope", "strangerestaurant");
    private static final ResourceLocation WEIRD_STRUCTURE_POI = new ResourceLocation("lost_hope", "weirdstructure");
    private static final ResourceLocation STABLES_POI = new ResourceLocation("lost_hope", "stables");
    /**
     * Keys in a player's persistent data. tickOverworldPoiStructures reads the house and
     * restaurant done flags to carry an earlier completion over into PoiWorldData.
     */
    private static final String POI_START_TICK = "losthopePoiStartTick";
    private static final String POI_PILLAR_AT = "losthopePillarAt";
    private static final String POI_HOUSE_AT = "losthopeHouseAt";
    private static final String POI_RESTAURANT_AT = "losthopeRestaurantAt";
    private static final String POI_PILLAR_DONE = "losthopePillarDone";
    private static final String POI_HOUSE_DONE = "losthopeHouseDone";
    private static final String POI_RESTAURANT_DONE = "losthopeRestaurantDone";
    /**
     * Per-player time before which no major encounter may start; markMajorEncounter sets it to now
     * plus the lock length it is given.
     */
    private static final Map<UUID, Long> MAJOR_EVENT_LOCK_UNTIL = new HashMap<>();
    /**
     * Time the player's last major encounter started, used by canStartMajorEncounter to space out
     * repeats of one kind.
     */
    private static final Map<UUID, Long> LAST_MAJOR_EVENT_AT = new HashMap<>();
    /**
     * Kind string of the player's last major encounter, such as "stalk", "pursuit", "cave" or
     * "creation".
     */
    private static final Map<UUID, String> LAST_MAJOR_EVENT = new HashMap<>();
    /**
     * Keyed by a string. An entry is only taken out by the tick of the level it records, and only
     * once its restoreAt has passed.
     * The key joins the dimension id with the packed position, so equal positions in different
     * dimensions do not collide.
     */
    private static final Map<String, TorchFlicker> TORCH_FLICKERS = new HashMap<>();
    /**
     * Player UUID to the G3ry spawned behind them by the paranormal chat; tickParanormalReveals
     * removes the entity once the player has seen it for two checks in a row.
     */
    private static final Map<UUID, UUID> PARANORMAL_REVEALS = new HashMap<>();
    /**
     * Consecutive visible checks for each paranormal reveal; reset to 0 on any check where the
     * entity is not visible.
     */
    private static final Map<UUID, Integer> PARANORMAL_VISIBLE_TICKS = new HashMap<>();
    /**
     * Weak keys let an unloaded level be collected without removing it from this set.
     * Weak keys let an unloaded level drop out of this set. add() is true only on the first call
     * per level, so the boat sweep runs once per level.
     */
    private static final Set<ServerLevel> LEGACY_BOATS_CLEANED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Persistent-data key whose boolean marks a boat for the one-time removal in
     * handleWaterWalkingPursuit.
     */
    private static final String HORROR_BOAT = "LostHopeHorrorBoat";

    /**
     * In the LOST_HOPE dimension, server players take no fall damage: the accumulated fall field
     * is zeroed and the event is cancelled.
     */
    @SubscribeEvent
    public static void preventLostHopeFallDamage(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_9236_().m_46472_() == LostHopeDimensions.LOST_HOPE) {
            player.f_19789_ = 0f;
            event.setCanceled(true);
        }
    }

    /**
     * Inside the six listed custom dimensions, every entity joining the level is cancelled unless
     * it is a player, item, experience orb, G3ryEntity or C0rrupt3dCr344t10nEntity. Any other
     * dimension, including WHITE_HAVEN and VOID, lets everything join. Entities allowed to join
     * may also pick up the protection-stare reactions.
     */
    @SubscribeEvent
    public static void preventCustomDimensionEntities(EntityJoinLevelEvent event) {
        // Client-side levels are left alone; only the server decides which entities may join.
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

            // && binds tighter than ||, so the condition above is true for any entity outside the
            // six dimensions or any of the five allowed kinds. For a joining iron golem, the first
            // player whose stare window is still open and who is within 40 blocks (squared 1600)
            // starts its frenzy with that player's deadline; break keeps it to one player.
            if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof IronGolem golem) {
                long now = level.m_46467_();
                for (ServerPlayer player : level.m_6907_()) {
                    long until = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
                    if (now >= until || player.m_20280_(golem) > 40.0 * 40.0) {
                        continue;
                    }

                    startIronGolemFrenzy(golem, until);
                    break;
                }
            }
            // Iron golems fail isPassiveForProtectionStare, so a golem never takes this branch as
            // well. A passive mob attaches to the first player with an open window within 40
            // blocks, and the stare ends when that window does.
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
            // Returning without cancelling lets the join go ahead.
            return;
        }

        // Reached only for a disallowed entity inside one of the six custom dimensions.
        event.setCanceled(true);
    }

    /**
     * Acts only on a server player in the Corrupted Garden hit by the one damage type tested
     * below.
     */
    @SubscribeEvent
    public static void disableWitherRoseDamageDuringCorruptedChase(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_284548_().m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN
                || !event.getSource().m_276093_(DamageTypes.f_268493_)) {
            return;
        }
        // 0 means no entry time is recorded yet; levelTick's Corrupted Garden branch records it on
        // the player's first tick there, so nothing is cancelled before that. The 1400-tick mark
        // matches the chaseAt of entered + 1400 that the same branch passes to
        // ensureCorruptedGardenHunter.
        long entered = PlayerHorrorData.dimensionEnteredAt(player);
        if (entered == 0L) {
            return;
        }
        // Wither damage is cancelled once the player has spent 1400 ticks in the Corrupted Garden.
        if (player.m_284548_().m_46467_() - entered >= 1_400L) {
            event.setCanceled(true);
        }
    }

    /**
     * During a player's stare window, a hit by that player on a passive mob is cancelled, and the
     * mob is calmed and nudged away from the player. Hits by non-players, on non-passive mobs, or
     * after the window has closed pass through untouched.
     */
    @SubscribeEvent
    public static void protectTrustingPassiveMobs(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !(event.getEntity() instanceof Mob mob) || !isPassiveForProtectionStare(mob)) {
            return;
        }

        // The window is read from the attacker's entry, so another player's open window does not
        // protect mobs from this attacker.
        long now = player.m_284548_().m_46467_();
        long stareUntil = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
        if (now >= stareUntil) {
            return;
        }

        // Cancelling the event blocks the damage; stopping navigation and clearing the target keep
        // the mob from fighting back or wandering.
        event.setCanceled(true);
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);

        // The push points from the player to the mob. When the two positions coincide the vector
        // is near zero, so normalizing it is skipped and the mob gets no push. Otherwise the push
        // is 0.28 horizontally plus 0.08 upward.
        Vec3 away = mob.m_20182_().m_82546_(player.m_20182_());
        if (away.m_82556_() > 0.0001) {
            Vec3 push = away.m_82541_().m_82490_(0.28);
            mob.m_5997_(push.f_82479_, 0.08, push.f_82481_);
        }

        player.m_5661_(Component.m_237113_("It trusts you.").m_130940_(ChatFormatting.GRAY), true);
        // add() is true only the first time in this window, so the message repeats on every hit
        // but the sound plays once.
        if (PROTECTION_WARNING_PLAYED.add(player.m_20148_())) {
            player.m_6330_(ModSounds.G3RY_JOIN.get(), SoundSource.AMBIENT, 2.5f, 0.85f);
        }
    }

    /**
     * Forge fires EntityInteract and EntityInteractSpecific separately, so both are routed to one
     * handler.
     */
    @SubscribeEvent
    public static void onWhiteHavenEntityInteract(PlayerInteractEvent.EntityInteract event) {
        handleWhiteHavenChoice(event, event.getTarget());
    }

    @SubscribeEvent
    public static void onWhiteHavenEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        handleWhiteHavenChoice(event, event.getTarget());
    }

    /**
     * Works only on the server, for a ServerPlayer in WHITE_HAVEN clicking a G3ryEntity whose
     * persistent data holds LostHopeEndingChoice. That tag's int value is the choice passed to
     * WhiteHaven.choose.
     */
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
        // The event takes WhiteHaven.choose's result and is cancelled, so no other interaction
        // handling runs for this click.
        event.setCancellationResult(result);
        event.setCanceled(true);
    }

    /**
     * Opening the item tested below while in Creation spawns the C0rrupt3dCr344t10n entity 2.4
     * blocks behind the player, turned away from them. Only one reveal per player can be pending;
     * the Creation branch of levelTick removes it once seen.
     */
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
        // Negating x and z and zeroing y gives a horizontal vector pointing behind the player.
        // Looking straight up or down makes it almost zero, so it falls back to (0, 0, -1).
        // Example: a look of (0.6, 0, 0.8) gives (-0.6, 0, -0.8), placing the entity 1.44 blocks
        // back on x and 1.92 on z.
        Vec3 back = player.m_20154_().m_82542_(-1, 0, -1);
        if (back.m_82556_() < 0.001) {
            back = new Vec3(0, 0, -1);
        }

        back = back.m_82541_();
        // Entity creation may return null, in which case nothing spawns and no reveal is recorded,
        // so the next right click can try again.
        C0rrupt3dCr344t10nEntity entity = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(level);
        if (entity == null) {
            return;
        }

        double x = player.m_20185_() + back.f_82479_ * 2.4;
        double z = player.m_20189_() + back.f_82481_ * 2.4;
        // The yaw is the player's yaw plus 180, and it is also written to the head and body
        // fields, so the entity faces the same way as the player.
        entity.m_7678_(x, player.m_20186_(), z, player.m_146908_() + 180f, 0f);
        entity.m_5616_(player.m_146908_() + 180f);
        entity.f_20883_ = player.m_146908_() + 180f;
        entity.m_21557_(true);
        entity.m_20331_(true);
        level.m_7967_(entity);
        // The visible-tick counter starts at 0, and the Creation branch of levelTick watches this
        // pair on every tick.
        CREATION_REVEALS.put(player.m_20148_(), entity.m_20148_());
        CREATION_REVEAL_VISIBLE_TICKS.put(player.m_20148_(), 0);
    }

    /**
     * Visible means at least one of five sample points on the entity's box is both inside the
     * player's view cone and reachable by an unblocked ray. The samples are near the top, the
     * centre, near the bottom, and the low-x and high-x edges at mid height. Both Creation reveals
     * and paranormal reveals use this test.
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
            // An eye that is practically at the sample point counts as seeing it, which also
            // avoids normalizing a zero vector.
            if (toward.m_82556_() < 0.0001) {
                return true;
            }

            // A dot product below 0.35 means the sample lies more than about 69.5 degrees from the
            // view direction, so it is outside the cone.
            if (view.m_82526_(toward.m_82541_()) < 0.35) {
                continue;
            }

            // The ray runs from the eye to the sample, against block collision shapes only,
            // ignoring fluids and the player itself.
            HitResult hit = player.m_9236_().m_45547_(new ClipContext(
                    eye,
                    sample,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            // Seen when nothing was hit, or when the hit lies within 0.5 blocks of the sample
            // (squared distance 0.25), so the entity's own surface does not count as cover.
            if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(sample) < 0.25) {
                return true;
            }
        }

        return false;
    }

    /**
     * Right-clicking a bed in the Overworld is refused during an active blood night between time
     * of day 12000 and 22999, except for players with ending choice 1.
     */
    @SubscribeEvent
    public static void preventBloodNightSleeping(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof ServerPlayer player)
                || player.m_284548_().m_46472_() != Level.f_46428_
                || !(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof BedBlock)) {
            return;
        }

        // Time of day wraps every 24000. Example: a day time of 36500 gives 12500, which falls
        // inside the blocked window.
        long timeOfDay = player.m_284548_().m_46468_() % 24_000L;
        if (timeOfDay >= 12_000L && timeOfDay < 23_000L && BloodNightData.get(player.m_284548_()).active()) {
            if (PlayerHorrorData.endingChoice(player) == 1) {
                return;
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_5661_(Component.m_237113_("I don't know if I can sleep right now...").m_130940_(ChatFormatting.WHITE), true);
        }
    }

    /**
     * Every bed click in the Garden or Corrupted Garden is refused, for any entity. With &&
     * binding tighter than ||, the early return covers client levels, levels that are neither
     * garden, and non-bed blocks.
     */
    @SubscribeEvent
    public static void preventGardenSleeping(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()
                || event.getLevel().m_46472_() != LostHopeDimensions.GARDEN && event.getLevel().m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN
                || !(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof BedBlock)) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        event.getEntity().m_5661_(Component.m_237113_("Don't touch Gary's bed").m_130940_(ChatFormatting.RED), true);
    }

    /**
     * Overworld chest and door clicks are passed to PsychologicalHorrorDirector; the click itself
     * goes ahead.
     */
    @SubscribeEvent
    public static void rememberBaseInteractions(PlayerInteractEvent.RightClickBlock event) {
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

    /**
     * ThresholdProgression.handleInteraction returning true means it has used the click, so the
     * event is cancelled with SUCCESS to stop the normal block action.
     */
    @SubscribeEvent
    public static void onThresholdProgressionInteraction(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)
                || !ThresholdProgression.handleInteraction(player, event.getPos(), event.getHand())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // A block temporarily removed from the world, restored once restoreAt is reached.
    private record TorchFlicker(ServerLevel level, BlockPos pos, BlockState state, long restoreAt) {
    }

    /**
     * Entry value of STARING_MOBS: the player to face and the clock time when the stare ends.
     */
    private record MobStare(UUID playerId, long expiresAt) {
    }

    /**
     * Progress of emptying one queued chunk, advanced by tickRuinedChunks.
     */
    private static final class RuinedChunkTask {
        private final ChunkPos chunk;
        /**
         * Next column to clear, from 0 to 256; bits 0 to 3 give local x and the upper bits give
         * local z.
         */
        private int columnIndex;

        private RuinedChunkTask(ChunkPos chunk) {
            this.chunk = chunk;
        }
    }

    /**
     * A template waiting to be placed in level at origin once that level's clock reaches placeAt;
     * size is used to clear the space again just before placing.
     */
    private record PendingPoiPlacement(ServerLevel level, ResourceLocation id, BlockPos origin, Vec3i size, long placeAt) {
    }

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
        // Only stage 2 is advanced here, so clicks at any other stage, including after the ritual
        // has begun, pass through.
        if (PlayerHorrorData.graveRitualStage(player) != 2) {
            return;
        }
        BlockPos grave = PlayerHorrorData.graveRitualGrave(player);
        if (grave == null) {
            return;
        }
        BlockPos clicked = event.getPos();
        // The click may land up to 2 blocks off the recorded grave on x and z and up to 4 on y.
        // Example: for a grave at (10, 64, 10), a click at (12, 68, 9) counts, but (13, 64, 10)
        // does not.
        boolean clickedMarkedGrave = Math.abs(clicked.m_123341_() - grave.m_123341_()) <= 2
                && Math.abs(clicked.m_123343_() - grave.m_123343_()) <= 2
                && Math.abs(clicked.m_123342_() - grave.m_123342_()) <= 4;
        if (!clickedMarkedGrave) {
            return;
        }
        // The player must carry the accursed book somewhere in their inventory, as
        // LostHopeDimensions.hasAccursedBook checks.
        if (!LostHopeDimensions.hasAccursedBook(player)) {
            return;
        }

        // The event is cancelled before the world changes, so the clicked block's own action does
        // not run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The ritual light sits 4 blocks above the grave and is removed only if it is still the
        // expected block.
        BlockPos ritualLight = grave.m_6630_(4);
        if (player.m_284548_().m_8055_(ritualLight).m_60713_(Blocks.f_152480_)) {
            player.m_284548_().m_7471_(ritualLight, false);
        }
        PlayerHorrorData.setGraveRitualStage(player, 3);
        // Stage 3 ends 140 ticks later, and the client is told to start its ritual effect.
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
        // spawnForcedGardenStalker returns early if the player already has a garden stalker within
        // 256 blocks, so breaking more beds does not add more.
        spawnForcedGardenStalker(level, player);
    }

    /**
     * Breaking blocks is refused anywhere in THRESHOLD or HOUSE_BETWEEN_DOORS, and for any block
     * ThresholdProgression marks as part of the locked house. Only Overworld breaks that are
     * allowed add to the player's mined count.
     */
    @SubscribeEvent
    public static void rememberBrokenBlocks(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // The locked-house test runs in every dimension, so house blocks stay protected in the
        // Overworld too; only the message differs between the two dimensions.
        if (player.m_284548_().m_46472_() == LostHopeDimensions.THRESHOLD || player.m_284548_().m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS || ThresholdProgression.isLockedHouseBlock(player, event.getPos())) {
            event.setCanceled(true);
            String message = player.m_284548_().m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS ? "The house repairs itself." : "The house does not permit it.";
            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }
        // Allowed breaks outside the Overworld, such as in the custom dimensions, are not counted.
        if (player.m_284548_().m_46472_() != Level.f_46428_) {
            return;
        }
        PlayerHorrorData.incrementBlocksMined(player);
    }

    /**
     * Mirrors rememberBrokenBlocks for placements: the same dimensions and locked blocks refuse
     * them, and only Overworld placements are counted.
     */
    @SubscribeEvent
    public static void rememberPlacedBlocks(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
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

    /**
     * Every non-blank chat line is stored as the player's last chat, even for ending choice 1.
     * Only players without that ending go on to the G3ry conversation and the 1.5% chance of a
     * quote sign repeating their words.
     */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String raw = event.getRawText();
        if (raw == null || raw.isBlank()) {
            return;
        }
        // The stored line is what triggerRandomEvent and the quote_sign command later put on a
        // sign.
        PlayerHorrorData.setLastChat(player, raw);
        int endingChoice = PlayerHorrorData.endingChoice(player);
        if (endingChoice == 1) {
            return;
        }
        G3ryConversationSystem.onChat(player, raw);
        if (player.m_284548_().f_46441_.m_188500_() < 0.015D) {
            spawnQuoteSign(player.m_284548_(), player, raw);
        }
    }

    /**
     * Runs at the end of each server level tick. The steps that apply to all levels come first,
     * then a branch per custom dimension that returns, then Overworld-only logic: blood night, the
     * five-tick sweeps, and tickPlayer once every 20 ticks.
     */
    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // The start-of-tick phase and client levels are ignored, so each server level runs this
        // once per tick.
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_ || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long levelNow = level.m_46467_();
        // Pending structures are placed before any early return below, so a level with no players
        // still gets the structures queued for it.
        tickPendingPoiPlacements(level, levelNow);
        // Mimic ticks, strange villager attempts every 600 ticks, and the Threshold checks every
        // 20 ticks run only in the Overworld, ahead of the dimension branches.
        if (level.m_46472_() == Level.f_46428_) {
            PlayerMimicSystem.tick(level);
            // A villager attempt happens only if at least one player in the level has an ending
            // choice other than 1.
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
        // Water walking runs once per second in every level, including the custom dimensions.
        if (levelNow % 20L == 0L) {
            handleWaterWalkingPursuit(level);
        }
        // The paranormal sweep is started from each level's tick while either reveal map is
        // non-empty; tickParanormalReveals itself skips players who are in a different level.
        if (!PARANORMAL_REVEALS.isEmpty() || !CREATION_REVEALS.isEmpty()) {
            tickParanormalReveals(level);
        }
        // Empty custom dimensions stop here; the Overworld carries on even with no players, so
        // blood night state is still updated.
        if (level.m_6907_().isEmpty() && level.m_46472_() != Level.f_46428_) {
            return;
        }

        // Every 5 ticks, flickers of this level that are due are restored, but only onto air, so a
        // block placed there in the meantime stays. The entry is removed either way. Example: a
        // flicker made at time 1000 restores at 1050, which is a multiple of 5, so it is handled
        // on that tick.
        if (levelNow % 5L == 0L) {
            Iterator<Map.Entry<String, TorchFlicker>> flickerIt = TORCH_FLICKERS.entrySet().iterator();
            while (flickerIt.hasNext()) {
                TorchFlicker flicker = flickerIt.next().getValue();
                if (flicker.level() == level && levelNow >= flicker.restoreAt()) {
                    if (level.m_8055_(flicker.pos()).m_60795_()) {
                        level.m_7731_(flicker.pos(), flicker.state(), 3);
                    }
                    flickerIt.remove();
                }
            }
        }

        // From here each custom dimension has its own branch that returns, so the Overworld-only
        // code below never runs for them.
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

        // Lost Hope keeps its well and guidance going every tick and generates a nearby chunk
        // every other tick. A player is sent back to the Overworld 9600 ticks after the entry time
        // recorded on their first tick there.
        if (level.m_46472_() == LostHopeDimensions.LOST_HOPE) {
            LostHopeDimensions.ensureRandomWell(level);
            LostHopeDimensions.guidePlayersToWell(level);
            if (level.m_46467_() % 2L == 0L) {
                LostHopeDimensions.generateOneNearbyLostHopeChunk(level);
            }
            // The loop walks a copy of the player list, so moving a player out with
            // returnToOverworld does not change the list being walked.
            for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
                long entered = PlayerHorrorData.dimensionEnteredAt(player);
                if (entered == 0L) {
                    PlayerHorrorData.setDimensionEnteredAt(player, level.m_46467_());
                    continue;
                }
                // On the first tick the entry time is only recorded and the player is skipped, so
                // the count starts from that tick.
                if (level.m_46467_() - entered >= 9600L) {
                    LostHopeDimensions.returnToOverworld(player, false);
                }
            }
            return;
        }

        // The Garden holds its time of day at 6000. It removes the withered book from players'
        // hands and checks its structures every 5 ticks, and returns players to the Overworld 6000
        // ticks after entry.
        if (level.m_46472_() == LostHopeDimensions.GARDEN) {
            if (level.m_46467_() % 5L == 0L) {
                enforceGardenBookBan(level);
            }
            if (level.m_46468_() != 6000L) {
                level.m_8615_(6000L);
            }
            if (level.m_46467_() % 5L == 0L) {
                LostHopeDimensions.ensureGardenStructures(level);
            }
            LostHopeDimensions.generateOneNearbyGardenChunk(level);
            for (ServerPlayer player : new ArrayList<>(level.m_6907_())) {
                // The memory guide is checked for each player every 100 ticks.
                if (level.m_46467_() % 100L == 0L) {
                    ensureGardenMemoryGuide(level, player);
                }
                long entered = PlayerHorrorData.dimensionEnteredAt(player);
                if (entered == 0L) {
                    PlayerHorrorData.setDimensionEnteredAt(player, level.m_46467_());
                    continue;
                }
                if (level.m_46467_() - entered >= 6000L) {
                    LostHopeDimensions.returnToOverworld(player, true);
                }
            }
            return;
        }

        // The Corrupted Garden holds its time of day at 18000. Unlike the other branches, a
        // first-tick player is not skipped: entered is set to now and used at once. From 900 ticks
        // after entry, a hunter is ensured every 20 ticks with a chase start of entered + 1400.
        // Example: entering at 1000 starts hunter checks at 1900 with the chase set for 2400.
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
                    entered = level.m_46467_();
                }
                long elapsed = level.m_46467_() - entered;
                if (elapsed >= 900L && level.m_46467_() % 20L == 0L) {
                    ensureCorruptedGardenHunter(level, player, entered + 1400L);
                }
            }
            return;
        }

        // Creation holds its time of day at 18000. It unlocks the exit 200 ticks after the player
        // first stands in the house, shows a distance hint every 10 ticks and beacon particles
        // every 5, and watches the book reveal on every tick.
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
                        // The unlock time is recorded on the first tick the player is inside the
                        // house; leaving before it passes does not cancel the unlock.
                        CREATION_HOUSE_UNLOCK_AT.putIfAbsent(player.m_20148_(), level.m_46467_() + 200L);
                    }
                    // With no recorded time the default of Long.MAX_VALUE is never reached, so
                    // nothing unlocks until the player has been inside.
                    long unlockAt = CREATION_HOUSE_UNLOCK_AT.getOrDefault(player.m_20148_(), Long.MAX_VALUE);
                    if (level.m_46467_() >= unlockAt) {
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
                        // The hint shows the Euclidean distance rounded down; a squared distance
                        // of 2500 shows 50 blocks.
                        int blocksAway = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(exitDoor)));
                        player.m_5661_(Component.m_237113_("The exit is " + blocksAway + " blocks away").m_130940_(ChatFormatting.GRAY), true);
                    } else {
                        BlockPos house = LostHopeDimensions.creationHouseOrigin();
                        int blocksAway = Mth.m_14107_(Math.sqrt(player.m_20183_().m_123331_(house)));
                        player.m_5661_(Component.m_237113_("Search the house. " + blocksAway + " blocks away").m_130940_(ChatFormatting.GRAY), true);
                    }
                }
                // Once the exit is unlocked, particles rise above a block beside the exit door
                // every 5 ticks.
                if (PlayerHorrorData.creationExitUnlocked(player) && level.m_46467_() % 5L == 0L) {
                    BlockPos beacon = LostHopeDimensions.creationExitDoorPos().m_122012_();
                    level.m_8767_(ParticleTypes.f_123810_, beacon.m_123341_() + 0.5D, beacon.m_123342_() + 1.2D, beacon.m_123343_() + 0.5D, 2, 0.2D, 0.5D, 0.2D, 0.01D);
                }
                // The reveal is watched on every tick. If its entity is gone or is no longer a
                // C0rrupt3dCr344t10nEntity, both entries are dropped.
                UUID entityId = CREATION_REVEALS.get(player.m_20148_());
                if (entityId == null) continue;
                Entity raw = level.m_8791_(entityId);
                if (!(raw instanceof C0rrupt3dCr344t10nEntity entity)) {
                    CREATION_REVEALS.remove(player.m_20148_());
                    CREATION_REVEAL_VISIBLE_TICKS.remove(player.m_20148_());
                    continue;
                }
                // Keep the entity turned away from the player.
                Vec3 towardPlayer = player.m_20182_().m_82546_(entity.m_20182_());
                // atan2 of z over x, in degrees minus 90, gives the yaw that faces along a vector,
                // and adding 180 turns it to face away. Example: a player straight along +z gives
                // atan2 of 90 degrees, so towardYaw is 0 and backYaw is 180.
                float towardYaw = (float) (Math.atan2(towardPlayer.f_82481_, towardPlayer.f_82479_) * (180.0D / Math.PI)) - 90.0F;
                float backYaw = towardYaw + 180.0F;
                entity.m_146922_(backYaw);
                entity.m_5616_(backYaw);
                entity.f_20883_ = backYaw;
                boolean visible = isCreationEntityVisible(player, entity);
                // Any unseen tick resets the count to 0, and each seen tick adds one.
                int visibleTicks = visible ? CREATION_REVEAL_VISIBLE_TICKS.getOrDefault(player.m_20148_(), 0) + 1 : 0;
                CREATION_REVEAL_VISIBLE_TICKS.put(player.m_20148_(), visibleTicks);
                // A threshold of 1 ends the reveal on the first tick the entity is seen, with a
                // sound and the entity removed, whereas paranormal reveals need two consecutive
                // ticks.
                if (visibleTicks >= 1) {
                    player.m_6330_(ModSounds.CREATION_REVEAL.get(), SoundSource.HOSTILE, 2.2F, 1.0F);
                    entity.m_146870_();
                    CREATION_REVEALS.remove(player.m_20148_());
                    CREATION_REVEAL_VISIBLE_TICKS.remove(player.m_20148_());
                }
            }
            return;
        }

        // The Void holds its time of day at 18000, rebuilds its exit every 20 ticks, and shows the
        // distance to the exit door at (0, surface + 1, 74) every 10 ticks.
        if (level.m_46472_() == LostHopeDimensions.VOID) {
            if (level.m_46468_() != 18000L) {
                level.m_8615_(18000L);
            }
            if (level.m_46467_() % 20L == 0L) {
                LostHopeDimensions.ensureVoidExit(level);
            }
            if (level.m_46467_() % 10L == 0L) {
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
                    // Every 20 ticks a column of single particles marks the exit, from surface + 2
                    // to surface + 14 in steps of 2, which is seven particles.
                    for (int y = LostHopeDimensions.voidSurfaceY() + 2; y <= LostHopeDimensions.voidSurfaceY() + 14; y += 2) {
                        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
                    }
                }
            }
            return;
        }

        // Everything below runs only in the Overworld.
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
        // Day number and time of day come from the day-time clock, while the gameTime checks
        // around them use the game clock.
        long day = dayTime / 24000L;
        long timeOfDay = dayTime % 24000L;
        BloodNightData blood = BloodNightData.get(level);

        // Blood night is evaluated for the current day only during the night window of 12000 to
        // 22999, and cleared outside it.
        if (timeOfDay >= 12000L && timeOfDay < 23000L) {
            blood.evaluate(level, day);
        }

        if (timeOfDay >= 23000L || timeOfDay < 12000L) {
            blood.clear();
        }

        // Strength ramps linearly over the first 500 ticks of night while blood night is active.
        // Example: time of day 12250 gives 0.5, and 12500 or later gives 1.
        float strength = blood.active() ? Math.min(1.0F, Math.max(0.0F, (timeOfDay - 12000.0F) / 500.0F)) : 0.0F;
        if (gameTime % 20L == 0L) {
            for (ServerPlayer player : level.m_6907_()) {
                boolean peacefulEnding = PlayerHorrorData.endingChoice(player) == 1;
                // Once per second each player gets the state; players with ending choice 1 always
                // receive inactive with strength 0.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodNightPacket(!peacefulEnding && blood.active(), peacefulEnding ? 0.0F : strength, false));
            }
        }

        // Temporary blocks, mob stares and golem frenzies are handled every 5 ticks.
        if (gameTime % 5L == 0L) {
            tickTemporaryCorruption(level, gameTime);
            tickIronGolemFrenzy(level, gameTime);
        }

        // tickRuinedChunks runs on every tick through one of the two calls, while tickPlayer runs
        // only when gameTime is a multiple of 20. At 4 columns per tick, one chunk takes 64 ticks.
        if (gameTime % 20L != 0L) {
            tickRuinedChunks(level);
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            tickPlayer(level, player, gameTime, dayTime, day, timeOfDay, blood.active());
        }
        tickRuinedChunks(level);
    }

    /**
     * Called from tickPlayer once per second for each non-spectator Overworld player. It places
     * the one-off structures of PoiWorldData when their times come, and one weird structure per
     * blood-night day. A structure is marked done as soon as placePoiTemplate queues it, five
     * ticks before it appears.
     */
    private static void tickOverworldPoiStructures(ServerLevel level, ServerPlayer player, long gameTime) {
        if (level.m_46472_() != Level.f_46428_ || player.m_5833_())
            return;

        long day = level.m_46468_() / 24000L;
        PoiWorldData data = PoiWorldData.get(level);
        // The three initializers are called on every pass, before any of the times they provide
        // are read.
        data.initialize(level, gameTime, day);
        data.initializeEarlyPillar(level, gameTime, day);
        data.initializeStables(level, gameTime, day);
        // Older saves kept the completion flags on the player
        CompoundTag legacy = player.getPersistentData();
        if (legacy.m_128471_(POI_HOUSE_DONE))
            data.markHouseDone();
        if (legacy.m_128471_(POI_RESTAURANT_DONE))
            data.markRestaurantDone();

        // The day-0 pillar can be placed only on day 0; once another day begins it is marked done
        // without having been placed.
        if (!data.pillarDay0Done()) {
            if (day != 0L) {
                data.markPillarDay0Done();
            } else if (data.pillarDay0At() > 0L && gameTime >= data.pillarDay0At()
                    && placePoiTemplate(level, player, STRANGE_PILLAR_POI, 22, 38, true)) {
                data.markPillarDay0Done();
            }
        }

        // The early pillar is allowed on days 1 to 3; after day 3 it is marked done without a
        // placement.
        if (!data.pillarEarlyDone()) {
            if (day > 3L) {
                data.markPillarEarlyDone();
            } else if (day >= 1L && data.pillarEarlyAt() > 0L && gameTime >= data.pillarEarlyAt()
                    && placePoiTemplate(level, player, STRANGE_PILLAR_POI, 22, 38, true)) {
                data.markPillarEarlyDone();
            }
        }

        // The house and restaurant have no day limit; they are placed the first time the clock
        // passes their time and a placement succeeds.
        if (!data.houseDone() && gameTime >= data.houseAt()
                && placePoiTemplate(level, player, ABANDONED_HOUSE_POI, 40, 85, false))
            data.markHouseDone();

        if (!data.restaurantDone() && gameTime >= data.restaurantAt()
                && placePoiTemplate(level, player, RESTAURANT_POI, 50, 100, false))
            data.markRestaurantDone();

        // The stables follow the day-0 pillar's rule: placed on day 0 or given up when another day
        // begins.
        if (!data.stablesDone()) {
            if (day != 0L) {
                data.markStablesDone();
            } else if (data.stablesAt() > 0L && gameTime >= data.stablesAt()
                    && placePoiTemplate(level, player, STABLES_POI, 25, 50, false)) {
                data.markStablesDone();
            }
        }

        // A weird structure is placed at most once per day number, on days with an active blood
        // night.
        BloodNightData bloodNight = BloodNightData.get(level);
        if (bloodNight.active() && data.weirdStructureLastBloodNightDay() != day
                && placePoiTemplate(level, player, WEIRD_STRUCTURE_POI, 30, 40, false))
            data.markWeirdStructureForBloodNight(day);
    }

    /**
     * Command path that queues one named structure in front of the player using the same distances
     * as the natural schedule, without reading or updating PoiWorldData. Returns false outside the
     * Overworld or for an unknown name.
     */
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

    /**
     * Chooses a spot ahead of the player, clears it, and queues the template to be placed 5 ticks
     * later. It returns true once queued, and false only when the template has a zero size on some
     * axis.
     */
    private static boolean placePoiTemplate(ServerLevel level, ServerPlayer player, ResourceLocation id, int minDistance, int maxDistance, boolean floatingPillar) {
        StructureTemplate template = level.m_215082_().m_230359_(id);
        Vec3i size = template.m_163801_();
        if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0)
            return false;

        // Only the horizontal part of the look is used. When it is nearly zero, the direction is
        // rebuilt from yaw as (-sin, 0, cos).
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down: fall back to the yaw direction
        if (forward.m_82556_() < 1.0E-2D) {
            float yaw = player.m_146908_() * ((float) Math.PI / 180F);
            forward = new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
        }
        forward = forward.m_82541_();

        for (int attempt = 0; attempt < 40; attempt++) {
            int extraDistance = (attempt / 10) * 24;
            int adjustedMin = minDistance + extraDistance;
            int adjustedMax = maxDistance + extraDistance;
            // Distance is drawn from adjustedMin to adjustedMax inclusive; Math.max keeps the
            // bound at least 1. Example: the house on attempt 0 uses 40 + nextInt(46), giving 40
            // to 85.
            int distance = adjustedMin + level.f_46441_.m_188503_(Math.max(1, adjustedMax - adjustedMin + 1));
            int centerX = Mth.m_14107_(player.m_20185_() + forward.f_82479_ * distance);
            int centerZ = Mth.m_14107_(player.m_20189_() + forward.f_82481_ * distance);
            // The origin is shifted by half the template size, so the template is centred on the
            // chosen column.
            int originX = centerX - size.m_123341_() / 2;
            int originZ = centerZ - size.m_123343_() / 2;
            // groundY is one below the heightmap value. The template then starts at groundY + 1,
            // or 20 blocks higher for the floating pillar.
            int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ) - 1;
            // The pillar hovers 20 blocks above the ground
            int originY = floatingPillar ? groundY + 20 : groundY + 1;
            BlockPos origin = new BlockPos(originX, originY, originZ);

            level.m_6325_(originX >> 4, originZ >> 4);
            // + binds tighter than >>, so this is (originX + sizeX) >> 4, the chunk at the far
            // corner; both corner chunks are requested before clearing.
            level.m_6325_(originX + size.m_123341_() >> 4, originZ + size.m_123343_() >> 4);

            // The volume is cleared now and cleared again at placement time.
            clearPoiCollisionVolume(level, origin, size);

            // The template itself is placed a few ticks later
            PENDING_POI_PLACEMENTS.add(new PendingPoiPlacement(level, id, origin, size, level.m_46467_() + 5L));
            return true;
        }
        return false;
    }

    /**
     * Scans the whole queue on each level's tick; entries for other levels or not yet due are left
     * in place. Due entries are cleared again, placed without mirror or rotation, and removed.
     */
    private static void tickPendingPoiPlacements(ServerLevel level, long gameTime) {
        Iterator<PendingPoiPlacement> iterator = PENDING_POI_PLACEMENTS.iterator();
        while (iterator.hasNext()) {
            PendingPoiPlacement pending = iterator.next();
            if (pending.level() != level || gameTime < pending.placeAt())
                continue;
            StructureTemplate template = level.m_215082_().m_230359_(pending.id());
            // Clearing again removes anything that appeared in the 5 ticks since the placement was
            // queued.
            clearPoiCollisionVolume(level, pending.origin(), pending.size());
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .m_74377_(Mirror.NONE)
                    .m_74379_(Rotation.NONE)
                    .m_74392_(false);
            // Origin and pivot are both the stored origin, and the last argument is the flag
            // passed through to the block updates.
            template.m_230328_(level, pending.origin(), pending.origin(), settings, level.f_46441_, 2);
            iterator.remove();
        }
    }

    /**
     * Sets to air every block in the template's box, plus one extra block on each x and z side and
     * one above. Example: a 5×4×5 template clears x and z from -1 to 5 and y from 0 to 4, which is
     * 245 positions.
     */
    private static void clearPoiCollisionVolume(ServerLevel level, BlockPos origin, Vec3i size) {
        int padding = 1;

        for (int x = -padding; x < size.m_123341_() + padding; x++) {
            for (int y = 0; y < size.m_123342_() + padding; y++) {
                for (int z = -padding; z < size.m_123343_() + padding; z++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Positions that are already air with no fluid are skipped, so water inside
                    // the box is replaced with air as well.
                    if (state.m_60795_() && level.m_6425_(pos).m_76178_())
                        continue;
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Spawns one chasing C0rrupt3dCr344t10n 30 blocks from the player, on the side away from the
     * Creation exit, at the surface height plus one.
     */
    private static void spawnCreationEscapeHunter(ServerLevel level, ServerPlayer player) {
        // The previous hunter, if it is still in this level, is discarded first, so each player
        // has at most one.
        UUID oldId = CREATION_ESCAPE_HUNTERS.remove(player.m_20148_());
        if (oldId != null) {
            Entity old = level.m_8791_(oldId);
            if (old != null)
                old.m_146870_();
        }

        // Taking the player's position minus the exit puts the hunter on the far side of the
        // player from the exit. Example: a player at x = 10 with the exit near x = 0 gives +x, so
        // the hunter appears near x = 40. A zero result falls back to +x.
        Vec3 awayFromExit = player.m_20182_().m_82546_(Vec3.m_82512_(LostHopeDimensions.creationExitDoorPos()));
        Vec3 horizontal = new Vec3(awayFromExit.f_82479_, 0.0D, awayFromExit.f_82481_);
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

        hunter.m_7678_(x + 0.5D, y, z + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        // beginCreationEscapeChase is set before the entity is added; the UUID is then recorded so
        // the next call can remove it.
        hunter.beginCreationEscapeChase(player);
        level.m_7967_(hunter);
        CREATION_ESCAPE_HUNTERS.put(player.m_20148_(), hunter.m_20148_());
    }

    /**
     * Runs once per second for each Overworld player. It updates sleep and mark state, handles the
     * White Haven summon and house clip, and then rolls every timed encounter. Most rolls store an
     * absolute deadline in PlayerHorrorData or in a map here, and fire on the first call at or
     * after it.
     */
    private static void tickPlayer(ServerLevel level, ServerPlayer player, long gameTime, long dayTime, long day, long timeOfDay, boolean bloodNight) {
        UUID playerId = player.m_20148_();
        // Structures are handled before the ending-choice return below, so players with ending
        // choice 1 still get them.
        tickOverworldPoiStructures(level, player, gameTime);
        // Lost Hope: sleeping keeps this night off the unslept-night count.
        if (player.m_5803_()) {
            PlayerHorrorData.setSleptThisNight(player, true);
        }
        // When a new day number is first seen, the night before counts as unslept unless sleep was
        // seen during it. Example: day 3 starting with the slept flag false adds one to
        // unsleptNights, then resets the flag and stores day 3.
        long trackedDay = PlayerHorrorData.lastThreatDay(player);
        if (day > trackedDay) {
            if (!PlayerHorrorData.sleptThisNight(player)) {
                PlayerHorrorData.setUnsleptNights(player, PlayerHorrorData.unsleptNights(player) + 1);
            }
            PlayerHorrorData.setSleptThisNight(player, false);
            PlayerHorrorData.setLastThreatDay(player, day);
        }

        // Lost Hope: Mark acquisition after the Threshold has been completed.
        if (PlayerHorrorData.thresholdCompleted(player) && !hasCollectorsMark(player)) {
            // While the Threshold is completed and no mark is anywhere in the inventory, a new one
            // is given, or dropped if the inventory is full, and the message is repeated on each
            // such call.
            ItemStack mark = new ItemStack(ModBlocks.COLLECTORS_MARK.get());
            if (!player.m_150109_().m_36054_(mark)) {
                player.m_36176_(mark, false);
            }
            player.m_213846_(Component.m_237113_("The Collector has marked you.").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        }

        // Lost Hope: ending choice 1 skips every remaining encounter.
        if (PlayerHorrorData.endingChoice(player) == 1) {
            return;
        }

        // The White Haven summon only runs before an ending is chosen, while the Collector's Mark is equipped.
        boolean collectorsMarked = hasCollectorsMark(player);
        // Unlike collectorsMarked, this is true only while the mark is held in the main or off
        // hand.
        boolean collectorsMarkEquipped = hasCollectorsMarkEquipped(player);
        // Unequipping resets the summon time. While equipped, a time of 0 spawns the sky G3ry and
        // records the time only if the spawn succeeded. After 2400 ticks with no completion the
        // time resets to 0, so another sky G3ry is spawned on the next call.
        if (level.m_46472_() == Level.f_46428_
                && PlayerHorrorData.endingChoice(player) == 0
                && !PlayerHorrorData.whiteHavenSummonCompleted(player)) {
            if (!collectorsMarkEquipped) {
                if (PlayerHorrorData.whiteHavenSummonAt(player) != 0L) PlayerHorrorData.setWhiteHavenSummonAt(player, 0L);
            } else {
                long summonAt = PlayerHorrorData.whiteHavenSummonAt(player);
                if (summonAt == 0L) {
                    if (spawnCollectorSkyG3ry(level, player)) PlayerHorrorData.setWhiteHavenSummonAt(player, gameTime);
                } else if (gameTime - summonAt > 2400L) {
                    PlayerHorrorData.setWhiteHavenSummonAt(player, 0L);
                }
            }
        }


        PsychologicalHorrorDirector.tick(level, player, day);
        G3ryConversationSystem.tick(player);

        // House Clip: sprinting into a wall has a tiny one-time chance to phase the player through it.
        if (level.m_46472_() == Level.f_46428_
                && !NATURAL_NOCLIP_USED.contains(playerId)
                && player.m_6084_()
                && !player.m_7500_()
                && !player.m_5833_()
                && !player.m_20159_()
                && !player.m_5803_()
                && !player.m_21255_()
                && player.m_20142_()
                && player.f_19862_
                && level.f_46441_.m_188503_(12000) == 0) {
            // The player is recorded before the clip, so it can happen at most once per player
            // while this class stays loaded. The return skips the rest of this call.
            NATURAL_NOCLIP_USED.add(playerId);
            triggerHouseNoclip(player);
            return;
        }

        // Threat grows with day number, unslept nights, blood night and the mark, capped at 4.25.
        // Example: day 5, 2 unslept nights, blood night and marked gives 1 + 0.4 + 0.5 + 1.1 + 0.9
        // = 3.9. Day 20 with 3 unslept nights and the same flags would give 5.35 and is capped.
        double threatScale = Math.min(4.25, 1.0
                + day * 0.08
                + PlayerHorrorData.unsleptNights(player) * 0.25
                + (bloodNight ? 1.1 : 0.0)
                + (collectorsMarked ? 0.9 : 0.0));

        // The interval is 300 during blood night, otherwise 1200 minus 70 per day and 110 per
        // unslept night, but at least 420. Example: day 4 with 1 unslept night gives 810, and the
        // mark scales that to 502. This only runs when gameTime is a multiple of 20, so 810 fires
        // every 1620 ticks, the first multiple of both.
        long baseEntityRollInterval = bloodNight ? 300L : Math.max(420L, 1200L - day * 70L - PlayerHorrorData.unsleptNights(player) * 110L);
        long entityRollInterval = collectorsMarked ? Math.max(200L, (long) (baseEntityRollInterval * 0.62)) : baseEntityRollInterval;

        // The first deadline is 7200 to 14400 ticks away (2400 to 6000 with the mark) and later
        // ones 9600 to 19200 (3600 to 8400). The deadline always moves on, whether or not the roll
        // succeeds.
        long paranormalAt = PlayerHorrorData.paranormalChatAt(player);
        if (paranormalAt == 0L) {
            long delay = collectorsMarked ? 2400L + level.f_46441_.m_188503_(3601) : 7200L + level.f_46441_.m_188503_(7201);
            PlayerHorrorData.setParanormalChatAt(player, gameTime + delay);
        } else if (gameTime >= paranormalAt) {
            long delay = collectorsMarked ? 3600L + level.f_46441_.m_188503_(4801) : 9600L + level.f_46441_.m_188503_(9601);
            PlayerHorrorData.setParanormalChatAt(player, gameTime + delay);
            // Without the mark the chance is 0.10 × threat capped at 0.22, so threat 1.5 gives
            // 0.15. With the mark it is a flat 0.58.
            double chance = collectorsMarked ? 0.58 : Math.min(0.22, 0.10 * threatScale);
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_() && level.f_46441_.m_188500_() < chance) {
                // Without the mark every paranormal chat is the behind-you kind; with it, that
                // kind has a 28% chance and the other line takes the rest.
                boolean behindYou = !collectorsMarked || level.f_46441_.m_188501_() < 0.28F;
                triggerParanormalChat(level, player, behindYou);
            }
        }

        // The Creation roll is rescheduled on every pass, at 3600 ticks during blood night,
        // otherwise 12000 minus 500 per day with a floor of 6000. Example: day 4 gives 10000, and
        // day 12 onward gives 6000.
        long creationRollAt = PlayerHorrorData.creationNaturalRollAt(player);
        if (creationRollAt == 0L) {
            PlayerHorrorData.setCreationNaturalRollAt(player, gameTime + (bloodNight ? 3600L : Math.max(6000L, 12000L - day * 500L)));
        } else if (gameTime >= creationRollAt) {
            PlayerHorrorData.setCreationNaturalRollAt(player, gameTime + (bloodNight ? 3600L : Math.max(6000L, 12000L - day * 500L)));
            boolean validPlayer = player.m_6084_() && !player.m_7500_() && !player.m_5833_();
            // Allowed from day 2, between time of day 13000 and 22999, for players who are alive
            // and neither creative nor spectators.
            boolean validCreationWindow = day >= 2L && timeOfDay >= 13000L && timeOfDay < 23000L;
            // The chance is 0.10 × threat (0.16 with the mark), capped at 0.42. A capture locks
            // further major encounters for 2400 ticks.
            if (validPlayer && validCreationWindow && canStartMajorEncounter(level, player, "creation")
                    && level.f_46441_.m_188500_() < Math.min(0.42, (collectorsMarked ? 0.16 : 0.10) * threatScale)) {
                spawnCreationTeleportCapture(level, player);
                markMajorEncounter(level, player, "creation", 2400L);
            }
        }

        // Impossible events roll once per 12000 ticks. The first pass only records the time.
        long lastImpossibleRoll = PlayerHorrorData.impossibleEventLastRoll(player);
        if (lastImpossibleRoll == 0L) {
            PlayerHorrorData.setImpossibleEventLastRoll(player, gameTime);
        } else if (gameTime - lastImpossibleRoll >= 12000L) {
            PlayerHorrorData.setImpossibleEventLastRoll(player, gameTime);
            int mask = PlayerHorrorData.impossibleEventMask(player);
            // The mask has one bit for each of the three events already seen, and 7 means all
            // three. Until then each roll has a 15% chance of an unseen one; afterwards, from day
            // 2, a 1% chance repeats any of them.
            boolean normalRoll = mask != 7 && level.f_46441_.m_188500_() < 0.15;
            boolean exceptionalRepeat = mask == 7 && day >= 2L && level.f_46441_.m_188500_() < 0.010;
            if (normalRoll || exceptionalRepeat) {
                triggerImpossibleEvent(level, player, mask, exceptionalRepeat);
            }
        }
        // While the stare window is open it is refreshed every 100 ticks. On the first pass after
        // it closes, the window and the sound flag are cleared.
        long stareUntil = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
        if (stareUntil > gameTime) {
            if (gameTime % 100L == 0L) {
                refreshPassiveProtectionStare(level, player, stareUntil);
            }
        } else if (stareUntil != 0L) {
            JOIN_STARE_UNTIL.remove(player.m_20148_());
            PROTECTION_WARNING_PLAYED.remove(player.m_20148_());
        }

        // Random sky drop, rescheduled every 30 to 60 minutes.
        long skyDropAt = SKY_DROP_AT.computeIfAbsent(player.m_20148_(), k -> gameTime + 9600L + level.f_46441_.m_188503_(12001));
        // The drop needs a live, non-creative, non-spectator player. The deadline moves only when
        // the drop fires, so an ineligible player gets it at their first eligible check afterward.
        // The first drop is set 9600 to 21600 ticks after the player is first seen.
        if (gameTime >= skyDropAt && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
            triggerRandomSkyDrop(level, player);
            SKY_DROP_AT.put(player.m_20148_(), gameTime + 36000L + level.f_46441_.m_188503_(36001));
        }

        // Lost Hope: memory echoes — C4rl leaves cryptic warnings in chat.
        long memoryAt = PlayerHorrorData.memoryEchoAt(player);
        // The first and later deadlines are both 36000 to 72000 ticks away, or 18000 to 36000 with
        // the mark. The chance to speak is 4%, or 15% with the mark.
        if (memoryAt == 0L) {
            long delay = collectorsMarked ? 18000L + level.f_46441_.m_188503_(18001) : 36000L + level.f_46441_.m_188503_(36001);
            PlayerHorrorData.setMemoryEchoAt(player, gameTime + delay);
        } else if (gameTime >= memoryAt) {
            long delay = collectorsMarked ? 18000L + level.f_46441_.m_188503_(18001) : 36000L + level.f_46441_.m_188503_(36001);
            PlayerHorrorData.setMemoryEchoAt(player, gameTime + delay);
            double speakChance = collectorsMarked ? 0.15 : 0.04;
            if (level.f_46441_.m_188500_() < speakChance) {
                String line;
                // Lines are chosen in order of priority: mark, completed rose encounter, two or
                // more unslept nights, mined more than placed plus 80, placed over 120, and a
                // default. Example: 200 mined against 100 placed passes 200 > 180 and gives the
                // digging line.
                if (collectorsMarked) {
                    String[] markedLines = {
                        "<C4rl> The mark is not a reward.",
                        "<C4rl> I know where you return to.",
                        "<C4rl> You opened the way. Now keep walking.",
                        "<C4rl> The Threshold recognized you. So did I.",
                        "<C4rl> Do not mistake being chosen for being safe."
                    };
                    line = markedLines[level.f_46441_.m_188503_(markedLines.length)];
                    // A marked player has a 30% chance of a 45-tick effect along with the line.
                    if (level.f_46441_.m_188501_() < 0.30F) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false, true));
                    }
                } else if (PlayerHorrorData.gardenRoseEncounterCompleted(player)) {
                    line = "<C4rl> You still carry what he gave you.";
                } else if (PlayerHorrorData.unsleptNights(player) >= 2) {
                    line = "<C4rl> You avoid sleep as if it changes the ending.";
                } else if (PlayerHorrorData.blocksMined(player) > PlayerHorrorData.blocksPlaced(player) + 80) {
                    line = "<C4rl> You keep digging toward home.";
                } else if (PlayerHorrorData.blocksPlaced(player) > 120) {
                    line = "<C4rl> Another imitation. More walls will not perfect it.";
                } else {
                    line = "<C4rl> Everything outside the Void is temporary.";
                }
                player.m_213846_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE));
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT,
                        collectorsMarked ? 1.15F : 0.7F, collectorsMarked ? 0.55F : 0.75F);
            }
        }

        // Request the time sign once, from day one on.
        if (day >= 1L && !PlayerHorrorData.dayOneTimeSignUsed(player)) {
            // The flag is set before the request, so the sign is asked for only once, even if the
            // client never answers.
            PlayerHorrorData.setDayOneTimeSignUsed(player);
            requestTimeSign(player);
        }

        // Lost Hope: one follow-up stalk on the first night after the first watcher.
        if (day == 1L && timeOfDay >= 13000L && timeOfDay < 23000L
                && PlayerHorrorData.firstStalkUsed(player)
                && !PlayerHorrorData.dayOneNightStalkUsed(player)
                && canStartMajorEncounter(level, player, "stalk")
                && spawnAdaptiveStalker(level, player)) {
            // This stalk needs the first stalk to be done and is allowed once, on the night of day
            // 1. It sets a 3600-tick G3ry cooldown and a 1800-tick major lock.
            PlayerHorrorData.setDayOneNightStalkUsed(player);
            G3RY_ENCOUNTER_COOLDOWN.put(player.m_20148_(), gameTime + 3600L);
            markMajorEncounter(level, player, "stalk", 1800L);
            player.m_5661_(Component.m_237113_("You feel watched.").m_130940_(ChatFormatting.DARK_GRAY), true);
        }

        // Lost Hope: three ignored lunges while indoors escalate into a base intrusion.
        if (PlayerHorrorData.ignoredLungeCount(player) >= 3
                && gameTime >= PlayerHorrorData.intrusionCooldownUntil(player)
                && isPlayerIndoors(level, player)
                && spawnBaseIntruder(level, player)) {
            // The intrusion needs three ignored lunges, no active cooldown, and the player
            // indoors. On success the count resets and the next intrusion waits 24000 ticks.
            PlayerHorrorData.resetIgnoredLungeCount(player);
            PlayerHorrorData.setIntrusionCooldownUntil(player, gameTime + 24000L);
        }

        // A scheduled phantom join once from day one on; rare random ones follow below.
        if (day >= 1L && !PlayerHorrorData.g3ryJoinUsed(player)) {
            // From day 1 the join time is set 2400 to 6000 ticks ahead. When it arrives the join
            // fires and is marked used, leaving only the random join below.
            long joinAt = PlayerHorrorData.g3ryJoinAt(player);
            if (joinAt == 0L) {
                PlayerHorrorData.setG3ryJoinAt(player, gameTime + 2400L + level.f_46441_.m_188503_(3601));
            } else if (gameTime >= joinAt) {
                triggerPhantomJoin(level, player);
                PlayerHorrorData.setG3ryJoinUsed(player);
            }
        }

        // Check the door once per second until it has been used.
        if (gameTime % 20L == 0L && !PlayerHorrorData.doorUsed(player)) {
            tryDoor(level, player);
        }

        // Random joins roll every 200 ticks from day 1, using the configured chance.
        if (day >= 1L && gameTime % 200L == 0L && level.f_46441_.m_188500_() < LostHopeConfig.PHANTOM_CHAT_CHANCE.get()) {
            triggerPhantomJoin(level, player);
        }

        Long dialogueAt = PENDING_DIALOGUE.get(player.m_20148_());
        // The dialogue time is set by triggerPhantomJoin. Because this check runs once every 20
        // ticks, it can start up to 19 ticks after that time.
        if (dialogueAt != null && gameTime >= dialogueAt) {
            PENDING_DIALOGUE.remove(player.m_20148_());
            sendRandomDialogue(level, player);
        }

        // One scheduled render hijack per player, then rare random ones.
        if (!PlayerHorrorData.naturalRenderHijackUsed(player)) {
            // The first hijack is set 3600 to 10800 ticks after it is scheduled; once it has
            // fired, later ones roll every 300 ticks at the configured chance.
            long hijackAt = PlayerHorrorData.renderHijackAt(player);
            if (hijackAt == 0L) {
                PlayerHorrorData.setRenderHijackAt(player, gameTime + 3600L + level.f_46441_.m_188503_(7201));
            } else if (gameTime >= hijackAt) {
                triggerRenderHijack(player);
                PlayerHorrorData.setNaturalRenderHijackUsed(player);
            }
        } else if (gameTime % 300L == 0L && level.f_46441_.m_188500_() < LostHopeConfig.RENDER_HIJACK_CHANCE.get()) {
            triggerRenderHijack(player);
        }

        // Slippery Hands: the held item occasionally slips to the ground during the first days.
        if (day <= 1L && gameTime % 40L == 0L && level.f_46441_.m_188500_() < LostHopeConfig.BUTTERFINGERS_CHANCE.get()) {
            // Only on days 0 and 1, every 40 ticks, the whole held stack is dropped if the
            // configured roll passes.
            ItemStack held = player.m_21205_();
            if (!held.m_41619_()) {
                player.m_7197_(held.m_278832_(), false, true);
            }
        }

        // The grace deadline is created on the player's first pass, 2400 ticks ahead, and stays
        // fixed after that.
        long graceUntil = CORRUPTION_GRACE_UNTIL.computeIfAbsent(playerId, k -> gameTime + 2400L);

        if (day >= 1L && !PlayerHorrorData.firstStalkUsed(player)) {
            long firstStalkAt = PlayerHorrorData.firstStalkAt(player);
            // firstStalkAt is 0 until triggerPhantomJoin schedules it, so the watcher only comes
            // after a join. It is followed by an 8400-tick G3ry cooldown.
            if (firstStalkAt > 0L && gameTime >= firstStalkAt) {
                spawnPostJoinWatcher(level, player);
                PlayerHorrorData.setFirstStalkUsed(player);
                G3RY_ENCOUNTER_COOLDOWN.put(playerId, gameTime + 8400L);
            }
        }

        // Stalk and pursuit rolls happen only when gameTime is a multiple of entityRollInterval,
        // from day 1 and after the first stalk.
        if (day >= 1L && PlayerHorrorData.firstStalkUsed(player) && gameTime % entityRollInterval == 0L) {
            // Success raises the cooldown by 1800 ticks during blood night, otherwise by 8400
            // minus 300 per day and 450 per unslept night, but at least 3000. Example: day 6 with
            // 2 unslept nights gives 5700.
            long stalkCooldown = bloodNight ? 1800L : Math.max(3000L, 8400L - day * 300L - PlayerHorrorData.unsleptNights(player) * 450L);
            // The stalk chance is 0.18 × threat (0.42 during blood night), capped at 0.78.
            if (gameTime >= G3RY_ENCOUNTER_COOLDOWN.getOrDefault(playerId, 0L)
                    && canStartMajorEncounter(level, player, "stalk")
                    && level.f_46441_.m_188500_() < Math.min(0.78, (bloodNight ? 0.42 : 0.18) * threatScale)
                    && spawnSurfaceWatcher(level, player)) {
                G3RY_ENCOUNTER_COOLDOWN.put(playerId, gameTime + stalkCooldown);
                markMajorEncounter(level, player, "stalk", bloodNight ? 900L : 1800L);
                player.m_5661_(Component.m_237113_("You feel watched.").m_130940_(ChatFormatting.DARK_GRAY), true);
            }

            // A stalk that succeeded a moment ago has already moved the cooldown and the major
            // lock forward, so a pursuit cannot fire in the same roll. A pursuit needs the 13000
            // to 22999 window and a chance of 0.10 × threat (0.30 during blood night), capped at
            // 0.62.
            if (timeOfDay >= 13000L && timeOfDay < 23000L
                    && gameTime >= G3RY_ENCOUNTER_COOLDOWN.getOrDefault(playerId, 0L)
                    && canStartMajorEncounter(level, player, "pursuit")
                    && level.f_46441_.m_188500_() < Math.min(0.62, (bloodNight ? 0.30 : 0.10) * threatScale)
                    && spawnNightPursuer(level, player)) {
                G3RY_ENCOUNTER_COOLDOWN.put(playerId, gameTime + (bloodNight ? 2100L : 6000L));
                markMajorEncounter(level, player, "pursuit", bloodNight ? 1200L : 2400L);
            }
        }

        // Every 1200 ticks four independent rolls run: a floating tree at 1%, a ruined chunk at
        // 2%, a floating block at 2%, and a time sign at 0.07%. Trees and blocks also wait out the
        // grace period and their own cooldowns.
        if (gameTime % 1200L == 0L) {
            if (gameTime >= graceUntil && gameTime >= FLOATING_TREE_COOLDOWN.getOrDefault(playerId, 0L) && level.f_46441_.m_188500_() < 0.01D) {
                spawnFloatingTreeAtDistance(level, player, 50.0D);
                FLOATING_TREE_COOLDOWN.put(playerId, gameTime + 36000L);
                LOGGER.info("[Lost Hope] Natural floating tree triggered for {}", player.m_36316_().getName());
            }
            // The ruined chunk ignores the grace period. Its distance is 90 to 160 blocks ahead,
            // and the cooldown is set only if a new chunk was queued.
            if (gameTime >= RUINED_CHUNK_COOLDOWN.getOrDefault(playerId, 0L) && level.f_46441_.m_188500_() < 0.02D && scheduleRuinedChunkAtDistance(level, player, 90.0D + level.f_46441_.m_188503_(71))) {
                RUINED_CHUNK_COOLDOWN.put(playerId, gameTime + 54000L);
                LOGGER.info("[Lost Hope] Natural ruined chunk scheduled for {}", player.m_36316_().getName());
            }
            if (gameTime >= graceUntil && gameTime >= FLOATING_BLOCK_COOLDOWN.getOrDefault(playerId, 0L) && level.f_46441_.m_188500_() < 0.02D) {
                spawnFloatingBlock(level, player);
                FLOATING_BLOCK_COOLDOWN.put(playerId, gameTime + 24000L);
                LOGGER.info("[Lost Hope] Natural floating block triggered for {}", player.m_36316_().getName());
            }
            if (level.f_46441_.m_188500_() < 0.0007D) {
                requestTimeSign(player);
            }
        }


        // Lost Hope: rare cave watcher encounters while underground.
        if (day >= 1L && PlayerHorrorData.firstStalkUsed(player) && gameTime % 200L == 0L && isUnderground(level, player)) {
            // Cave rolls happen every 200 ticks while the player is underground, from day 1 and
            // after the first stalk, at 0.08 × threat capped at 0.35.
            long cooldown = G3RY_ENCOUNTER_COOLDOWN.getOrDefault(player.m_20148_(), 0L);
            // spawnCaveWatcher already sets the 8400-tick cooldown itself; it is written again
            // here along with an 1800-tick major lock.
            if (gameTime >= cooldown && canStartMajorEncounter(level, player, "cave") && level.f_46441_.m_188500_() < Math.min(0.35, 0.08 * threatScale) && spawnCaveWatcher(level, player)) {
                G3RY_ENCOUNTER_COOLDOWN.put(player.m_20148_(), gameTime + 8400L);
                markMajorEncounter(level, player, "cave", 1800L);
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.4F, 0.72F);
                player.m_5661_(Component.m_237113_("Something moved behind you.").m_130940_(ChatFormatting.DARK_GRAY), true);
            }
        }

        if (!PlayerHorrorData.g3ryUsed(player)) {
            long scheduled = PlayerHorrorData.g3ryTick(player);
            // The first G3ry is scheduled only while the day time is within day 1 (24000 to
            // 47999), at 24000 plus 2400 to 7200. The schedule is compared with day time, not the
            // game clock. A player first seen after that day never gets it scheduled.
            if (scheduled == 0L && dayTime >= 24000L && dayTime < 48000L) {
                long delay = 2400L + level.f_46441_.m_188503_(4801);
                PlayerHorrorData.setG3ryTick(player, 24000L + delay);
                scheduled = 24000L + delay;
            }
            // The spawn waits for the G3ry cooldown as well; spawnG3ry marks it used, so it
            // happens once.
            if (scheduled > 0L && dayTime >= scheduled && gameTime >= G3RY_ENCOUNTER_COOLDOWN.getOrDefault(player.m_20148_(), 0L)) {
                spawnG3ry(level, player, false);
            }
        }

        // The White Void portal in the Overworld is relocated when it is missing
        // or when its relocation time has come.
        if (level.m_46472_() == Level.f_46428_ && day <= 1000L && dayTime >= 13000L && !PlayerHorrorData.voidPortalUsed(player)) {
            BlockPos old = PlayerHorrorData.voidPortalPosition(player);
            // The portal counts as present only if a position is stored, the level's check on that
            // position passes, and the block there is still the White Void block.
            boolean portalActuallyExists = old != null
                    && level.m_46805_(old)
                    && level.m_8055_(old).m_60713_(ModBlocks.WHITE_VOID.get());
            long nextRelocateAt = PlayerHorrorData.voidPortalNextRelocateAt(player);
            // The portal is relocated when it is missing, has never been scheduled, or its time
            // has come. This is limited to day time 13000 or later, up to day 1000, until the
            // portal is used.
            if (!portalActuallyExists || nextRelocateAt == 0L || gameTime >= nextRelocateAt) {
                relocateVoidPortal(level, player);
            }
        }


    }

    /**
     * Checks every inventory slot for the mark, then the two held stacks.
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
     * The behind-you kind sends its line and spawns a G3ry behind the player. The other kind sends
     * a different line and plays a sound at a randomized pitch.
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
        // Any earlier reveal for this player is discarded and its counter cleared, so each player
        // has at most one.
        UUID oldId = PARANORMAL_REVEALS.remove(player.m_20148_());
        if (oldId != null) {
            Entity old = level.m_8791_(oldId);
            if (old != null) {
                old.m_146870_();
            }
        }
        PARANORMAL_VISIBLE_TICKS.remove(player.m_20148_());

        // Behind means 3.2 blocks opposite the horizontal look. Looking straight up or down falls
        // back to +z.
        Vec3 horizontalLook = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (horizontalLook.m_82556_() < 0.001) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalLook = horizontalLook.m_82541_();
        Vec3 behind = player.m_20182_().m_82546_(horizontalLook.m_82490_(3.2));
        int x = Mth.m_14107_(behind.f_82479_);
        int z = Mth.m_14107_(behind.f_82481_);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // If the surface there is more than 4 blocks above or below the player's block y, as under
        // a roof or in a cave, the player's y is used instead.
        if (Math.abs(y - player.m_146904_()) > 4) {
            y = player.m_146904_();
        }

        G3ryEntity g3ry = ModEntities.G3RY.get().m_20615_(level);
        if (g3ry == null) {
            return;
        }
        // Variant 0 is set on every paranormal spawn.
        g3ry.setVariant(0);
        g3ry.m_21557_(true);
        g3ry.m_7678_(x + 0.5, y, z + 0.5, player.m_146908_(), 0.0F);
        level.m_7967_(g3ry);

        PARANORMAL_REVEALS.put(player.m_20148_(), g3ry.m_20148_());
    }

    /**
     * Called on every tick of every level while either reveal map is non-empty. Each entry is
     * handled only in its player's current level, and the entity is removed after two consecutive
     * visible checks.
     */
    private static void tickParanormalReveals(ServerLevel level) {
        Iterator<Map.Entry<UUID, UUID>> iterator = PARANORMAL_REVEALS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> entry = iterator.next();
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            // An entry is skipped on a level its player is not in, and dropped when its player is
            // offline or when its entity is missing or no longer alive.
            if (player != null && player.m_9236_() != level) {
                continue;
            }
            Entity entity = level.m_8791_(entry.getValue());
            if (player == null || entity == null || !entity.m_6084_()) {
                PARANORMAL_VISIBLE_TICKS.remove(entry.getKey());
                iterator.remove();
                continue;
            }
            // Uses the same visibility test as the Creation reveal, but needs a count of 2, so a
            // glance of a single tick does not end it.
            boolean visible = isCreationEntityVisible(player, entity);
            int ticks = visible ? PARANORMAL_VISIBLE_TICKS.getOrDefault(entry.getKey(), 0) + 1 : 0;
            PARANORMAL_VISIBLE_TICKS.put(entry.getKey(), ticks);
            if (ticks >= 2) {
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.8F, 0.58F + level.f_46441_.m_188501_() * 0.16F);
                entity.m_146870_();
                PARANORMAL_VISIBLE_TICKS.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Picks one of three events at random. A normal roll picks only events whose bit is not yet
     * set in mask and then sets that bit; a repeat picks from all three and leaves the mask alone.
     * Example: mask 5 (bits 0 and 2) leaves only event 1.
     */
    private static void triggerImpossibleEvent(ServerLevel level, ServerPlayer player, int mask, boolean repeat) {
        List<Integer> choices = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (repeat || (mask & (1 << i)) == 0) {
                choices.add(i);
            }
        }
        // With every bit set and no repeat there is nothing to choose, so nothing happens.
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

    /**
     * Two step sounds play 3.5 times the horizontal look components behind the player, the second
     * one block further along x. The look is not normalized, so a steep downward look brings them
     * closer: at 60 degrees down the offset is about 1.75 blocks.
     */
    private static void phantomFootsteps(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 behind = player.m_20182_().m_82492_(look.f_82479_ * 3.5, 0.0, look.f_82481_ * 3.5);
        BlockPos pos = BlockPos.m_274446_(behind);
        level.m_5594_(null, pos, SoundEvents.f_12450_, SoundSource.AMBIENT, 0.75F, 0.78F);
        level.m_5594_(null, pos.m_7918_(1, 0, 0), SoundEvents.f_12450_, SoundSource.AMBIENT, 0.55F, 0.72F);
    }

    /**
     * Turns the first nearby light block of the four tested kinds into air for 50 ticks, for
     * levelTick to restore. It searches a box from -8 to 8 on x and z and from -4 to 5 on y around
     * the player, and falls back to footsteps if none is found.
     */
    private static void flickerNearbyTorch(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -4, -8), center.m_7918_(8, 5, 8))) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(Blocks.f_50081_) && !state.m_60713_(Blocks.f_50082_) && !state.m_60713_(Blocks.f_50139_) && !state.m_60713_(Blocks.f_50140_)) {
                continue;
            }
            // The key joins the dimension id with the packed position, and positions already
            // flickering are skipped, so a second flicker cannot overwrite the stored state with
            // air.
            String key = level.m_46472_().m_135782_() + ":" + pos.m_121878_();
            if (TORCH_FLICKERS.containsKey(key)) {
                continue;
            }
            // The original block state is saved before the block is set to air, so the restore
            // puts back exactly what was there.
            TORCH_FLICKERS.put(key, new TorchFlicker(level, pos.m_7949_(), state, level.m_46467_() + 50));
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.25F, 0.6F);
            return;
        }
        phantomFootsteps(level, player);
    }

    /**
     * The cross product of the look with straight up gives a horizontal vector to one side.
     * Looking straight up or down makes it zero, so +x is used. Two container sounds play 5 blocks
     * along it.
     */
    private static void falseContainerSound(ServerLevel level, ServerPlayer player) {
        Vec3 right = player.m_20154_().m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (right.m_82556_() < 0.001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        Vec3 side = player.m_20182_().m_82549_(right.m_82541_().m_82490_(5.0));
        BlockPos pos = BlockPos.m_274446_(side);
        level.m_5594_(null, pos, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.65F, 0.65F);
        level.m_5594_(null, pos, SoundEvents.f_11747_, SoundSource.BLOCKS, 0.55F, 0.6F);
    }

    /**
     * Picks one of 16 outcomes evenly. The phantom join, stare, cave watcher and time sign each
     * fill two slots, and several outcomes fall back to a phantom join when their condition fails.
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
                // With a stored chat line the last message becomes a quote sign; otherwise a
                // floating block appears.
                String last = PlayerHorrorData.lastChat(player);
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

    public static Component debugStatus(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Each value is time left until a stored deadline, clamped at 0, so missing or passed
        // deadlines show 0s.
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
        // Adding 19 rounds up: 1 tick shows 1s, 20 shows 1s, 21 shows 2s, and 0 shows 0s.
        return (ticks + 19) / 20;
    }

    /**
     * Plays a sound, pushes the player down at -0.85, zeroes the fall field, shows the message,
     * and then moves the player to the House Between Doors.
     */
    private static void triggerHouseNoclip(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 0.55F, 0.65F);
        player.m_20334_(0.0, -0.85, 0.0);
        player.f_19789_ = 0.0F;
        player.m_5661_(Component.m_237113_("You slipped through something that was solid.").m_130940_(ChatFormatting.DARK_GRAY), true);
        HouseBetweenDoors.sendTo(player);
    }

    /**
     * Maps a command name to one event, ignoring the usual schedules and cooldowns. It returns
     * true when the event ran; some cases return the helper's own success flag, and unknown names
     * return false.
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
            // forceDoor opens the nearest suitable door in a larger box with no chance roll, and
            // returns false when none is found.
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
                // The bed stalker can be forced only in the Garden.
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
                // A random boolean chooses between the two paranormal kinds.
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
                // Sends the silence packet to every player in this level, not just the one who
                // asked.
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
                // Needs the Overworld and the key. It runs one Overworld Threshold tick and
                // reports whether a locked house door exists afterward.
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
            // Both names run the same stare, which also affects hostile mobs.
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

    /**
     * The first call for a level removes tagged boats near its players. Each call then lets
     * hostile horrors within 96 blocks horizontally and 32 vertically of a player run across water
     * toward that player.
     */
    private static void handleWaterWalkingPursuit(ServerLevel level) {
        // Discard tagged horror boats near players, once per level.
        if (LEGACY_BOATS_CLEANED.add(level)) {
            // Tagged boats within 160 blocks horizontally and 64 vertically of any player present
            // at that moment are emptied of riders and discarded; boats further away are not
            // searched.
            for (ServerPlayer nearbyPlayer : level.m_6907_()) {
                for (Boat boat : level.m_6443_(Boat.class, nearbyPlayer.m_20191_().m_82377_(160.0D, 64.0D, 160.0D),
                        boat -> boat.getPersistentData().m_128471_(HORROR_BOAT))) {
                    boat.m_20197_().forEach(Entity::m_8127_);
                    boat.m_146870_();
                }
            }
        }

        for (ServerPlayer player : level.m_6907_()) {
            // The C0rrupt3dCr344t10n moves at 0.75 and G3ry at 0.60, only when aggressive or
            // hostile toward this player.
            AABB chaseArea = player.m_20191_().m_82377_(96.0D, 32.0D, 96.0D);
            for (C0rrupt3dCr344t10nEntity creation : level.m_6443_(C0rrupt3dCr344t10nEntity.class, chaseArea, creation -> creation.isAggressiveFor(player))) {
                applyWaterRun(level, creation, player, 0.75D);
            }
            for (G3ryEntity g3ry : level.m_6443_(G3ryEntity.class, chaseArea, g3ry -> g3ry.isHostileFor(player))) {
                applyWaterRun(level, g3ry, player, 0.60D);
            }
        }
    }

    /**
     * Dismounts the entity. Out of water it only clears the flag set below. In water it sets that
     * flag, zeroes the fall field, snaps the entity to just above the surface, and moves it
     * horizontally toward the player at the given speed, facing that way.
     */
    private static void applyWaterRun(ServerLevel level, Entity entity, ServerPlayer player, double speed) {
        if (entity.m_20159_()) {
            entity.m_8127_();
        }

        BlockPos position = entity.m_20183_();
        // Water counts if the entity reports it, or if the block at its position or the block
        // below holds water.
        boolean inWater = entity.m_20072_()
                || level.m_6425_(position).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(position.m_7495_()).m_205070_(FluidTags.f_13131_);
        if (!inWater) {
            entity.m_20242_(false);
            return;
        }

        // Only elevate to the water surface when the horror is already touching water.
        double targetY = findWaterSurfaceY(level, position) + 0.05D;
        entity.m_20242_(true);
        entity.f_19789_ = 0.0F;
        // Placing the entity 0.05 above the first non-water block keeps it standing on the
        // surface, not sinking.
        entity.m_6034_(entity.m_20185_(), targetY, entity.m_20189_());

        Vec3 toward = player.m_20182_().m_82546_(entity.m_20182_());
        Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
        // The movement is skipped when the player is almost straight above or below, which avoids
        // normalizing a near-zero vector.
        if (horizontal.m_82556_() > 0.01D) {
            Vec3 movement = horizontal.m_82541_().m_82490_(speed);
            entity.m_20334_(movement.f_82479_, 0.0D, movement.f_82481_);
            float yaw = (float)(Math.atan2(movement.f_82481_, movement.f_82479_) * (180.0D / Math.PI)) - 90.0F;
            entity.m_146922_(yaw);
            entity.f_19859_ = yaw;
            entity.f_19812_ = true;
        }
    }

    /**
     * Climbs from start while the fluid is water, at most 16 steps, and returns the y reached.
     * Example: water from y 60 to 62 returns 63. Deeper water stops after 16 steps.
     */
    private static double findWaterSurfaceY(ServerLevel level, BlockPos start) {
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        for (int i = 0; i < 16 && level.m_6425_(cursor).m_205070_(FluidTags.f_13131_); i++) {
            cursor.m_122173_(Direction.UP);
        }
        return cursor.m_123342_();
    }

    /**
     * Accepts "g3ry", "creation", "c0rrupt3d_cr344t10n", "all" and "both". It shows the warning
     * and plays the sound only for a known name in a server level, and returns false otherwise.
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
        // Every G3ry within 128 blocks that is targeting the player lunges, except garden memory
        // and garden stalker ones.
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
                // With none found, one spawns on the surface 22 times the look vector behind the
                // player. The look is not normalized, so looking up or down brings the spawn
                // closer.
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
        // Every C0rrupt3dCr344t10n within 128 blocks starts running at the player, whoever it was
        // following before.
        for (C0rrupt3dCr344t10nEntity creation : level.m_6443_(C0rrupt3dCr344t10nEntity.class, player.m_20191_().m_82400_(128.0D), creation -> true)) {
            alreadyPresent = true;
            creation.beginRunning(player);
        }
        // With none found, one is spawned angry; spawnC0rrupt3dCr344t10n does nothing in the
        // Overworld.
        if (!alreadyPresent) {
            spawnC0rrupt3dCr344t10n(level, player, true);
        }
    }

    private static void forceAllHorrorAggression(ServerLevel level, ServerPlayer player) {
        forceG3ryAggression(level, player);
        forceCreationAggression(level, player);
    }

    /**
     * In the Overworld, an entity is added at the player and discarded at once, and the player is
     * then sent to Creation.
     */
    private static void spawnCreationTeleportCapture(ServerLevel overworld, ServerPlayer player) {
        if (overworld.m_46472_() != Level.f_46428_) return;
        C0rrupt3dCr344t10nEntity creation = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(overworld);
        if (creation == null) return;
        creation.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_() + 180.0F, 0.0F);
        overworld.m_7967_(creation);
        creation.m_146870_();
        LostHopeDimensions.sendToCreation(player);
    }

    /**
     * Does nothing in the Overworld. It places one entity 24 to 52 blocks away, or 30 to 42 when
     * angry, at a spot the player is not looking straight at, and starts it running or stalking.
     */
    private static void spawnC0rrupt3dCr344t10n(ServerLevel level, ServerPlayer player, boolean forceAngry) {
        if (level.m_46472_() == Level.f_46428_) return;
        C0rrupt3dCr344t10nEntity creation = ModEntities.C0RRUPT3D_CR344T10N.get().m_20615_(level);
        if (creation == null) return;

        // A pending flag from earlier play makes the spawn angry even when not forced; the flag is
        // cleared once an angry spawn happens.
        boolean angrySpawn = forceAngry || PlayerHorrorData.creationAngryPending(player);
        Vec3 horizontalLook = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (horizontalLook.m_82556_() < 0.001D) horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        horizontalLook = horizontalLook.m_82541_();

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

            // Both the surface block and the one above must be air.
            if (!level.m_8055_(candidate).m_60795_() || !level.m_8055_(candidate.m_7494_()).m_60795_()) {
                continue;
            }

            Vec3 candidateEye = new Vec3(candidate.m_123341_() + 0.5D, candidate.m_123342_() + 1.4D, candidate.m_123343_() + 0.5D);
            Vec3 toCandidate = candidateEye.m_82546_(player.m_146892_()).m_82541_();
            Vec3 look = player.m_20252_(1.0F).m_82541_();
            // A spot counts if the direction to its eye height is more than about 9.9 degrees (dot
            // 0.985) from the view, so only spots almost dead ahead are rejected.
            if (toCandidate.m_82526_(look) <= 0.985D) {
                spawnPos = candidate;
                break;
            }
        }

        // After 48 failed attempts the entity goes minDistance behind the player on the surface,
        // without the air check.
        if (spawnPos == null) {
            Vec3 away = horizontalLook.m_82490_(-1.0D);
            int x = (int)Math.floor(player.m_20185_() + away.f_82479_ * minDistance);
            int z = (int)Math.floor(player.m_20189_() + away.f_82481_ * minDistance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            spawnPos = new BlockPos(x, y, z);
        }

        creation.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        level.m_7967_(creation);
        boolean firstSeen = !PlayerHorrorData.creationFirstSpawnSeen(player);
        // The first spawn for a player is always uneasy; later ones have a 5% chance.
        boolean uneasy = firstSeen || level.f_46441_.m_188501_() < 0.05F;
        PlayerHorrorData.setCreationFirstSpawnSeen(player);

        if (angrySpawn) {
            PlayerHorrorData.setCreationAngryPending(player, false);
            creation.beginRunning(player, uneasy);
            // The angry sound plays to every player in the server's player list, in any level.
            for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
                online.m_6330_(SoundEvents.f_215762_, SoundSource.HOSTILE, 3.0F, 0.72F);
            }
        } else {
            creation.beginStalking(player, uneasy);
            player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.62F);
        }
    }

    /**
     * Teleports the player to a random column within 128 blocks on each axis, 70 blocks above the
     * surface but no higher than 5 below the level's upper height bound, and applies a 600-tick
     * effect.
     */
    private static void triggerRandomSkyDrop(ServerLevel level, ServerPlayer player) {
        int x = player.m_20183_().m_123341_() + level.f_46441_.m_188503_(257) - 128;
        int z = player.m_20183_().m_123343_() + level.f_46441_.m_188503_(257) - 128;
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        double y = Math.min(level.m_151558_() - 5, ground + 70.0D);

        player.m_8999_(level, x + 0.5D, y, z + 0.5D, player.m_146908_(), player.m_146909_());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 600, 0, false, false, true));
        player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.5F, 0.65F);
    }

    /**
     * Records the frenzy end and clears the golem's target; tickIronGolemFrenzy keeps it going.
     */
    private static void startIronGolemFrenzy(IronGolem golem, long until) {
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
            // Entries are removed when the golem is not found in this level, is dead, or its time
            // is up.
            if (!(entity instanceof IronGolem golem) || !golem.m_6084_() || gameTime >= entry.getValue()) {
                iterator.remove();
                continue;
            }

            golem.m_6710_(null);
            golem.m_7870_(0);
            // Called every 5 ticks, so this runs on every second call: the golem swings, walks to
            // a random spot up to 6 blocks away on each axis at speed 1.45, and shows particles.
            if (gameTime % 10L == 0L) {
                golem.m_6674_(InteractionHand.MAIN_HAND);
                var random = level.f_46441_;
                BlockPos dest = golem.m_20183_().m_7918_(random.m_188503_(13) - 6, 0, random.m_188503_(13) - 6);
                golem.m_21573_().m_26519_(dest.m_123341_() + 0.5D, dest.m_123342_(), dest.m_123343_() + 0.5D, 1.45D);
                level.m_8767_(ParticleTypes.f_123792_, golem.m_20185_(), golem.m_20186_() + 2.1D, golem.m_20189_(), 2, 0.25D, 0.25D, 0.25D, 0.01D);
            }
        }
    }

    /**
     * Searches a box 5 blocks out on x and z and 3 on y. For the first door whose tested property
     * is false, it calls the door's method with true, plays the sounds and marks the door used.
     */
    private static boolean forceDoor(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.m_20183_();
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

    /**
     * Opens a 1200-tick stare window, calms nearby mobs at once, schedules the first stalk if it
     * is not yet set, tells the client, and schedules the G3ry dialogue 100 to 200 ticks later.
     */
    private static void triggerPhantomJoin(ServerLevel level, ServerPlayer player) {
        long warningEnd = level.m_46467_() + 20 * 60L;
        JOIN_STARE_UNTIL.put(player.m_20148_(), warningEnd);
        PROTECTION_WARNING_PLAYED.remove(player.m_20148_());
        refreshPassiveProtectionStare(level, player, warningEnd);
        LOGGER.info("[Lost Hope] G3ry join triggered for {}; passive protection-stare active for 1 minute", player.m_36316_().getName());
        // Schedule the first stalk if it has neither happened nor been scheduled yet.
        if (!PlayerHorrorData.firstStalkUsed(player)
                && PlayerHorrorData.firstStalkAt(player) == 0L) {
            // The first stalk comes 3600 to 7200 ticks after the first join that finds it
            // unscheduled.
            PlayerHorrorData.setFirstStalkAt(player, level.m_46467_()
                    + 60 * 60L + level.f_46441_.m_188503_(60 * 60 + 1));
        }
        send(player, HorrorPacket.Type.FREEZE_THEN_PHANTOM_JOIN);
        PENDING_DIALOGUE.put(player.m_20148_(), level.m_46467_() + 100 + level.f_46441_.m_188503_(101));
    }

    private static void sendRandomDialogue(ServerLevel level, ServerPlayer player) {
        G3ryConversationSystem.begin(level, player);
    }

    private static void send(ServerPlayer player, HorrorPacket.Type type) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(type));
    }

    /**
     * Like forceDoor but with a smaller box, 3 out on x and z and 2 on y, and each candidate door
     * must also pass the configured chance. Once a door opens it is marked used, so tickPlayer
     * stops calling this.
     */
    private static void tryDoor(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-3, -2, -3), base.m_7918_(3, 2, 3))) {
            BlockState state = level.m_8055_(pos);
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
        // Distant when forced, or 18% of the time otherwise. Distant spawns use the scored search
        // and lure the player; close ones appear on the surface 4 blocks ahead.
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

        // The 4800-tick cooldown and the used flag are set even if the entity could not be
        // created.
        G3RY_ENCOUNTER_COOLDOWN.put(player.m_20148_(), level.m_46467_() + 4800L);
        PlayerHorrorData.setG3ryUsed(player);
    }
    /**
     * Tries 18 random surface spots 24 to 38 blocks away and keeps the one with the highest score.
     * A spot scores for being at least 4 above or 3 below the player and for tagged blocks or
     * solid cover around it. If no spot has two air blocks, it falls back to 30 blocks ahead.
     */
    private static BlockPos findAtmosphericG3ryPosition(ServerLevel level, ServerPlayer player) {
        BlockPos best = null;
        int bestScore = Integer.MIN_VALUE;
        double baseYaw = Math.toRadians(player.m_146908_());

        for (int attempt = 0; attempt < 18; attempt++) {
            // The angle is within 0.8π, about 144 degrees, of the player's yaw, and -sin/+cos
            // turns it into a world direction the same way placePoiTemplate does.
            double angle = baseYaw + (level.f_46441_.m_188500_() - 0.5D) * Math.PI * 1.6D;
            double distance = 24.0D + level.f_46441_.m_188500_() * 14.0D;
            int x = (int) Math.floor(player.m_20185_() - Math.sin(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.cos(angle) * distance);
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, surfaceY, z);

            if (!level.m_8055_(candidate).m_60795_() || !level.m_8055_(candidate.m_7494_()).m_60795_()) {
                continue;
            }

            // Prefer spots above or below the player and with cover overhead.
            int score = level.f_46441_.m_188503_(4);
            if (surfaceY >= player.m_146904_() + 4) {
                score += 5;
            }
            if (surfaceY <= player.m_146904_() - 3) {
                score += 2;
            }

            // Checks a box 2 blocks out on x and z and 3 up. The first tag gives +5, the second
            // +2, and any other solid block above the candidate +1.
            for (BlockPos nearby : BlockPos.m_121940_(candidate.m_7918_(-2, 0, -2), candidate.m_7918_(2, 3, 2))) {
                BlockState nearbyState = level.m_8055_(nearby);
                if (nearbyState.m_204336_(BlockTags.f_13106_)) {
                    score += 5;
                } else if (nearbyState.m_204336_(BlockTags.f_13035_)) {
                    score += 2;
                } else if (!nearbyState.m_60795_() && nearby.m_123342_() > candidate.m_123342_()) {
                    score += 1;
                }
            }

            if (score > bestScore) {
                bestScore = score;
                best = candidate.m_7949_();
            }
        }

        if (best != null) {
            return best;
        }

        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        int x = (int) Math.floor(player.m_20185_() + forward.f_82479_ * 30.0D);
        int z = (int) Math.floor(player.m_20189_() + forward.f_82481_ * 30.0D);
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static boolean isHoldingAccursedBook(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModBlocks.ACCURSED_BOOK.get())
                || player.m_21206_().m_150930_(ModBlocks.ACCURSED_BOOK.get())
                || player.m_21205_().m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get())
                || player.m_21206_().m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get());
    }

    /**
     * Runs every 5 ticks in the Garden; a player whose withered book was moved gets the warning.
     */
    private static void enforceGardenBookBan(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            boolean confiscated = moveForbiddenBookFromHands(player);
            if (confiscated) {
                player.m_5661_(Component.m_237113_("Stop.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
            }
        }
    }

    /**
     * Only the withered book is handled. It moves to the first empty slot from index 9 upward,
     * then to an empty hotbar slot other than the selected one. With no free slot, a main-hand
     * book makes the selection scroll to the next hotbar slot, and an off-hand book is cleared and
     * reinserted or dropped.
     */
    private static boolean moveForbiddenBookFromHands(ServerPlayer player) {
        boolean moved = false;

        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (!held.m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get())) {
                continue;
            }

            int empty = -1;
            for (int i = 9; i < player.m_150109_().f_35974_.size(); i++) {
                if (player.m_150109_().f_35974_.get(i).m_41619_()) {
                    empty = i;
                    break;
                }
            }
            if (empty < 0) {
                for (int i = 0; i < 9; i++) {
                    if (i != player.m_150109_().f_35977_ && player.m_150109_().f_35974_.get(i).m_41619_()) {
                        empty = i;
                        break;
                    }
                }
            }

            if (empty >= 0) {
                player.m_150109_().m_6836_(empty, held.m_41777_());
                player.m_21008_(hand, ItemStack.f_41583_);
            } else {
                if (hand == InteractionHand.MAIN_HAND) {
                    // No free slot: scroll the hotbar away from the book instead.
                    player.m_150109_().f_35977_ = (player.m_150109_().f_35977_ + 1) % 9;
                } else {
                    player.m_21008_(hand, ItemStack.f_41583_);
                    if (!player.m_150109_().m_36054_(held.m_41777_())) {
                        player.m_36176_(held.m_41777_(), false);
                    }
                }
            }

            moved = true;
        }

        // The inventory is marked changed only when something moved.
        if (moved) {
            player.m_150109_().m_6596_();
        }
        return moved;
    }

    /**
     * Every 10 ticks, for each Overworld player: while they hold either book, mobs within 18
     * blocks are tagged with their UUID; monsters target them, and animals and golems run 12
     * blocks away. When the player stops holding it, mobs tagged with that UUID lose the tag, drop
     * that target and stop moving.
     */
    private static void tickAccursedBookAura(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            boolean holdingBook = isHoldingAccursedBook(player);
            List<Mob> mobs = level.m_6443_(Mob.class, player.m_20191_().m_82400_(18.0D), LivingEntity::m_6084_);

            for (Mob mob : mobs) {
                if (holdingBook) {
                    mob.getPersistentData().m_128362_("LostHopeBookAuraPlayer", player.m_20148_());
                    if (mob instanceof Monster) {
                        mob.m_6710_(player);
                    } else if (mob instanceof Animal || mob instanceof IronGolem || mob instanceof AbstractGolem) {
                        mob.m_6710_(null);
                        Vec3 fromPlayer = mob.m_20182_().m_82546_(player.m_20182_());
                        // Near-zero offsets use +x, which avoids normalizing a zero vector.
                        if (fromPlayer.m_165925_() < 0.001D) {
                            fromPlayer = new Vec3(1.0D, 0.0D, 0.0D);
                        }
                        Vec3 escape = mob.m_20182_().m_82549_(fromPlayer.m_82541_().m_82490_(12.0D));
                        mob.m_21573_().m_26519_(escape.f_82479_, escape.f_82480_, escape.f_82481_, 1.45D);
                        mob.m_5997_(fromPlayer.m_82541_().f_82479_ * 0.08D, 0.02D, fromPlayer.m_82541_().f_82481_ * 0.08D);
                    }
                } else if (mob.getPersistentData().m_128403_("LostHopeBookAuraPlayer")
                        && mob.getPersistentData().m_128342_("LostHopeBookAuraPlayer").equals(player.m_20148_())) {
                    mob.getPersistentData().m_128473_("LostHopeBookAuraPlayer");
                    if (mob.m_5448_() == player) {
                        mob.m_6710_(null);
                    }
                    mob.m_21573_().m_26573_();
                }
            }
        }
    }

    private static void triggerRenderHijack(ServerPlayer player) {
        player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.82F);
        send(player, HorrorPacket.Type.START_CHROMATIC_ABERRATION);
        // The first hijack sends its own variant once, and every later one sends the normal
        // variant.
        if (!PlayerHorrorData.renderWarningUsed(player)) {
            PlayerHorrorData.setRenderWarningUsed(player);
            send(player, HorrorPacket.Type.FREEZE_THEN_RENDER_DISTANCE_FIRST);
        } else {
            send(player, HorrorPacket.Type.FREEZE_THEN_RENDER_DISTANCE);
        }
    }

    private static void requestTimeSign(ServerPlayer player) {
        send(player, HorrorPacket.Type.REQUEST_LOCAL_TIME_SIGN);
    }

    /**
     * Overworld only; null lines become empty text, and the two lower lines stay empty.
     */
    public static void spawnPersonalizedGreetingSign(ServerPlayer player, String lineOne, String lineTwo) {
        if (player == null || player.m_284548_().m_46472_() != Level.f_46428_) {
            return;
        }
        placeMessageSign(
                player.m_284548_(),
                player,
                Component.m_237113_(lineOne == null ? "" : lineOne),
                Component.m_237113_(lineTwo == null ? "" : lineTwo),
                Component.m_237119_(),
                Component.m_237119_()
        );
    }

    /**
     * A blank or null message places nothing; otherwise the message goes on the top line in
     * quotes.
     */
    public static void spawnQuoteSign(ServerLevel level, ServerPlayer player, String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        placeMessageSign(
                level,
                player,
                Component.m_237113_("\"" + message + "\""),
                Component.m_237119_(),
                Component.m_237119_(),
                Component.m_237119_()
        );
    }

    /**
     * Places a standing sign on the surface 5 blocks ahead and writes the four lines. It gives up
     * when the block state there fails the check below.
     */
    private static void placeMessageSign(ServerLevel level, ServerPlayer player, Component line0, Component line1, Component line2, Component line3) {
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();

        int signX = (int) Math.floor(player.m_20185_() + forward.f_82479_ * 5.0D);
        int signZ = (int) Math.floor(player.m_20189_() + forward.f_82481_ * 5.0D);
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, signX, signZ);
        BlockPos pos = new BlockPos(signX, surfaceY, signZ);

        if (!level.m_8055_(pos).m_247087_()) {
            return;
        }

        // Rotate the sign so it faces the player.
        int rotation = Mth.m_14107_((180.0F + player.m_146908_()) * 16.0F / 360.0F + 0.5D) & 15;
        // The sign uses 16 rotation steps: (180 + yaw) × 16 / 360, rounded, masked to 0 to 15.
        // Example: yaw 0 gives 8, yaw 90 gives 12, and yaw -200 gives -1, which wraps to 15.
        BlockState state = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, rotation);
        level.m_46597_(pos, state);

        if (level.m_7702_(pos) instanceof SignBlockEntity signEntity) {
            SignText text = signEntity.m_277142_()
                    .m_276913_(0, line0)
                    .m_276913_(1, line1)
                    .m_276913_(2, line2)
                    .m_276913_(3, line3);
            // Writes the text to one side of the sign, marks it changed, and sends a block update
            // so clients see the text.
            signEntity.m_276956_(text, true);
            signEntity.m_6596_();
            level.m_7260_(pos, state, state, 3);
            player.m_6330_(ModSounds.G3RY_JOIN.get(), SoundSource.AMBIENT, 4.0F, 1.0F);
        }
    }

    /**
     * Puts one block 8 to 18 blocks ahead, 3 to 7 above the surface, only into air, and records it
     * to be cleared after 2400 ticks.
     */
    private static void spawnFloatingBedrock(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        double distance = 8.0D + level.f_46441_.m_188503_(11);
        int bx = (int) Math.floor(player.m_20185_() + forward.f_82479_ * distance);
        int bz = (int) Math.floor(player.m_20189_() + forward.f_82481_ * distance);
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        BlockPos pos = new BlockPos(bx, ground + 3 + level.f_46441_.m_188503_(5), bz);
        if (level.m_8055_(pos).m_60795_()) {
            level.m_46597_(pos, Blocks.f_50752_.m_49966_());
            TEMPORARY_BLOCKS.put(pos.m_7949_(), level.m_46467_() + 2400L);
        }
    }

    /**
     * Rolls 0, 1 and 2 each give a special block (10% each); the rest pick from the ten common
     * blocks. The block goes 10 to 38 blocks away in any direction, 5 to 18 above the surface,
     * only into air.
     */
    private static void spawnFloatingBlock(ServerLevel level, ServerPlayer player) {
        Block[] common = new Block[] {
                Blocks.f_50069_, Blocks.f_50652_, Blocks.f_50493_, Blocks.f_50440_,
                Blocks.f_49999_, Blocks.f_50050_, Blocks.f_49992_, Blocks.f_49994_,
                Blocks.f_49997_, Blocks.f_50079_
        };
        int roll = level.f_46441_.m_188503_(10);
        Block block = roll == 0 ? Blocks.f_50752_ : roll == 1 ? Blocks.f_50134_ : roll == 2 ? Blocks.f_50058_ : common[level.f_46441_.m_188503_(common.length)];

        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 10.0D + level.f_46441_.m_188500_() * 28.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, ground + 5 + level.f_46441_.m_188503_(14), z);
        if (level.m_8055_(pos).m_60795_()) {
            level.m_46597_(pos, block.m_49966_());
            // Any block placed here is tracked in TEMPORARY_BLOCKS too, with the longer expiry of
            // 3600.
            TEMPORARY_BLOCKS.put(pos.m_7949_(), level.m_46467_() + 3600L);
        }
    }

    /**
     * Places a floating tree at exactly the given distance in a random direction.
     */
    private static void spawnFloatingTreeAtDistance(ServerLevel level, ServerPlayer player, double distance) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        placeFloatingTree(level, x, z);
    }

    /**
     * The trunk is five logs starting 9 to 16 above the surface, topped by leaves within Manhattan
     * distance 4 of the fourth log above the base. Only air is filled, and none of these blocks
     * are recorded in TEMPORARY_BLOCKS.
     */
    private static void placeFloatingTree(ServerLevel level, int x, int z) {
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos base = new BlockPos(x, ground + 9 + level.f_46441_.m_188503_(8), z);

        for (int i = 0; i < 5; i++) {
            BlockPos log = base.m_6630_(i);
            if (level.m_8055_(log).m_60795_()) {
                level.m_46597_(log, Blocks.f_49999_.m_49966_());
            }
        }

        BlockPos leaves = base.m_6630_(4);
        for (BlockPos pos : BlockPos.m_121940_(leaves.m_7918_(-2, -1, -2), leaves.m_7918_(2, 2, 2))) {
            int distance = Math.abs(pos.m_123341_() - leaves.m_123341_()) + Math.abs(pos.m_123342_() - leaves.m_123342_()) + Math.abs(pos.m_123343_() - leaves.m_123343_());
            if (distance <= 4 && level.m_8055_(pos).m_60795_()) {
                level.m_46597_(pos.m_7949_(), Blocks.f_50050_.m_49966_());
            }
        }
    }

    /**
     * Same tree at 22 to 56 blocks.
     */
    private static void spawnFloatingTree(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 22.0D + level.f_46441_.m_188500_() * 34.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        placeFloatingTree(level, x, z);
    }

    /**
     * Leaves cluster around 2 above the surface and logs rise from 3 to 8 above it, so the trunk
     * stands on the leaves. Only positions that pass the block check are filled.
     */
    private static void spawnUpsideDownTree(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 28.0D + level.f_46441_.m_188500_() * 42.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos leaves = new BlockPos(x, ground + 2, z);
        for (BlockPos pos : BlockPos.m_121940_(leaves.m_7918_(-2, -1, -2), leaves.m_7918_(2, 2, 2))) {
            int leafDistance = Math.abs(pos.m_123341_() - leaves.m_123341_()) + Math.abs(pos.m_123342_() - leaves.m_123342_()) + Math.abs(pos.m_123343_() - leaves.m_123343_());
            if (leafDistance <= 4 && level.m_8055_(pos).m_247087_()) {
                level.m_46597_(pos.m_7949_(), Blocks.f_50050_.m_49966_());
            }
        }
        for (int i = 3; i <= 8; i++) {
            BlockPos log = new BlockPos(x, ground + i, z);
            if (level.m_8055_(log).m_247087_()) {
                level.m_46597_(log, Blocks.f_49999_.m_49966_());
            }
        }
    }

    /**
     * Excludes dead mobs, G3ry and iron golems, which take the frenzy path instead; accepts
     * animals, villagers, other golems, water animals and ambient creatures.
     */
    private static boolean isPassiveForProtectionStare(Mob mob) {
        return mob.m_6084_()
                && !(mob instanceof G3ryEntity)
                && !(mob instanceof IronGolem)
                && (mob instanceof Animal
                || mob instanceof AbstractVillager
                || mob instanceof AbstractGolem
                || mob instanceof WaterAnimal
                || mob instanceof AmbientCreature);
    }

    /**
     * Overwrites any earlier stare on the mob, and stops its navigation and target at once.
     */
    private static void attachStare(Mob mob, ServerPlayer player, long expiresAt) {
        STARING_MOBS.put(mob.m_20148_(), new MobStare(player.m_20148_(), expiresAt));
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
    }

    /**
     * Only the nearest passive mob within 24 blocks gets the stare, and only the first live iron
     * golem found frenzies. The call repeats every 100 ticks while the window is open.
     */
    private static void refreshPassiveProtectionStare(ServerLevel level, ServerPlayer player, long expiresAt) {
        List<Mob> nearbyPassive = level.m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(24.0D),
                CommonEvents::isPassiveForProtectionStare
        );
        nearbyPassive.stream()
                .min(Comparator.comparingDouble(mob -> mob.m_20280_(player)))
                .ifPresent(mob -> attachStare(mob, player, expiresAt));

        level.m_6443_(IronGolem.class, player.m_20191_().m_82400_(24.0D), Entity::m_6084_)
                .stream()
                .findFirst()
                .ifPresent(golem -> startIronGolemFrenzy(golem, expiresAt));
    }

    /**
     * Every live mob within 24 blocks except G3ry, hostile ones included, stares for 1200 ticks.
     * Returns false when there are none, so callers can fall back.
     */
    private static boolean makeNearbyMobsStare(ServerLevel level, ServerPlayer player) {
        List<Mob> nearbyMobs = level.m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(24.0D),
                mob -> mob.m_6084_() && !(mob instanceof G3ryEntity)
        );
        if (nearbyMobs.isEmpty()) {
            return false;
        }

        long expiresAt = level.m_46467_() + 1200L;
        for (Mob mob : nearbyMobs) {
            attachStare(mob, player, expiresAt);
        }
        return true;
    }

    private static boolean killNearbyAnimals(ServerLevel level, ServerPlayer player) {
        List<Animal> animals = new ArrayList<>(level.m_6443_(Animal.class, player.m_20191_().m_82400_(18.0), Entity::m_6084_));
        if (animals.isEmpty()) return false;

        // Kills 1 to min(3, count) animals within 18 blocks. Example: 5 animals gives 1 to 3, and
        // 1 animal gives exactly 1.
        int amount = Math.min(animals.size(), 1 + level.f_46441_.m_188503_(Math.min(3, animals.size())));
        // The shuffle uses a Random seeded from the level's random source, so which animals die
        // comes from that source.
        Collections.shuffle(animals, new Random(level.f_46441_.m_188505_()));
        for (int i = 0; i < amount; i++) {
            animals.get(i).m_6074_();
        }
        return true;
    }

    private static void tickTemporaryCorruption(ServerLevel level, long gameTime) {
        Iterator<Map.Entry<BlockPos, Long>> blocks = TEMPORARY_BLOCKS.entrySet().iterator();
        while (blocks.hasNext()) {
            Map.Entry<BlockPos, Long> entry = blocks.next();
            // Expired entries are cleared from the world only if the block is still one of the
            // placed kinds; the entry is removed either way, so a block changed since then is left
            // alone.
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
                blocks.remove();
            }
        }

        Iterator<Map.Entry<UUID, MobStare>> stareIterator = STARING_MOBS.entrySet().iterator();
        while (stareIterator.hasNext()) {
            Map.Entry<UUID, MobStare> entry = stareIterator.next();
            MobStare stare = entry.getValue();
            Entity entity = level.m_8791_(entry.getKey());
            ServerPlayer target = level.m_7654_().m_6846_().m_11259_(stare.playerId());

            // A stare ends when the mob is not in this level, the player is offline or elsewhere,
            // or the time is up.
            if (!(entity instanceof Mob mob) || target == null || target.m_9236_() != level || gameTime >= stare.expiresAt()) {
                stareIterator.remove();
                continue;
            }

            double dx = target.m_20185_() - mob.m_20185_();
            double dz = target.m_20189_() - mob.m_20189_();
            double dy = (target.m_20188_()) - mob.m_20188_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Yaw uses the same atan2 form as the Creation branch. Pitch comes from the eye-height
            // difference over the horizontal distance and is clamped to ±35. Example: 3 blocks up
            // over 4 across gives about -36.9, clamped to -35.
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90F;
            float pitch = (float) -(Mth.m_14136_(dy, horizontal) * (180F / Math.PI));

            mob.m_146922_(yaw);
            mob.m_5616_(yaw);
            mob.m_5618_(yaw);
            mob.m_146926_(Mth.m_14036_(pitch, -35F, 35F));
            mob.m_21563_().m_24960_(target, 360F, 360F);
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
            // Horizontal velocity is zeroed but vertical is kept, so the mob still falls.
            mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
        }
    }

    /**
     * Makes sure the player has one corrupted hunter within 192 blocks. A new one spawns 38 blocks
     * behind and 12 to a random side, on the surface, with the chase start passed on.
     */
    private static void ensureCorruptedGardenHunter(ServerLevel level, ServerPlayer player, long chaseAt) {
        List<G3ryEntity> existing = level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(192.0),
                g3ry -> g3ry.isCorruptedHunterFor(player)
        );
        if (!existing.isEmpty()) return;

        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();

        double side = level.f_46441_.m_188499_() ? 1.0 : -1.0;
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

    /**
     * Skips players who have finished the rose encounter or already have a memory guide within 140
     * blocks. Up to 12 tries at 28 to 40 blocks take the first column that passes the level check,
     * and the guide is placed at the fixed y of 3.
     */
    private static void ensureGardenMemoryGuide(ServerLevel level, ServerPlayer player) {
        if (PlayerHorrorData.gardenRoseEncounterCompleted(player)) return;

        List<G3ryEntity> existing = level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(140.0),
                g3ry -> g3ry.isGardenMemoryFor(player)
        );
        if (!existing.isEmpty()) return;

        BlockPos spawn = null;
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 28.0 + level.f_46441_.m_188500_() * 12.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            BlockPos candidate = new BlockPos(x, 0, z);
            if (level.m_46805_(candidate)) {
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

    /**
     * One stalker per player within 256 blocks, placed on the surface 20 blocks behind the player.
     */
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

    /**
     * Uses the scored atmospheric spot, as distant spawnG3ry does, but always with variant 0 and
     * the garden lure behaviour.
     */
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

    /**
     * Places the White Haven sky G3ry 28 to 38 blocks ahead, up to 9 to either side and 18 to 28
     * above the player, and tags it. The result of adding it decides whether tickPlayer records
     * the summon.
     */
    private static boolean spawnCollectorSkyG3ry(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);

        double distance = 28.0 + level.f_46441_.m_188500_() * 10.0;
        double sideOffset = (level.f_46441_.m_188500_() - 0.5) * 18.0;
        double x = player.m_20185_() + look.f_82479_ * distance + side.f_82479_ * sideOffset;
        double z = player.m_20189_() + look.f_82481_ * distance + side.f_82481_ * sideOffset;
        double y = player.m_20186_() + 18.0 + level.f_46441_.m_188500_() * 10.0;

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) return false;

        entity.setVariant(0);
        entity.m_7678_(x, y, z, player.m_146908_(), 0.0F);
        entity.makeSkyLure(player);
        entity.getPersistentData().m_128379_("CollectorWhiteHavenSkyG3ry", true);
        entity.m_21530_();
        return level.m_7967_(entity);
    }

    /**
     * Same placement as spawnCollectorSkyG3ry, but with a random variant and no tag.
     */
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

    /**
     * Blocked while the player's major lock runs, or while any G3ry within 128 blocks targets
     * them. Repeating the last kind also needs 12000 ticks since it. Example: a stalk at 10000
     * allows a cave watcher at 20000, but another stalk only from 22000.
     */
    private static boolean canStartMajorEncounter(ServerLevel level, ServerPlayer player, String kind) {
        UUID id = player.m_20148_();
        long now = level.m_46467_();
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
        return !kind.equals(previous) || now - previousAt >= 12000L;
    }

    /**
     * Records the kind and time and locks all major encounters for lockTicks.
     */
    private static void markMajorEncounter(ServerLevel level, ServerPlayer player, String kind, long lockTicks) {
        UUID id = player.m_20148_();
        long now = level.m_46467_();
        LAST_MAJOR_EVENT.put(id, kind);
        LAST_MAJOR_EVENT_AT.put(id, now);
        MAJOR_EVENT_LOCK_UNTIL.put(id, now + lockTicks);
    }

    private static boolean spawnSurfaceWatcher(ServerLevel level, ServerPlayer player) {
        return spawnAdaptiveStalker(level, player);
    }

    /**
     * Replaces the player's adaptive stalker. Indoors it aims at a window (mode 0) or door (mode
     * 1), picked by coin flip, then the other, then an exterior wall; outdoors it aims at an
     * elevated spot (mode 2). A ground spot is the last fallback.
     */
    private static boolean spawnAdaptiveStalker(ServerLevel level, ServerPlayer player) {
        level.m_6443_(
                G3ryEntity.class,
                player.m_20191_().m_82400_(160.0),
                g3ry -> g3ry.isAdaptiveStalkerFor(player)
        ).forEach(Entity::m_146870_);
        // The cooldown is removed here, and callers that need one write a new one after this
        // returns true.
        G3RY_ENCOUNTER_COOLDOWN.remove(player.m_20148_());

        boolean indoors = isPlayerIndoors(level, player);
        BlockPos destination;
        int mode;
        if (indoors) {
            boolean preferWindow = level.f_46441_.m_188499_();
            destination = preferWindow ? findWindowStalkPosition(level, player) : findDoorStalkPosition(level, player);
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
            mode = indoors ? 1 : 2;
        }
        if (destination == null) return false;

        BlockPos spawn = destination;
        // For modes 0 and 1 the entity starts 5 blocks beyond the destination on the side away
        // from the player and walks in. Example: a player at (0, 64, 0) and a destination at (6,
        // 64, 0) give a start near (11, 64, 0), if a stand spot exists there.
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
        // Spawns 28 to 38 blocks behind the player on the surface and lunges at once, with a
        // warning and a sound.
        Vec3 away = player.m_20154_().m_82542_(-1.0, 0.0, -1.0);
        if (away.m_82556_() < 0.001) away = new Vec3(0.0, 0.0, -1.0);
        away = away.m_82541_();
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

    /**
     * Aims at a door, then an exterior wall, then a ground spot, and starts 4 blocks beyond it on
     * the side away from the player, or at the destination if there is nowhere to stand there.
     */
    private static boolean spawnBaseIntruder(ServerLevel level, ServerPlayer player) {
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
        // No sky above the head block is required first.
        if (level.m_45527_(pos.m_7494_())) return false;

        int solid = 0;
        // Each direction counts once, at the first non-air block within 4. Example: a wall 3
        // blocks east and one 2 blocks north give 2, which is indoors.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= 4; distance++) {
                if (!level.m_8055_(pos.m_5484_(direction, distance)).m_60795_()) {
                    solid++;
                    break;
                }
            }
        }
        return solid >= 2;
    }

    /**
     * Scans 16 blocks out on x and z, from 5 below to 6 above, for glass or iron bars. For each
     * horizontal side it finds a stand spot one block below the neighbour, takes the one farther
     * from the player, and keeps the spot whose distance is nearest 8, with 3 off for open sky.
     */
    private static BlockPos findWindowStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        for (BlockPos glassPos : BlockPos.m_121940_(playerPos.m_7918_(-16, -5, -16), playerPos.m_7918_(16, 6, 16))) {
            BlockState glassState = serverLevel.m_8055_(glassPos);
            if (!(glassState.m_60734_() instanceof AbstractGlassBlock) && !(glassState.m_60734_() instanceof IronBarsBlock)) {
                continue;
            }

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos outside = normalizeStandPosition(serverLevel, glassPos.m_121945_(direction).m_7495_());
                BlockPos inside = normalizeStandPosition(serverLevel, glassPos.m_121945_(direction.m_122424_()).m_7495_());
                if (outside == null && inside == null) {
                    continue;
                }

                BlockPos candidate = outside == null ? inside : inside == null ? outside : (outside.m_123331_(playerPos) >= inside.m_123331_(playerPos) ? outside : inside);
                // Example: a spot 10 blocks away under open sky scores |10 - 8| - 3 = -1 and beats
                // a covered spot exactly 8 away, which scores 0.
                double distanceScore = Math.abs(Math.sqrt(candidate.m_123331_(playerPos)) - 8.0D);
                if (serverLevel.m_45527_(candidate.m_7494_())) {
                    distanceScore -= 3.0D;
                }
                if (distanceScore < bestScore) {
                    bestScore = distanceScore;
                    bestPos = candidate.m_7949_();
                }
            }
        }

        return bestPos;
    }

    /**
     * Same search as for windows but over door blocks, with stand spots level with the door and a
     * preferred distance of 7.
     */
    private static BlockPos findDoorStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        for (BlockPos doorPos : BlockPos.m_121940_(playerPos.m_7918_(-16, -5, -16), playerPos.m_7918_(16, 6, 16))) {
            if (!(serverLevel.m_8055_(doorPos).m_60734_() instanceof DoorBlock)) {
                continue;
            }

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos outside = normalizeStandPosition(serverLevel, doorPos.m_121945_(direction));
                BlockPos inside = normalizeStandPosition(serverLevel, doorPos.m_121945_(direction.m_122424_()));
                if (outside == null && inside == null) {
                    continue;
                }

                BlockPos candidate = outside == null ? inside : inside == null ? outside : (outside.m_123331_(playerPos) >= inside.m_123331_(playerPos) ? outside : inside);
                double distanceScore = Math.abs(Math.sqrt(candidate.m_123331_(playerPos)) - 7.0D);
                if (serverLevel.m_45527_(candidate.m_7494_())) {
                    distanceScore -= 3.0D;
                }
                if (distanceScore < bestScore) {
                    bestScore = distanceScore;
                    bestPos = candidate.m_7949_();
                }
            }
        }

        return bestPos;
    }

    private static BlockPos findExteriorWallStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerStandingPos = serverPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        // Walk square rings of growing radius; the first ring with a sky-exposed spot wins.
        for (int radius = 4; radius <= 15; radius++) {
            for (int x = -radius; x <= radius; x++) {
                // Each ring's top and bottom rows include the corners; the side columns below
                // leave them out, so no position is tested twice.
                for (int z : new int[]{-radius, radius}) {
                    BlockPos candidate = normalizeStandPosition(serverLevel, playerStandingPos.m_7918_(x, 0, z));
                    if (candidate == null || !serverLevel.m_45527_(candidate.m_7494_())) {
                        continue;
                    }

                    double score = candidate.m_123331_(playerStandingPos);
                    if (score < bestScore) {
                        bestScore = score;
                        bestPos = candidate.m_7949_();
                    }
                }
            }

            for (int z = -radius + 1; z < radius; z++) {
                for (int x : new int[]{-radius, radius}) {
                    BlockPos candidate = normalizeStandPosition(serverLevel, playerStandingPos.m_7918_(x, 0, z));
                    if (candidate == null || !serverLevel.m_45527_(candidate.m_7494_())) {
                        continue;
                    }

                    double score = candidate.m_123331_(playerStandingPos);
                    if (score < bestScore) {
                        bestScore = score;
                        bestPos = candidate.m_7949_();
                    }
                }
            }

            if (bestPos != null) {
                return bestPos;
            }
        }

        return null;
    }

    /**
     * Tries 8, 10 and so on up to 24 blocks, each north, south, east and west in turn. It starts
     * from the surface height and returns the first spot where G3ry can stand.
     */
    private static BlockPos findGuaranteedGroundStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

        for (int distance = 8; distance <= 24; distance += 2) {
            for (Direction direction : directions) {
                BlockPos approximate = playerPos.m_5484_(direction, distance);
                int groundY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, approximate.m_123341_(), approximate.m_123343_());
                BlockPos candidate = normalizeStandPosition(serverLevel, new BlockPos(approximate.m_123341_(), groundY, approximate.m_123343_()));
                if (candidate != null) {
                    return candidate;
                }
            }
        }

        return null;
    }

    private static BlockPos normalizeStandPosition(ServerLevel serverLevel, BlockPos approximate) {
        // Tests from 2 above to 3 below, highest first, so the highest usable spot wins.
        for (int yOffset = 2; yOffset >= -3; yOffset--) {
            BlockPos candidate = approximate.m_7918_(0, yOffset, 0);
            if (canG3ryStand(serverLevel, candidate)) {
                return candidate.m_7949_();
            }
        }

        return null;
    }

    /**
     * Up to 16 tries at 24 to 42 blocks ahead and up to 9 to either side, at the higher of surface
     * + 10 and player + 12, needing two air blocks. No ground is needed, so the spot is in midair.
     */
    private static BlockPos findElevatedOutdoorStalkPosition(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        for (int attempt = 0; attempt < 16; attempt++) {
            double distance = 24.0D + serverLevel.f_46441_.m_188500_() * 18.0D;
            double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * 18.0D;
            Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
            int x = Mth.m_14107_(serverPlayer.m_20185_() + view.f_82479_ * distance + perpendicular.f_82479_ * side);
            int z = Mth.m_14107_(serverPlayer.m_20189_() + view.f_82481_ * distance + perpendicular.f_82481_ * side);
            int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, Math.max(surfaceY + 10, serverPlayer.m_146904_() + 12), z);
            if (serverLevel.m_8055_(candidate).m_60795_() && serverLevel.m_8055_(candidate.m_7494_()).m_60795_()) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Two air blocks, with the block below passing the solid-face check on its upper side.
     */
    private static boolean canG3ryStand(ServerLevel serverLevel, BlockPos pos) {
        return serverLevel.m_8055_(pos).m_60795_()
                && serverLevel.m_8055_(pos.m_7494_()).m_60795_()
                && serverLevel.m_8055_(pos.m_7495_()).m_60783_(serverLevel, pos.m_7495_(), Direction.UP);
    }

    private static boolean isUnderground(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos playerPos = serverPlayer.m_20183_();
        int surfaceY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos.m_123341_(), playerPos.m_123343_());
        // Needs no sky above the head and at least 6 blocks below the surface. Example: with the
        // surface at 70 a player at 64 counts, but one at 65 does not.
        return !serverLevel.m_45527_(playerPos.m_7494_()) && playerPos.m_123342_() <= surfaceY - 6;
    }

    /**
     * Tries 16 spots 10 to 15 blocks behind the player and up to 2 to the side, each from 3 above
     * to 4 below, and spawns at the first spot with room, support and no sky. It sets the
     * 8400-tick cooldown itself.
     */
    private static boolean spawnCaveWatcher(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        for (int attempt = 0; attempt < 16; attempt++) {
            double distance = 10.0D + serverLevel.f_46441_.m_188500_() * 5.0D;
            double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * 4.0D;
            Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
            // Behind the player
            int x = (int) Math.floor(serverPlayer.m_20185_() - view.f_82479_ * distance + perpendicular.f_82479_ * side);
            int z = (int) Math.floor(serverPlayer.m_20189_() - view.f_82481_ * distance + perpendicular.f_82481_ * side);

            for (int yOffset = 3; yOffset >= -4; yOffset--) {
                BlockPos standPos = new BlockPos(x, serverPlayer.m_146904_() + yOffset, z);
                if (!serverLevel.m_8055_(standPos).m_60795_() || !serverLevel.m_8055_(standPos.m_7494_()).m_60795_()) {
                    continue;
                }
                if (!serverLevel.m_8055_(standPos.m_7495_()).m_60783_(serverLevel, standPos.m_7495_(), Direction.UP)) {
                    continue;
                }
                if (serverLevel.m_45527_(standPos.m_7494_())) {
                    continue;
                }

                G3ryEntity g3ry = ModEntities.G3RY.get().m_20615_(serverLevel);
                if (g3ry == null) {
                    return false;
                }

                g3ry.setVariant(serverLevel.f_46441_.m_188503_(4));
                g3ry.m_7678_(standPos.m_123341_() + 0.5D, standPos.m_123342_(), standPos.m_123343_() + 0.5D, serverPlayer.m_146908_(), 0.0F);
                g3ry.makeCaveWatcher(serverPlayer);
                serverLevel.m_7967_(g3ry);
                G3RY_ENCOUNTER_COOLDOWN.put(serverPlayer.m_20148_(), serverLevel.m_46467_() + 8400L);
                return true;
            }
        }

        return false;
    }

    private static void ensureGuaranteedRuinedChunks(ServerLevel serverLevel) {
        // Runs only when the clock is a multiple of 100.
        if (serverLevel.m_46467_() % 100L != 0L) {
            return;
        }

        BlockPos spawn = serverLevel.m_220360_();
        int[][] directions = {
                {0, -1}, {1, -1}, {1, 0}, {1, 1},
                {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}
        };

        // One seed-dependent target per compass direction, 208 to 280 blocks from spawn.
        for (int index = 0; index < directions.length; index++) {
            // Each of the eight directions mixes the world seed with its own index, so the targets
            // stay the same for a world.
            long seed = serverLevel.m_7328_() ^ (0x9E3779B97F4A7C15L * (index + 1L));
            // floorMod keeps the offset 0 to 72, so distances run from 208 to 280 whatever the
            // sign of the seed.
            int distance = 208 + (int) Math.floorMod(seed, 73L);
            // Diagonals scale each axis by about 0.7071, keeping the straight-line distance close
            // to the chosen one. Example: 240 on a diagonal moves 170 on each axis.
            int offset = directions[index][0] != 0 && directions[index][1] != 0 ? (int) Math.round(distance * 0.70710678118D) : distance;
            int targetX = spawn.m_123341_() + directions[index][0] * offset;
            int targetZ = spawn.m_123343_() + directions[index][1] * offset;
            ChunkPos targetChunk = new ChunkPos(targetX >> 4, targetZ >> 4);
            GUARANTEED_RUINED_TARGETS.add(targetChunk);

            // A target is queued only when some player is within 192 blocks horizontally of the
            // chunk's reference block.
            boolean nearAnyPlayer = false;
            for (ServerPlayer player : serverLevel.m_6907_()) {
                double horizontalDistanceSq = (player.m_20185_() - targetChunk.m_151390_()) * (player.m_20185_() - targetChunk.m_151390_())
                        + (player.m_20189_() - targetChunk.m_151393_()) * (player.m_20189_() - targetChunk.m_151393_());
                if (horizontalDistanceSq <= 192.0D * 192.0D) {
                    nearAnyPlayer = true;
                    break;
                }
            }

            if (!nearAnyPlayer || COMPLETED_RUINED_CHUNKS.contains(targetChunk) || RUINED_CHUNKS.containsKey(targetChunk)) {
                continue;
            }

            BlockPos surfaceProbe = new BlockPos(targetChunk.m_151390_(), serverLevel.m_141937_(), targetChunk.m_151393_());
            // A chunk whose probe at the level's bottom height is already air is marked complete
            // without being queued.
            if (serverLevel.m_8055_(surfaceProbe).m_60795_()) {
                COMPLETED_RUINED_CHUNKS.add(targetChunk);
                continue;
            }

            RUINED_CHUNKS.put(targetChunk, new RuinedChunkTask(targetChunk));
        }
    }

    /**
     * Queues a ruined chunk 48 to 96 blocks ahead.
     */
    private static void scheduleRuinedChunk(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        double distance = 48.0D + serverLevel.f_46441_.m_188503_(49);
        scheduleRuinedChunkAtDistance(serverLevel, serverPlayer, distance);
    }

    private static boolean scheduleRuinedChunkAtDistance(ServerLevel serverLevel, ServerPlayer serverPlayer, double distance) {
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        // The target is up to 12 blocks to either side of the look line. Example: a player at x 0
        // looking along +x at distance 100 with no side offset lands in chunk x 6.
        double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * 24.0D;
        Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
        int blockX = (int) Math.floor(serverPlayer.m_20185_() + view.f_82479_ * distance + perpendicular.f_82479_ * side);
        int blockZ = (int) Math.floor(serverPlayer.m_20189_() + view.f_82481_ * distance + perpendicular.f_82481_ * side);
        ChunkPos targetChunk = new ChunkPos(blockX >> 4, blockZ >> 4);
        ChunkPos playerChunk = serverPlayer.m_146902_();
        // The player's own chunk, completed chunks and chunks already queued are refused with
        // false.
        if (targetChunk.equals(playerChunk) || COMPLETED_RUINED_CHUNKS.contains(targetChunk) || RUINED_CHUNKS.containsKey(targetChunk)) {
            return false;
        }

        RUINED_CHUNKS.put(targetChunk, new RuinedChunkTask(targetChunk));
        return true;
    }

    /**
     * Works only on the first queued chunk in insertion order and clears 4 full-height columns per
     * call. When all 256 are done, the chunk is marked complete and leaves the queue. The queue is
     * not tied to a level, so the calling level is the one cleared.
     */
    private static void tickRuinedChunks(ServerLevel serverLevel) {
        if (RUINED_CHUNKS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<ChunkPos, RuinedChunkTask>> iterator = RUINED_CHUNKS.entrySet().iterator();
        if (!iterator.hasNext()) {
            return;
        }

        Map.Entry<ChunkPos, RuinedChunkTask> entry = iterator.next();
        RuinedChunkTask task = entry.getValue();
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int perTick = 4;
        int processed = 0;

        // Empties a few full-height columns of the oldest queued chunk each tick.
        while (processed < perTick && task.columnIndex < 16 * 16) {
            // Example: column 37 gives local x 5 and local z 2.
            int localX = task.columnIndex & 15;
            int localZ = task.columnIndex >> 4;
            int worldX = task.chunk.m_45604_() + localX;
            int worldZ = task.chunk.m_45605_() + localZ;

            for (int y = serverLevel.m_141937_(); y < serverLevel.m_151558_(); y++) {
                mutablePos.m_122178_(worldX, y, worldZ);
                if (!serverLevel.m_8055_(mutablePos).m_60795_()) {
                    // Every non-air block from the bottom to the top of the column is set to air,
                    // with flags 18.
                    serverLevel.m_7731_(mutablePos, Blocks.f_50016_.m_49966_(), 18);
                }
            }

            processed++;
            task.columnIndex++;
        }

        if (task.columnIndex >= 16 * 16) {
            COMPLETED_RUINED_CHUNKS.add(task.chunk);
            iterator.remove();
        }
    }

    /**
     * Removes the old portal if it is still there, then places a new one ahead of the player and
     * sets the next move. After a far placement comes a quick second one 25 blocks nearer;
     * otherwise the next move waits much longer.
     */
    private static void relocateVoidPortal(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        BlockPos oldPortal = PlayerHorrorData.voidPortalPosition(serverPlayer);
        if (oldPortal != null && serverLevel.m_46805_(oldPortal) && serverLevel.m_8055_(oldPortal).m_60713_(ModBlocks.WHITE_VOID.get())) {
            serverLevel.m_7471_(oldPortal, false);
        }

        boolean quickApproach = PlayerHorrorData.voidPortalQuickApproachPending(serverPlayer);
        int oldDistance = PlayerHorrorData.voidPortalDistance(serverPlayer);
        // A pending quick approach from 30 or more moves to 25 blocks closer, but no closer than
        // 5; otherwise the distance is 5 to 50.
        int distance = quickApproach && oldDistance >= 30
                ? Math.max(5, oldDistance - 25)
                : 5 + serverLevel.f_46441_.m_188503_(46);
        Vec3 view = serverPlayer.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (view.m_82556_() < 0.001D) {
            view = new Vec3(0.0D, 0.0D, 1.0D);
        }
        view = view.m_82541_();

        Vec3 perpendicular = new Vec3(-view.f_82481_, 0.0D, view.f_82479_);
        // The side offset is up to half of min(12, 0.35 × distance) either way. Example: distance
        // 40 gives ±6, and distance 10 gives ±1.75.
        double side = (serverLevel.f_46441_.m_188500_() - 0.5D) * Math.min(12.0D, distance * 0.35D);
        int x = (int) Math.floor(serverPlayer.m_20185_() + view.f_82479_ * distance + perpendicular.f_82479_ * side);
        int z = (int) Math.floor(serverPlayer.m_20189_() + view.f_82481_ * distance + perpendicular.f_82481_ * side);
        int y = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos portalPos = new BlockPos(x, y, z);

        clearVoidPortalVisibility(serverLevel, portalPos);
        serverLevel.m_46597_(portalPos, ModBlocks.WHITE_VOID.get().m_49966_());
        PlayerHorrorData.setVoidPortalPosition(serverPlayer, portalPos);
        PlayerHorrorData.setVoidPortalDistance(serverPlayer, distance);
        long now = serverLevel.m_46467_();
        PlayerHorrorData.setVoidPortalPlacedAt(serverPlayer, now);
        // A normal placement of 30 or more sets the quick flag and moves again in 600 to 1200
        // ticks. Anything else clears the flag and waits 6000 to 15600. Example: a portal at 45
        // blocks sets the flag; the next one at 20 waits the long time.
        if (!quickApproach && distance >= 30) {
            PlayerHorrorData.setVoidPortalQuickApproachPending(serverPlayer, true);
            PlayerHorrorData.setVoidPortalNextRelocateAt(serverPlayer, now + 600L + serverLevel.f_46441_.m_188503_(601));
        } else {
            PlayerHorrorData.setVoidPortalQuickApproachPending(serverPlayer, false);
            PlayerHorrorData.setVoidPortalNextRelocateAt(serverPlayer, now + 6000L + serverLevel.f_46441_.m_188503_(9601));
        }
    }

    /**
     * Sets to air every non-air block from the portal's level to two above, one block out on each
     * side, leaving the portal position itself.
     */
    private static void clearVoidPortalVisibility(ServerLevel serverLevel, BlockPos portalPos) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 0; y <= 2; y++) {
                    BlockPos checkPos = portalPos.m_7918_(x, y, z);
                    if (checkPos.equals(portalPos) || serverLevel.m_8055_(checkPos).m_60795_()) {
                        continue;
                    }

                    serverLevel.m_7731_(checkPos, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }
    }

    /**
     * Only static members; no instances are made.
     */
    private CommonEvents() {
    }

    /**
     * Called every 600 ticks. With a 22% chance it picks a random player; if fewer than two
     * strange villagers are within 192 blocks, it tries one spot 36 to 80 blocks away on the
     * surface.
     */
    private static void trySpawnStrangeVillager(ServerLevel serverLevel) {
        if (serverLevel.m_6907_().isEmpty() || serverLevel.f_46441_.m_188501_() > 0.22F) {
            return;
        }

        ServerPlayer target = serverLevel.m_6907_().get(serverLevel.f_46441_.m_188503_(serverLevel.m_6907_().size()));
        int nearby = serverLevel.m_45976_(StrangeVillagerEntity.class, target.m_20191_().m_82400_(192.0D)).size();
        if (nearby >= 2) {
            return;
        }

        double angle = serverLevel.f_46441_.m_188500_() * Math.PI * 2.0D;
        int distance = 36 + serverLevel.f_46441_.m_188503_(45);
        int x = Mth.m_14107_(target.m_20185_() + Math.cos(angle) * distance);
        int z = Mth.m_14107_(target.m_20189_() + Math.sin(angle) * distance);
        BlockPos surface = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        String biome = serverLevel.m_204166_(surface).m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        // The spawn goes ahead only if the biome's path contains plains, forest or desert.
        if (!(biome.contains("plains") || biome.contains("forest") || biome.contains("desert"))) {
            return;
        }

        StrangeVillagerEntity villager = ModEntities.STRANGE_VILLAGER.get().m_20615_(serverLevel);
        if (villager == null) {
            return;
        }

        villager.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, serverLevel.f_46441_.m_188501_() * 360.0F, 0.0F);
        serverLevel.m_7967_(villager);
    }
}
