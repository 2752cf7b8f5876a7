/*
 * A non-pathfinding mob whose server tick runs one of many scripted encounter roles, each chosen
 * by flags in its Forge persistent data. The make* and configurePlayerMimic methods set a role's
 * flags, a target player UUID and starting counters. m_8119_ then checks those flags in a fixed
 * priority order and hands the tick to a matching tick* method, which counts down in the same
 * compound, moves the body by hand through applyGroundMovement or moveToward, and usually ends by
 * discarding the entity or sending the player to another dimension. Synced entity data carries
 * only what clients need to render: variant, fade progress, pickability and the mimic identity.
 * Save and load mirror a subset of the persistent flags into the entity tag.
 */
package com.torratix.losthope;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;
import com.torratix.losthope.network.TimedClientEffectPacket;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public final class G3ryEntity extends PathfinderMob {
	/**
	 * Synced variant, clamped to 0..3 by setVariant; isWhiteVariant treats 1 and 3 as white, and 2
	 * and 3 also get an armor set.
	 */
	private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(G3ryEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Synced fade progress in ticks, where 0 means no fade; the flower and garden-rose sequences
	 * write their running tick count here each tick.
	 */
	private static final EntityDataAccessor<Integer> FLOWER_FADE = SynchedEntityData.m_135353_(G3ryEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Doubles as the pickability switch: m_6087_ returns this value and setInteractionPickable
	 * writes it, so only entities with this set can be clicked or targeted.
	 */
	private static final EntityDataAccessor<Boolean> GARDEN_GUIDE = SynchedEntityData.m_135353_(G3ryEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * The mimic flag and copied UUID are synced so clients can tell a mimic apart and know whom it
	 * copies; the server logic reads the persistent "LostHopePlayerMimic" key instead.
	 */
	private static final EntityDataAccessor<Boolean> PLAYER_MIMIC = SynchedEntityData.m_135353_(G3ryEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Optional<UUID>> MIMIC_UUID =
			SynchedEntityData.m_135353_(G3ryEntity.class, EntityDataSerializers.f_135041_);
	/**
	 * Keys into getPersistentData(); only the ones copied in m_7380_ also go to the top-level save
	 * tag, and the rest exist only in the persistent compound.
	 */
	private static final String LURE = "LostHopeGardenLure";
	private static final String TARGET = "LostHopeTarget";
	private static final String CHASING = "LostHopeChasing";
	private static final String SOUND_PLAYED = "LostHopeLungeSoundPlayed";
	private static final String CAVE_WATCHER = "LostHopeCaveWatcher";
	private static final String GARDEN_STALKER = "LostHopeGardenStalker";
	private static final String SKY_LURE = "LostHopeSkyLure";
	private static final String FLOWER_OFFERING = "LostHopeFlowerOffering";
	private static final String FLOWER_ACCEPTED = "LostHopeFlowerAccepted";
	private static final String FLOWER_TICKS = "LostHopeFlowerTicks";
	private static final String WRONG_ROSE = "LostHopeWrongRose";
	private static final String GARDEN_MEMORY = "LostHopeGardenMemory";
	private static final String GARDEN_ROSE_ACCEPTED = "LostHopeGardenRoseAccepted";
	private static final String GARDEN_ROSE_TICKS = "LostHopeGardenRoseTicks";
	private static final String GARDEN_BOOK_DROPPED = "LostHopeGardenBookDropped";
	private static final String GARDEN_WANDER_TICKS = "LostHopeGardenWanderTicks";
	private static final String GARDEN_WANDER_ANGLE = "LostHopeGardenWanderAngle";
	private static final String CORRUPTED_HUNTER = "LostHopeCorruptedHunter";
	private static final String CORRUPTED_CHASE_AT = "LostHopeCorruptedChaseAt";
	private static final String VOID_CAPTURE_TICKS = "LostHopeVoidCaptureTicks";
	private static final String CORRUPTED_CHASE_STARTED = "LostHopeCorruptedChaseStarted";
	private static final String HUNTER_LIGHT_POS = "LostHopeHunterLightPos";
	private static final String VOID_HUNTER = "LostHopeVoidHunter";
	private static final String VOID_ROSE_ACTIVE = "LostHopeVoidRoseActive";
	private static final String VOID_ROSE_ENTITY = "LostHopeVoidRoseEntity";
	private static final String VOID_ROSE_TICKS = "LostHopeVoidRoseTicks";
	private static final String VOID_DAMAGE_COOLDOWN = "LostHopeVoidDamageCooldown";
	private static final String ADAPTIVE_STALKER = "LostHopeAdaptiveStalker";
	private static final String STALK_MODE = "LostHopeStalkMode";
	private static final String STALK_DEST_X = "LostHopeStalkDestX";
	private static final String STALK_DEST_Y = "LostHopeStalkDestY";
	private static final String STALK_DEST_Z = "LostHopeStalkDestZ";
	private static final String BASE_INTRUDER = "LostHopeBaseIntruder";
	private static final String SILENT_LUNGE = "LostHopeSilentLunge";
	private static final String LUNGE_TIMEOUT = "LostHopeLungeTimeout";
	private static final String CHASE_WARMUP = "LostHopeChaseWarmup";
	private static final String CHASE_STARTED_AT = "LostHopeChaseStartedAt";
	private static final String CURSED_ROSE_ACTIVE = "LostHopeCursedRoseActive";
	private static final String CURSED_ROSE_ENTITY = "LostHopeCursedRoseEntity";
	private static final String CURSED_ROSE_TICKS = "LostHopeCursedRoseTicks";
	private static final String HELD_WITHER_ROSE_ACTIVE = "LostHopeHeldWitherRoseActive";
	private static final String HELD_WITHER_ROSE_TICKS = "LostHopeHeldWitherRoseTicks";
	private static final String PHOTO_POSE = "LostHopePhotoPose";

	/**
	 * AI is switched off, so no vanilla goal or navigation ever moves it; every step comes from
	 * the tick methods below, and the 1.25 step height lets their move() calls walk up full
	 * blocks.
	 */
	public G3ryEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		m_20331_(true);
		m_21557_(true);
		m_20225_(true);
		m_21530_();
		m_274367_(1.25F);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Defaults: variant 0, no fade, not pickable, not a mimic and no copied UUID.
		f_19804_.m_135372_(VARIANT, 0);
		f_19804_.m_135372_(FLOWER_FADE, 0);
		f_19804_.m_135372_(GARDEN_GUIDE, false);
		f_19804_.m_135372_(PLAYER_MIMIC, false);
		f_19804_.m_135372_(MIMIC_UUID, Optional.empty());
	}

	public boolean isPlayerMimic() {
		return f_19804_.m_135370_(PLAYER_MIMIC);
	}

	public UUID getMimicUUID() {
		return f_19804_.m_135370_(MIMIC_UUID).orElse(null);
	}

	/**
	 * Requires both players online on this server; the copied player's name becomes the visible
	 * custom name and a copy of their main-hand item is equipped, so changing the copy never
	 * changes the player's stack.
	 */
	public void configurePlayerMimic(ServerPlayer copied, ServerPlayer target, int lifeTicks) {
		f_19804_.m_135381_(PLAYER_MIMIC, true);
		f_19804_.m_135381_(MIMIC_UUID, Optional.of(copied.m_20148_()));
		m_6593_(Component.m_237113_(copied.m_36316_().getName()));
		m_20340_(true);
		m_8061_(EquipmentSlot.MAINHAND, copied.m_21205_()
				.m_41777_());
		CompoundTag data = getPersistentData();
		data.m_128379_("LostHopePlayerMimic", true);
		data.m_128362_("LostHopeMimicTarget", target.m_20148_());
		// Lifetime has a floor of 1800 ticks (90 s at 20 ticks per second); a request for 600
		// ticks still gives 1800.
		data.m_128405_("LostHopeMimicLife", Math.max(20 * 90, lifeTicks));
		// nextInt(3) is 0..2, so the mimic speaks 2 to 4 lines.
		data.m_128405_("LostHopeMimicTalksLeft", 2 + f_19796_.m_188503_(3));
		// First line comes 600 to 1200 ticks (30 to 60 s) after setup; the same formula re-arms
		// the countdown after each line.
		data.m_128405_("LostHopeMimicTalkCountdown", 20 * 30 + f_19796_.m_188503_(20 * 30 + 1));
		// Starting at 1 makes the first movement tick drop the counter to 0 and choose an action
		// at once.
		data.m_128405_("LostHopeMimicMoveDecision", 1);
		data.m_128405_("LostHopeMimicIdleTicks", 0);
		data.m_128405_("LostHopeMimicStareTicks", 0);
		data.m_128379_("LostHopeMimicStareStarted", false);
		m_21557_(true);
		m_20225_(true);
		// Unlike the other roles the mimic can be hit; m_6469_ caps each hit and heals it back, so
		// hits only trigger the hit reaction.
		m_20331_(false);
		m_20242_(false);
		f_19794_ = false;
	}

	/**
	 * Three phases: a running stare short-circuits everything, including the life countdown;
	 * otherwise life ticks down, the final 160 ticks are an approach, and any earlier tick is
	 * wandering. A missing target, or one in another dimension, removes the mimic at once.
	 */
	private void tickPlayerMimic() {
		CompoundTag data = getPersistentData();
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !data.m_128403_("LostHopeMimicTarget")) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_()
				.m_11259_(data.m_128342_("LostHopeMimicTarget"));
		if (target == null || target.m_9236_() != m_9236_()) {
			m_146870_();
			return;
		}
		// Topping health back up every tick means nothing that gets past m_6469_ can wear it down
		// over time.
		if (m_21223_() < m_21233_()) {
			m_21153_(m_21233_());
		}
		m_20242_(false);
		int stareTicks = data.m_128451_("LostHopeMimicStareTicks");
		if (stareTicks > 0) {
			tickMimicCloseStare(serverLevel, target, data, stareTicks);
			return;
		}
		int life = data.m_128451_("LostHopeMimicLife") - 1;
		data.m_128405_("LostHopeMimicLife", life);
		// Every 80 ticks (4 s) the held item is refreshed from the copied player, if that player
		// is still online, so the mimic tracks what they switch to.
		if (f_19797_ % 80 == 0 && getMimicUUID() != null) {
			ServerPlayer copied = serverLevel.m_7654_().m_6846_().m_11259_(getMimicUUID());
			if (copied != null) {
				m_8061_(EquipmentSlot.MAINHAND, copied.m_21205_().m_41777_());
			}
		}
		int talkCountdown = data.m_128451_("LostHopeMimicTalkCountdown") - 1;
		data.m_128405_("LostHopeMimicTalkCountdown", talkCountdown);
		int talksLeft = data.m_128451_("LostHopeMimicTalksLeft");
		// Lines are only spoken while more than 220 ticks of life remain, so none falls in the
		// approach or stare; once talksLeft hits 0 the countdown keeps going negative harmlessly.
		if (talksLeft > 0 && talkCountdown <= 0 && life > 20 * 11) {
			String name = m_7770_() != null ? m_7770_().getString() : "Player";
			target.m_213846_(Component.m_237113_("<" + name + "> " + mimicDialogue(target)));
			data.m_128405_("LostHopeMimicTalksLeft", talksLeft - 1);
			data.m_128405_("LostHopeMimicTalkCountdown", 20 * 30 + f_19796_.m_188503_(20 * 30 + 1));
		}
		// Approach phase covers life 160 down to 0; within the last 80 ticks, while still farther
		// than 1.8 blocks, noPhysics is on so walls cannot stop it.
		if (life <= 20 * 8) {
			double distance = m_20270_(target);
			f_19794_ = life <= 20 * 4 && distance > 1.8D;
			faceTarget(target);
			if (distance > 1.35D) {
				Vec3 toward = target.m_20182_().m_82546_(m_20182_());
				Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
				if (horizontal.m_82556_() > 0.001D) {
					// Approach speed is 0.18 blocks per tick, rising to 0.28 in the final 80
					// ticks.
					applyGroundMovement(horizontal.m_82541_().m_82490_(life <= 20 * 4 ? 0.28D : 0.18D), false);
				}
			} else {
				f_19794_ = false;
				m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			}
			// The stare starts on reaching 1.65 blocks, or anyway at 35 ticks of life; it runs 60
			// ticks and then discards, so an approach with the target present always ends in the
			// stare and never runs out of life first.
			if (distance <= 1.65D || life <= 35) {
				beginMimicStare(target, data);
			}
			return;
		}
		// noPhysics is forced off every wandering tick, so any pass-through state left from an
		// earlier phase cannot carry over.
		f_19794_ = false;
		tickMimicPlayerMovement(serverLevel, target, data);
	}

	private void tickMimicPlayerMovement(ServerLevel serverLevel, ServerPlayer target, CompoundTag data) {
		// While idle it stands still, twitches its yaw by up to 21 degrees either way every 18
		// ticks ((nextFloat-0.5)*42) and swings its arm every 47 ticks.
		int idleTicks = data.m_128451_("LostHopeMimicIdleTicks");
		if (idleTicks > 0) {
			data.m_128405_("LostHopeMimicIdleTicks", idleTicks - 1);
			m_6858_(false);
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			if (f_19797_ % 18 == 0) {
				m_146922_(m_146908_() + (f_19796_.m_188501_() - 0.5F) * 42.0F);
				m_5616_(m_146908_());
			}
			if (f_19797_ % 47 == 0) {
				m_6674_(InteractionHand.MAIN_HAND);
			}
			return;
		}
		// The decision counter ticks down whether or not a destination exists; on reaching 0, or
		// when none is stored, a new action is chosen.
		int decision = data.m_128451_("LostHopeMimicMoveDecision") - 1;
		data.m_128405_("LostHopeMimicMoveDecision", decision);
		// DestX alone stands for all three coordinates, because they are always written and
		// removed together.
		boolean hasDestination = data.m_128441_("LostHopeMimicDestX");
		if (decision <= 0 || !hasDestination) {
			// 30% of decisions idle for 20 to 80 ticks, set the next decision 40 to 100 ticks out
			// and drop the destination, so the pick after the idle chooses a fresh one.
			if (f_19796_.m_188501_() < 0.30F) {
				data.m_128405_("LostHopeMimicIdleTicks", 20 + f_19796_.m_188503_(61));
				data.m_128405_("LostHopeMimicMoveDecision", 40 + f_19796_.m_188503_(61));
				data.m_128473_("LostHopeMimicDestX");
				data.m_128473_("LostHopeMimicDestY");
				data.m_128473_("LostHopeMimicDestZ");
				return;
			}
			// A walk keeps its destination for 55 to 145 ticks, and 22% of walks sprint.
			BlockPos destination = chooseMimicDestination(serverLevel, target);
			data.m_128405_("LostHopeMimicDestX", destination.m_123341_());
			data.m_128405_("LostHopeMimicDestY", destination.m_123342_());
			data.m_128405_("LostHopeMimicDestZ", destination.m_123343_());
			data.m_128405_("LostHopeMimicMoveDecision", 55 + f_19796_.m_188503_(91));
			data.m_128379_("LostHopeMimicSprint", f_19796_.m_188501_() < 0.22F);
		}
		Vec3 destination = new Vec3(data.m_128451_("LostHopeMimicDestX") + 0.5D,
				data.m_128451_("LostHopeMimicDestY"), data.m_128451_("LostHopeMimicDestZ") + 0.5D);
		Vec3 toward = destination.m_82546_(m_20182_());
		Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
		// A squared horizontal gap under 0.8 (about 0.89 blocks) counts as arrived; straying more
		// than 24 blocks from the target also zeroes the counter, so the next tick picks a new
		// spot near the target.
		if (horizontal.m_82556_() < 0.8D || m_20270_(target) > 24.0D) {
			data.m_128405_("LostHopeMimicMoveDecision", 0);
			return;
		}
		boolean sprinting = data.m_128471_("LostHopeMimicSprint");
		// Looks 1.3 blocks above the destination's floor, roughly eye height, so the gaze stays
		// level instead of dipping to the ground.
		facePoint(destination.m_82520_(0.0D, 1.3D, 0.0D));
		// Walk speed is 0.092 and sprint 0.145 blocks per tick, with the sprint flag passed on so
		// the pose matches.
		applyGroundMovement(horizontal.m_82541_().m_82490_(sprinting ? 0.145D : 0.092D), sprinting);
		if (f_19797_ % 73 == 0) {
			m_6674_(InteractionHand.MAIN_HAND);
		}
	}

	/**
	 * Up to 12 random tries on a ring 3 to 12 blocks around the target, e.g. angle 0 and radius 5
	 * gives target x+5, same z. Y comes from the motion-blocking heightmap, ignoring leaves.
	 */
	private BlockPos chooseMimicDestination(ServerLevel serverLevel, ServerPlayer target) {
		for (int attempt = 0; attempt < 12; attempt++) {
			double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
			double radius = 3.0D + f_19796_.m_188500_() * 9.0D;
			int x = target.m_146903_() + Mth.m_14107_(Math.cos(angle) * radius);
			int z = target.m_146907_() + Mth.m_14107_(Math.sin(angle) * radius);
			int y = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos feet = new BlockPos(x, y, z);
			// A spot is kept only if feet and head blocks are air and neither the feet block nor
			// the one under it holds fluid, which keeps it off water.
			if (serverLevel.m_8055_(feet).m_60795_()
					&& serverLevel.m_8055_(feet.m_7494_()).m_60795_()
					&& serverLevel.m_6425_(feet).m_76178_()
					&& serverLevel.m_6425_(feet.m_7495_()).m_76178_()) {
				return feet;
			}
		}
		// If all 12 tries fail it heads for the target's own block, which always gives a usable
		// destination.
		return target.m_20183_();
	}

	private void beginMimicStare(ServerPlayer target, CompoundTag data) {
		// StareStarted makes this run once per mimic even if the approach condition stays true on
		// later ticks.
		if (data.m_128471_("LostHopeMimicStareStarted")) {
			return;
		}
		data.m_128379_("LostHopeMimicStareStarted", true);
		data.m_128405_("LostHopeMimicStareTicks", 60);
		f_19794_ = false;
		m_6858_(false);
		m_20256_(Vec3.f_82478_);
		// The client effect lasts 60 ticks, the same as the stare counter, so the effect and the
		// removal finish together.
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
				new TimedClientEffectPacket(TimedClientEffectPacket.Effect.MIMIC_STARE, 60));
	}

	/**
	 * noPhysics stays on for the whole stare, so it can close to 0.82 blocks through any block
	 * between them at 0.145 per tick.
	 */
	private void tickMimicCloseStare(ServerLevel serverLevel, ServerPlayer target, CompoundTag data, int stareTicks) {
		double distance = m_20270_(target);
		faceTarget(target);
		f_19794_ = true;
		if (distance > 0.82D) {
			Vec3 toward = target.m_20182_().m_82546_(m_20182_());
			Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
			if (horizontal.m_82556_() > 0.001D) {
				applyGroundMovement(horizontal.m_82541_().m_82490_(0.145D), false);
			}
		} else {
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
		}
		// The counter counts down from 60; at 0 the sound is played to the target player alone, an
		// action-bar line and particles appear, and the mimic is discarded.
		stareTicks--;
		data.m_128405_("LostHopeMimicStareTicks", stareTicks);
		if (stareTicks <= 0) {
			target.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.75F);
			target.m_5661_(Component.m_237113_("I feel uneasy...")
					.m_130940_(ChatFormatting.DARK_GRAY), true);
			serverLevel.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 1.0D, m_20189_(),
					12, 0.25D, 0.50D, 0.25D, 0.01D);
			m_146870_();
		}
	}

	private String mimicDialogue(ServerPlayer target) {
		// The subject list mixes 13 fixed phrases with the mimic's held item name (or "my hand"
		// when empty) and the name of the block under the target's feet, so lines can mention what
		// is actually present.
		String held = m_21205_().m_41619_() ? "my hand" : m_21205_().m_41786_().getString();
		BlockPos below = target.m_20183_().m_7495_();
		String place = target.m_9236_().m_8055_(below).m_60734_().m_49954_().getString();
		String[] subjects = {"That door", "This room", "The ceiling", "The floor", "The light", "That sound",
				"The corridor", "The chest", "The furnace", "Your bed", held, place, "The path behind us",
				"The wall", "Something outside"};
		String[] endings = {"was different a moment ago.", "doesn't feel where it should be.",
				"keeps making the same noise.", "was already open when I arrived.", "looks copied.",
				"is closer than before.", "is not mine.", "moved when you looked away.",
				"should not be here.", "remembers us."};
		// Subject and ending are drawn on their own, 15 times 10 giving 150 possible lines.
		return subjects[f_19796_.m_188503_(subjects.length)] + " "
				+ endings[f_19796_.m_188503_(endings.length)];
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Mimic damage is clamped to [0.01, 1] before the normal handling, e.g. 20 becomes 1 and 0
		// becomes 0.01, and health is then reset, so the hit reacts but never kills.
		if (isPlayerMimic()) {
			boolean reacted = super.m_6469_(source,
					Math.min(1.0F, Math.max(0.01F, amount)));
			m_21153_(m_21233_());
			return reacted;
		}
		return super.m_6469_(source, amount);
	}

	public int getVariant() {
		return f_19804_.m_135370_(VARIANT);
	}

	public int getFlowerFadeTicks() {
		return f_19804_.m_135370_(FLOWER_FADE);
	}

	public void setVariant(int variant) {
		// Out-of-range values are clamped, so 7 becomes 3 and -1 becomes 0.
		int safe = Mth.m_14045_(variant, 0, 3);
		f_19804_.m_135381_(VARIANT, safe);
		// Armor is always cleared first so switching variants never leaves an old set on; variant
		// 2 gets one set, 3 the other, and every variant but 2 also calls m_146915_(false).
		clearArmor();
		if (safe == 2) {
			equipArmor(false);
		} else if (safe == 3) {
			equipArmor(true);
			m_146915_(false);
		} else {
			m_146915_(false);
		}
	}

	private void clearArmor() {
		m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
		m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
		m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
		m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
	}

	/**
	 * Drop chances are 0 so the armor never drops as loot.
	 */
	private void equipArmor(boolean chainmail) {
		m_8061_(EquipmentSlot.HEAD, new ItemStack(chainmail ? Items.f_42464_ : Items.f_42468_));
		m_8061_(EquipmentSlot.CHEST, new ItemStack(chainmail ? Items.f_42465_ : Items.f_42469_));
		m_8061_(EquipmentSlot.LEGS, new ItemStack(chainmail ? Items.f_42466_ : Items.f_42470_));
		m_8061_(EquipmentSlot.FEET, new ItemStack(chainmail ? Items.f_42467_ : Items.f_42471_));
		m_21409_(EquipmentSlot.HEAD, 0.0F);
		m_21409_(EquipmentSlot.CHEST, 0.0F);
		m_21409_(EquipmentSlot.LEGS, 0.0F);
		m_21409_(EquipmentSlot.FEET, 0.0F);
	}

	/**
	 * The cave watcher starts with noPhysics on so it can stand inside terrain while it waits to
	 * be seen.
	 */
	public void makeCaveWatcher(ServerPlayer player) {
		getPersistentData().m_128379_(CAVE_WATCHER, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		m_21557_(true);
		f_19794_ = true;
		m_6858_(false);
	}

	/**
	 * Freezes the entity in place for a staged scene: gravity on, collision on, persistent, with
	 * no motion left over.
	 */
	public void makePhotoPose(ServerPlayer player, int variant) {
		setVariant(variant);
		getPersistentData().m_128379_(PHOTO_POSE, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		m_21557_(true);
		m_20242_(false);
		f_19794_ = false;
		m_6858_(false);
		m_20225_(true);
		m_20331_(true);
		m_21530_();
		m_20256_(Vec3.f_82478_);
	}

	private void tickPhotoPose() {
		// Horizontal motion is zeroed every tick while vertical motion is kept, so it can still
		// settle onto the ground.
		m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
		m_6858_(false);
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			return;
		}
		ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (player == null || player.m_9236_() != m_9236_()) {
			return;
		}
		double dx = player.m_20185_() - m_20185_();
		double dz = player.m_20189_() - m_20189_();
		// atan2(dz, dx) in degrees minus 90 turns the offset into yaw, e.g. dx 0, dz 1 gives 90-90
		// = 0, facing +Z.
		float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
		m_146922_(yaw);
		m_5616_(yaw);
		// Body rotation fields are set too, so the whole body turns and not just the head; pitch
		// is left alone.
		f_20883_ = yaw;
		f_20886_ = yaw;
		f_20884_ = yaw;
	}

	public boolean isAdaptiveStalkerFor(ServerPlayer player) {
		// These checks are true only when a TARGET UUID is stored and equals the given player, so
		// they never match an entity with no target.
		return getPersistentData().m_128471_(ADAPTIVE_STALKER)
				&& getPersistentData().m_128403_(TARGET) && getPersistentData().m_128342_(TARGET).equals(player.m_20148_());
	}

	public boolean isTargetingPlayer(ServerPlayer player) {
		return getPersistentData().m_128403_(TARGET) && getPersistentData().m_128342_(TARGET).equals(player.m_20148_());
	}

	public boolean isHostileFor(ServerPlayer player) {
		return isTargetingPlayer(player) && getPersistentData().m_128471_(CHASING);
	}

	/**
	 * Mode 2 makes tickAdaptiveStalker treat the destination as reached at once, so the stalker
	 * just stands; other modes walk to the stored block.
	 */
	public void makeAdaptiveStalker(ServerPlayer player, int mode, BlockPos destination) {
		getPersistentData().m_128379_(ADAPTIVE_STALKER, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		getPersistentData().m_128405_(STALK_MODE, mode);
		getPersistentData().m_128405_(STALK_DEST_X, destination.m_123341_());
		getPersistentData().m_128405_(STALK_DEST_Y, destination.m_123342_());
		getPersistentData().m_128405_(STALK_DEST_Z, destination.m_123343_());
		m_21557_(true);
		m_6858_(false);
	}

	public void makeGardenLure(ServerPlayer player) {
		getPersistentData().m_128379_(LURE, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		getPersistentData().m_128379_(CHASING, false);
		getPersistentData().m_128379_(SOUND_PLAYED, false);
		// The timeout is an entity age in ticks (compared with tickCount), 2400 to 4800 ticks,
		// that is 2 to 4 minutes.
		getPersistentData().m_128405_(LUNGE_TIMEOUT, 2400 + m_9236_().f_46441_.m_188503_(2401));
		m_21557_(true);
	}

	public void makeDistantLure(ServerPlayer player) {
		// Distant lure is a garden lure whose lunge plays neither sound nor glitch packet, since
		// playLungeFor returns early.
		makeGardenLure(player);
		getPersistentData().m_128379_(SILENT_LUNGE, true);
	}

	public void makeImmediateLunge(ServerPlayer player) {
		makeGardenLure(player);
		getPersistentData().m_128379_(CHASING, true);
		// A zero timeout turns off the ignored-lunge expiry; the 60-tick warmup holds it still
		// before the chase starts moving.
		getPersistentData().m_128405_(LUNGE_TIMEOUT, 0);
		getPersistentData().m_128405_(CHASE_WARMUP, 60);
		getPersistentData().m_128356_(CHASE_STARTED_AT, m_9236_().m_46467_());
		playLungeFor(player);
	}

	public void makeBaseIntruder(ServerPlayer player, BlockPos destination) {
		// Base intruders use mode 1, walking to the destination and then turning on the player
		// once stopped.
		makeAdaptiveStalker(player, 1, destination);
		getPersistentData().m_128379_(BASE_INTRUDER, true);
	}

	public void makeSkyLure(ServerPlayer player) {
		makeGardenLure(player);
		getPersistentData().m_128379_(SKY_LURE, true);
		// Gravity off keeps the sky lure floating before the chase; moveToward with air flight
		// allowed moves it afterwards.
		m_20242_(true);
	}

	public void makeGardenStalker(ServerPlayer player) {
		setVariant(0);
		getPersistentData().m_128379_(GARDEN_STALKER, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		m_21557_(true);
		// noPhysics is only the starting state; updateGardenSelectiveNoClip recomputes it each
		// time the stalker moves.
		f_19794_ = true;
		m_6858_(false);
	}

	public boolean isGardenStalkerFor(ServerPlayer player) {
		return getPersistentData().m_128471_(GARDEN_STALKER)
				&& getPersistentData().m_128403_(TARGET) && getPersistentData().m_128342_(TARGET).equals(player.m_20148_());
	}

	public void makeGardenMemory(ServerPlayer player) {
		setVariant(1);
		getPersistentData().m_128379_(GARDEN_MEMORY, true);
		// Setting GARDEN_GUIDE makes this entity pickable, which m_6071_ needs to get clicks.
		f_19804_.m_135381_(GARDEN_GUIDE, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		getPersistentData().m_128379_(GARDEN_ROSE_ACCEPTED, false);
		getPersistentData().m_128379_(GARDEN_BOOK_DROPPED, false);
		getPersistentData().m_128405_(GARDEN_ROSE_TICKS, 0);
		getPersistentData().m_128405_(GARDEN_WANDER_TICKS, 0);
		// A random starting heading in radians for tickGardenWander.
		getPersistentData().m_128347_(GARDEN_WANDER_ANGLE, m_9236_().f_46441_.m_188500_() * Math.PI * 2.0D);
		m_21557_(true);
		m_20242_(false);
		m_6858_(false);
		m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
	}

	public boolean isGardenMemoryFor(ServerPlayer player) {
		return getPersistentData().m_128471_(GARDEN_MEMORY)
				&& getPersistentData().m_128403_(TARGET) && getPersistentData().m_128342_(TARGET).equals(player.m_20148_());
	}

	public void makeCorruptedGardenHunter(ServerPlayer player, long chaseAt) {
		setVariant(0);
		getPersistentData().m_128379_(CORRUPTED_HUNTER, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		// chaseAt is a game time; the hunter stands and watches until the level time reaches it.
		getPersistentData().m_128356_(CORRUPTED_CHASE_AT, chaseAt);
		getPersistentData().m_128405_(VOID_CAPTURE_TICKS, 0);
		getPersistentData().m_128379_(CORRUPTED_CHASE_STARTED, false);
		m_21557_(true);
		m_20242_(false);
		m_6858_(false);
	}

	public void makeVoidHunter(ServerPlayer player) {
		setVariant(0);
		getPersistentData().m_128379_(VOID_HUNTER, true);
		getPersistentData().m_128362_(TARGET, player.m_20148_());
		getPersistentData().m_128379_(VOID_ROSE_ACTIVE, false);
		getPersistentData().m_128405_(VOID_ROSE_TICKS, 0);
		getPersistentData().m_128405_(VOID_DAMAGE_COOLDOWN, 0);
		m_21557_(true);
		m_20242_(false);
		m_6858_(false);
	}

	public boolean isCorruptedHunterFor(ServerPlayer player) {
		return getPersistentData().m_128471_(CORRUPTED_HUNTER)
				&& getPersistentData().m_128403_(TARGET) && getPersistentData().m_128342_(TARGET).equals(player.m_20148_());
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// All behaviour is server side; clients only show synced state and motion.
		if (m_9236_().f_46443_) {
			return;
		}
		// Any stored ending choice, whatever its value, wins over every role: invulnerable,
		// persistent, still, and with fall distance reset each tick.
		if (getPersistentData().m_128441_("LostHopeEndingChoice")) {
			m_21557_(true);
			m_20331_(true);
			m_21530_();
			m_20256_(Vec3.f_82478_);
			f_19789_ = 0.0F;
			return;
		}
		// The order of these checks decides which role wins when several flags are set; each
		// branch returns, so only one tick method runs per tick.
		if (getPersistentData().m_128471_("LostHopePlayerMimic")) {
			tickPlayerMimic();
			return;
		}
		if (getPersistentData().m_128471_(PHOTO_POSE)) {
			tickPhotoPose();
			return;
		}
		if (getPersistentData().m_128471_(GARDEN_MEMORY)) {
			tickGardenMemory();
			return;
		}
		if (getPersistentData().m_128471_(VOID_HUNTER)) {
			tickVoidHunter();
			return;
		}
		if (getPersistentData().m_128471_(CORRUPTED_HUNTER)) {
			// A corrupted hunter lets the wither rose handling claim the tick first and chases
			// only when that returns false.
			if (tickCursedWitherRose()) {
				return;
			}
			tickCorruptedGardenHunter();
			return;
		}
		// Offerings are checked before the stalker, watcher and lure roles, so offering a flower
		// interrupts any of those that has a TARGET.
		if (tickHeldWitherRoseOffering()) {
			return;
		}
		if (tickFlowerOffering()) {
			return;
		}
		if (getPersistentData().m_128471_(GARDEN_STALKER)) {
			tickGardenStalker();
			return;
		}
		if (getPersistentData().m_128471_(ADAPTIVE_STALKER)) {
			tickAdaptiveStalker();
			return;
		}
		if (getPersistentData().m_128471_(CAVE_WATCHER)) {
			tickCaveWatcher();
			return;
		}
		// An entity with no role flag at all stands still and is removed once 10 ticks old.
		if (!getPersistentData().m_128471_(LURE)) {
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			if (f_19797_ >= 10) {
				m_146870_();
			}
			return;
		}
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		UUID targetId = getPersistentData().m_128342_(TARGET);
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(targetId);
		if (target == null || target.m_9236_() != m_9236_()) {
			// With the target offline or in another dimension the lure waits, up to 3600 ticks of
			// age (3 minutes), in case the player returns.
			if (f_19797_ > 20 * 60 * 3) {
				m_146870_();
			}
			return;
		}

		faceTarget(target);
		double distance = m_20270_(target);
		boolean chasing = getPersistentData().m_128471_(CHASING);
		boolean skyLure = getPersistentData().m_128471_(SKY_LURE);
		// A sky lure starts its chase when the player's crosshair lands on it; a ground lure
		// starts when the player comes within 15 blocks.
		boolean crosshairOnG3ry = skyLure && isCrosshairOnEntity(target);
		if (!chasing && ((skyLure && crosshairOnG3ry) || (!skyLure && distance <= 15.0D))) {
			chasing = true;
			getPersistentData().m_128379_(CHASING, true);
			// Warmup is 1 tick for sky lures and 20 for ground lures; the start time set here
			// bounds the chase length below.
			getPersistentData().m_128405_(CHASE_WARMUP, skyLure ? 1 : 20);
			getPersistentData().m_128356_(CHASE_STARTED_AT, m_9236_().m_46467_());
			m_6858_(true);
			playLungeFor(target);
		}

		// Only ground lures with a positive timeout expire this way; reaching that age unchased
		// counts as an ignored lunge for the player before removal.
		if (!chasing && !skyLure && getPersistentData().m_128451_(LUNGE_TIMEOUT) > 0 && f_19797_ >= getPersistentData().m_128451_(LUNGE_TIMEOUT)) {
			PlayerHorrorData.incrementIgnoredLungeCount(target);
			m_146870_();
			return;
		}

		if (!chasing) {
			m_6858_(false);
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			// A ground lure with a lunge timeout waits for that timeout instead, so it is counted.
			if (f_19797_ > 20 * 60 * 3 && (skyLure || getPersistentData().m_128451_(LUNGE_TIMEOUT) <= 0)) {
				// A sky lure, or a ground lure with no timeout, is removed at 3600 ticks of age
				// when never triggered.
				m_146870_();
			}
			return;
		}
		// During warmup it stays still and keeps facing the player, one tick per count.
		int warmup = getPersistentData().m_128451_(CHASE_WARMUP);
		if (warmup > 0) {
			getPersistentData().m_128405_(CHASE_WARMUP, warmup - 1);
			m_20256_(Vec3.f_82478_);
			faceTarget(target);
			return;
		}

		// Speed 8 is only the floor for the sky lure's flight; moveToward raises it to the
		// player's own horizontal speed when that is higher.
		moveToward(target, skyLure ? 8.0D : 0.72D, true, skyLure);
		// A chase lasts at most 400 game ticks (20 s) for sky lures and 900 (45 s) for ground
		// lures after CHASE_STARTED_AT.
		if (m_9236_().m_46467_() - getPersistentData().m_128454_(CHASE_STARTED_AT) > (skyLure ? 20L * 20 : 20L * 45)) {
			m_146870_();
			return;
		}

		// A catch is within 1.8 blocks, or the bounding box grown by 0.35 touching the player's
		// box, which also counts contact when centres are farther apart.
		if (distance <= 1.8D || m_20191_().m_82400_(0.35D).m_82381_(target.m_20191_())) {
			// Where the caught player is sent: the white-haven flag first, then white variants to
			// the garden, and everything else to the corrupted garden.
			if (getPersistentData().m_128471_("CollectorWhiteHavenSkyG3ry")) {
				PlayerHorrorData.setWhiteHavenSummonCompleted(target);
				PlayerHorrorData.setWhiteHavenSummonAt(target, 0L);
				LostHopeDimensions.sendToWhiteHaven(target);
			} else if (isWhiteVariant()) {
				LostHopeDimensions.sendToGarden(target);
			} else {
				LostHopeDimensions.sendToCorruptedGarden(target);
			}
			m_146870_();
			return;
		}

		// The 3-minute age cap also ends chases that started late in the lure's life.
		if (f_19797_ > 20 * 60 * 3) {
			m_146870_();
		}
	}

	/**
	 * Runs for every non-white role that reaches this point with an online target in the same
	 * dimension. Returns true whenever it takes over the tick, either during the 58-tick fade
	 * after taking the rose or while walking to a player who holds one.
	 */
	private boolean tickHeldWitherRoseOffering() {
		if (isWhiteVariant() || !(m_9236_() instanceof ServerLevel serverLevel)
				|| !getPersistentData().m_128403_(TARGET)) {
			return false;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_()) {
			return false;
		}
		CompoundTag data = getPersistentData();
		// Once the rose is taken the entity stays still and faces the player; the flicker starts
		// after tick 15.
		if (data.m_128471_(HELD_WITHER_ROSE_ACTIVE)) {
			int ticks = data.m_128451_(HELD_WITHER_ROSE_TICKS) + 1;
			data.m_128405_(HELD_WITHER_ROSE_TICKS, ticks);
			m_6858_(false);
			m_20256_(Vec3.f_82478_);
			faceTarget(target);
			if (ticks > 15) {
				// The invisibility toggle speeds up as the fade goes on: period 5 up to tick 28, 3
				// up to 42, then 2, e.g. tick 30 gives 30/3 = 10, even, so it is hidden that tick.
				int period = ticks > 42 ? 2 : ticks > 28 ? 3 : 5;
				m_6842_(ticks / period % 2 == 0);
				if (ticks % 4 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123762_, m_20185_(),
							m_20186_() + 1.0D, m_20189_(), 2, 0.18D, 0.42D, 0.18D, 0.008D);
				}
			}
			if (ticks >= 58) {
				ServerLevel overworld = serverLevel.m_7654_().m_129880_(Level.f_46428_);
				if (overworld != null) {
					long dayTime = overworld.m_46468_();
					// Rounds the overworld day time down to the start of its day and adds 18000,
					// e.g. 30500 becomes 24000 + 18000 = 42000; a time already past 18000 in that
					// day moves back.
					overworld.m_8615_((dayTime / 24000L) * 24000L + 18000L);
				}
				m_6842_(false);
				m_146870_();
			}
			return true;
		}
		// If the player is not holding one, false hands the tick on to the next checks in m_8119_.
		if (!isHoldingWitherRose(target)) {
			return false;
		}
		// A held rose cancels any running chase and warmup, so after this the lure is no longer
		// hostile.
		data.m_128379_(CHASING, false);
		data.m_128405_(CHASE_WARMUP, 0);
		m_6858_(false);
		m_21573_().m_26573_();
		faceTarget(target);
		// Walks at 0.105 per tick until within 1.65 blocks, then takes one rose straight from the
		// player's hand.
		if (m_20270_(target) > 1.65D) {
			Vec3 toward = target.m_20182_().m_82546_(m_20182_());
			Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
			if (horizontal.m_82556_() > 0.001D) {
				applyGroundMovement(horizontal.m_82541_().m_82490_(0.105D), false);
			}
		} else {
			ItemStack accepted = takeWitherRoseFromHand(target);
			if (!accepted.m_41619_()) {
				// Drop chance 0 means the taken rose is never dropped when the entity goes away.
				m_8061_(EquipmentSlot.MAINHAND, accepted);
				m_21409_(EquipmentSlot.MAINHAND, 0.0F);
				data.m_128379_(HELD_WITHER_ROSE_ACTIVE, true);
				data.m_128405_(HELD_WITHER_ROSE_TICKS, 0);
				m_20256_(Vec3.f_82478_);
				ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
						new HorrorPacket(HorrorPacket.Type.BLACK_FLOWER_FADE));
			}
		}
		return true;
	}

	private static boolean isHoldingWitherRose(ServerPlayer player) {
		return player.m_21205_().m_150930_(Items.f_41951_) || player.m_21206_().m_150930_(Items.f_41951_);
	}

	private static ItemStack takeWitherRoseFromHand(ServerPlayer player) {
		// Main hand is checked before the off hand; with neither holding it the empty stack is
		// returned and nothing changes.
		InteractionHand hand = player.m_21205_().m_150930_(Items.f_41951_) ? InteractionHand.MAIN_HAND
				: player.m_21206_().m_150930_(Items.f_41951_) ? InteractionHand.OFF_HAND : null;
		if (hand == null) {
			return ItemStack.f_41583_;
		}
		ItemStack offered = player.m_21120_(hand);
		// Copies the stack, sets the copy's count to 1 and shrinks the original by 1, so a stack
		// of 5 leaves 4 with the player.
		ItemStack accepted = offered.m_41777_();
		accepted.m_41764_(1);
		offered.m_41774_(1);
		if (offered.m_41619_()) {
			player.m_21008_(hand, ItemStack.f_41583_);
		} else {
			player.m_21008_(hand, offered);
		}
		// Marking the inventory changed makes the server send the reduced stack to the client.
		player.m_150109_().m_6596_();
		return accepted;
	}

	/**
	 * Only white variants get past the early return; for them a finished acceptance runs a 65-tick
	 * fade and reward, a dropped rose within 5 blocks is fetched, and a player holding one freezes
	 * the entity while they hold it.
	 */
	private boolean tickFlowerOffering() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			return false;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_()) {
			return false;
		}
		boolean white = isWhiteVariant();
		if (!white) {
			return false;
		}
		CompoundTag data = getPersistentData();
		data.m_128471_(WRONG_ROSE);
		// Accepted state: the synced fade counter follows the local tick count every tick, so
		// clients can render the same fade progress.
		if (data.m_128471_(FLOWER_ACCEPTED)) {
			int ticks = data.m_128451_(FLOWER_TICKS) + 1;
			data.m_128405_(FLOWER_TICKS, ticks);
			f_19804_.m_135381_(FLOWER_FADE, ticks);
			m_6858_(false);
			m_20256_(Vec3.f_82478_);
			faceTarget(target);
			if (ticks > 20) {
				// Flicker starts after tick 20, with period 7 up to tick 35, 4 up to 50, then 2.
				int period = ticks > 50 ? 2 : ticks > 35 ? 4 : 7;
				m_6842_(ticks / period % 2 == 0);
				if (ticks % 3 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(),
							m_20186_() + 1.0D, m_20189_(), 2, 0.18D, 0.45D, 0.18D, 0.01D);
				}
			}
			int finishAt = 65;
			if (ticks >= finishAt) {
				m_6842_(false);
				f_19804_.m_135381_(FLOWER_FADE, 0);
				// The first acceptance per player always pays out and records the claim; after
				// that each acceptance has a 5% chance.
				boolean guaranteedFirstReward = !PlayerHorrorData.whiteG3ryRoseRewardClaimed(target);
				boolean rewardThisTime = guaranteedFirstReward || f_19796_.m_188501_() < 0.05F;
				if (rewardThisTime) {
					dropRoseReward(serverLevel, Items.f_41951_);
					dropRoseReward(serverLevel, Items.f_42415_);
					if (guaranteedFirstReward) {
						PlayerHorrorData.setWhiteG3ryRoseRewardClaimed(target);
					}
				}
				m_146870_();
			}
			return true;
		}

		// Looks for dropped matching flowers within 5 blocks of the bounding box and picks the
		// nearest by squared distance.
		List<ItemEntity> validFlowers = serverLevel.m_6443_(ItemEntity.class, m_20191_().m_82400_(5.0D),
				item -> {
					if (!item.m_6084_()) {
						return false;
					}
					ItemStack stack = item.m_32055_();
					if (white) {
						return stack.m_150930_(Items.f_41940_);
					}
					return stack.m_150930_(Items.f_41951_) || stack.m_150930_(Items.f_41940_);
				});
		ItemEntity nearest = validFlowers.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
		if (nearest != null) {
			boolean offeredWrongRose = !white && nearest.m_32055_().m_150930_(Items.f_41940_);
			data.m_128379_(FLOWER_OFFERING, true);
			data.m_128379_(CHASING, false);
			faceTarget(target);
			Vec3 toward = nearest.m_20182_().m_82546_(m_20182_());
			Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
			// Walks until the squared horizontal gap is 0.04 or less (0.2 blocks), then takes one
			// item from the dropped stack, removing the item entity once it is empty.
			if (horizontal.m_82556_() > 0.04D) {
				applyGroundMovement(horizontal.m_82541_().m_82490_(white ? 0.100D : 0.080D), false);
			} else {
				ItemStack heldFlower = nearest.m_32055_().m_41777_();
				heldFlower.m_41764_(1);
				nearest.m_32055_().m_41774_(1);
				if (nearest.m_32055_().m_41619_()) {
					nearest.m_146870_();
				}
				m_8061_(EquipmentSlot.MAINHAND, heldFlower);
				m_21409_(EquipmentSlot.MAINHAND, 0.0F);
				data.m_128379_(FLOWER_ACCEPTED, true);
				data.m_128379_(WRONG_ROSE, offeredWrongRose);
				data.m_128405_(FLOWER_TICKS, 0);
				// The fade counter starts at 1 and the client gets the fade packet at the moment
				// of acceptance.
				f_19804_.m_135381_(FLOWER_FADE, 1);
				m_20256_(Vec3.f_82478_);
				HorrorPacket.Type effect = white ? HorrorPacket.Type.WHITE_FLOWER_FADE : HorrorPacket.Type.BLACK_FLOWER_FADE;
				ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new HorrorPacket(effect));
			}
			return true;
		}

		ItemStack main = target.m_21205_();
		ItemStack off = target.m_21206_();
		boolean holdingRightFlower = white ? main.m_150930_(Items.f_41940_) || off.m_150930_(Items.f_41940_)
				: main.m_150930_(Items.f_41951_) || off.m_150930_(Items.f_41951_);
		// A player holding the flower freezes the entity in place facing them, and any chase is
		// dropped.
		if (holdingRightFlower) {
			data.m_128379_(CHASING, false);
			m_6858_(false);
			m_20256_(Vec3.f_82478_);
			faceTarget(target);
			if (!white) {
				m_146917_(m_146891_());
			}
			return true;
		}
		if (!white && m_146888_() > 0) {
			m_146917_(0);
		}
		// FLOWER_OFFERING is cleared only when no flower is nearby or held, and false lets the
		// other roles run.
		data.m_128379_(FLOWER_OFFERING, false);
		return false;
	}

	/**
	 * Rewards spawn 0.2 above the feet with the normal pickup delay, so they are not taken up the
	 * instant they land.
	 */
	private void dropRoseReward(ServerLevel level, Item item) {
		ItemEntity reward = new ItemEntity(level, m_20185_(), m_20186_() + 0.2D, m_20189_(), new ItemStack(item));
		reward.m_32060_();
		level.m_7967_(reward);
	}

	/**
	 * Works only while entity and target are both in the garden dimension and discards otherwise.
	 * After a rose is taken it waits 20 ticks, fades for 45, then drops the book and memorial,
	 * records the visit and leaves.
	 */
	private void tickGardenMemory() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_() || m_9236_().m_46472_() != LostHopeDimensions.GARDEN) {
			m_146870_();
			return;
		}
		CompoundTag data = getPersistentData();
		if (data.m_128471_(GARDEN_ROSE_ACCEPTED)) {
			int ticks = data.m_128451_(GARDEN_ROSE_TICKS) + 1;
			data.m_128405_(GARDEN_ROSE_TICKS, ticks);
			m_20256_(Vec3.f_82478_);
			m_6858_(false);
			faceTarget(target);

			// At tick 20 the synced fade and the client packet begin together.
			if (ticks == 20) {
				f_19804_.m_135381_(FLOWER_FADE, 1);
				ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
						new HorrorPacket(HorrorPacket.Type.WHITE_FLOWER_FADE));
			}
			if (ticks > 20) {

				// Fade out after holding the rose for a second
				int fadeTicks = ticks - 20;
				f_19804_.m_135381_(FLOWER_FADE, fadeTicks);
				// Flicker period is 7 for fade ticks up to 15, 4 up to 30, then 2.
				int period = fadeTicks > 30 ? 2 : fadeTicks > 15 ? 4 : 7;
				m_6842_(fadeTicks / period % 2 == 0);
				if (fadeTicks % 3 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(),
							m_20186_() + 1.0D, m_20189_(), 2, 0.18D, 0.45D, 0.18D, 0.01D);
				}
				if (fadeTicks >= 45) {
					// Made invisible before discard so no flicker frame shows as it goes.
					m_6842_(true);
					if (!data.m_128471_(GARDEN_BOOK_DROPPED)) {
						// Drops the book and places the memorial once
						dropThanksBook(serverLevel);
						LostHopeDimensions.placeGardenMemorialNearPlayer(serverLevel, target);
						data.m_128379_(GARDEN_BOOK_DROPPED, true);
					}
					// The visit is stamped with the player's dimension-entry time, not the current
					// time.
					PlayerHorrorData.setGardenThanksVisit(target, PlayerHorrorData.dimensionEnteredAt(target));
					PlayerHorrorData.setGardenRoseEncounterCompleted(target);
					m_146870_();
				}
			}
			return;
		}

		// Searches 20 blocks for the nearest dropped rose, much farther than the 5 blocks of
		// tickFlowerOffering, and walks to it at 0.100.
		List<ItemEntity> roses = serverLevel.m_6443_(ItemEntity.class, m_20191_().m_82400_(20.0D),
				item -> item.m_6084_() && item.m_32055_().m_150930_(Items.f_41940_));
		ItemEntity rose = roses.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
		if (rose != null) {
			Vec3 toward = rose.m_20182_().m_82546_(m_20182_());
			Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
			facePoint(rose.m_20182_().m_82520_(0.0D, -0.35D, 0.0D));
			// Picks up once the squared horizontal gap is 0.36 or less (0.6 blocks), looking
			// slightly below the item.
			if (horizontal.m_82556_() > 0.36D) {
				applyGroundMovement(horizontal.m_82541_().m_82490_(0.100D), false);
			} else {
				ItemStack heldRose = rose.m_32055_().m_41777_();
				heldRose.m_41764_(1);
				rose.m_32055_().m_41774_(1);
				if (rose.m_32055_().m_41619_()) {
					rose.m_146870_();
				}
				m_8061_(EquipmentSlot.MAINHAND, heldRose);
				m_21409_(EquipmentSlot.MAINHAND, 0.0F);
				data.m_128379_(GARDEN_ROSE_ACCEPTED, true);
				data.m_128405_(GARDEN_ROSE_TICKS, 0);
				m_20256_(Vec3.f_82478_);
				faceTarget(target);
			}
			return;
		}

		// Stands and faces a player who is within 15 blocks (squared distance compared with 225)
		// and holding a rose; otherwise it wanders.
		boolean nearby = m_20280_(target) <= 15.0D * 15.0D;
		boolean holdingRose = target.m_21205_().m_150930_(Items.f_41940_)
				|| target.m_21206_().m_150930_(Items.f_41940_);
		m_6858_(false);
		if (nearby && holdingRose) {
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			faceTarget(target);
		} else {
			tickGardenWander(data);
		}
	}

	private void tickGardenWander(CompoundTag data) {
		int ticks = data.m_128451_(GARDEN_WANDER_TICKS);
		// A new heading is drawn every 70 to 160 ticks, or at once when it walks into a wall.
		if (ticks <= 0 || f_19862_) {
			data.m_128405_(GARDEN_WANDER_TICKS, 70 + m_9236_().f_46441_.m_188503_(91));
			data.m_128347_(GARDEN_WANDER_ANGLE, m_9236_().f_46441_.m_188500_() * Math.PI * 2.0D);
		} else {
			data.m_128405_(GARDEN_WANDER_TICKS, ticks - 1);
		}
		double angle = data.m_128459_(GARDEN_WANDER_ANGLE);
		Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
		// Wander speed is 0.055 per tick along the stored angle, facing a point one block ahead on
		// that heading.
		applyGroundMovement(direction.m_82490_(0.055D), false);
		facePoint(m_20182_().m_82520_(direction.f_82479_, 0.0D, direction.f_82481_));
	}

	private void dropThanksBook(ServerLevel level) {
		// The book's single page is stored as a list tag under "pages".
		ItemStack book = new ItemStack(Items.f_42614_);
		CompoundTag tag = book.m_41784_();
		ListTag pages = new ListTag();
		pages.add(StringTag.m_129297_("Thanks!"));
		tag.m_128365_("pages", pages);
		// Dropped 0.35 above the feet with the normal pickup delay.
		ItemEntity dropped = new ItemEntity(level, m_20185_(), m_20186_() + 0.35D, m_20189_(), book);
		dropped.m_32060_();
		level.m_7967_(dropped);
	}

	@Override
	public InteractionResult m_6071_(Player player, InteractionHand hand) {
		// A stored ending choice hands the click, with its stored number, to WhiteHaven.choose.
		if (!m_9236_().f_46443_ && getPersistentData().m_128441_("LostHopeEndingChoice")
				&& player instanceof ServerPlayer serverPlayer) {
			return WhiteHaven.choose(serverPlayer, this,
					getPersistentData().m_128451_("LostHopeEndingChoice"), hand);
		}
		if (m_9236_().f_46443_ || !getPersistentData().m_128471_(GARDEN_MEMORY)
				|| !(player instanceof ServerPlayer serverPlayer)) {
			return super.m_6071_(player, hand);
		}
		ItemStack held = player.m_21120_(hand);
		// Clicking does not hand over the rose; without one in hand it only shows a hint, and
		// acceptance happens when tickGardenMemory sees a dropped rose.
		if (!held.m_150930_(Items.f_41940_)) {
			serverPlayer.m_5661_(Component.m_237113_("Try giving him a rose."), true);
		}
		// On the server this returns the consume result either way, so the click does no further
		// vanilla handling.
		return InteractionResult.m_19078_(m_9236_().f_46443_);
	}

	/**
	 * Same yaw formula as faceTarget, but aimed at a point rather than the player's eyes, with
	 * pitch clamped to ±80 instead of ±45 so it can look down at items on the ground.
	 */
	private void facePoint(Vec3 point) {
		double dx = point.f_82479_ - m_20185_();
		double dz = point.f_82481_ - m_20189_();
		double dy = point.f_82480_ - m_20188_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
		// Pitch is the negated angle above horizontal, e.g. a point 1 block higher and 1 away
		// gives atan2(1, 1) = 45, so pitch -45 looks up.
		float pitch = (float) -(Mth.m_14136_(dy, horizontal) * 57.29577951308232D);
		m_146922_(yaw);
		m_5616_(yaw);
		m_5618_(yaw);
		m_146926_(Mth.m_14036_(pitch, -80.0F, 80.0F));
	}

	/**
	 * Keeps a light block at the hunter's head position, removing the previous
	 * one when the hunter has moved.
	 */
	private void updateHunterLight(ServerLevel level) {
		CompoundTag data = getPersistentData();
		// Remove previous light block if it moved.
		if (data.m_128441_(HUNTER_LIGHT_POS)) {
			BlockPos old = BlockPos.m_122022_(data.m_128454_(HUNTER_LIGHT_POS));
			// The old light is removed only if it has moved and the block there is still a light
			// block, so a block a player put there is never removed.
			if (!old.equals(m_20183_().m_7494_()) && level.m_8055_(old).m_60713_(Blocks.f_152480_)) {
				level.m_7471_(old, false);
			}
		}
		// Place light at head level of the hunter.
		BlockPos lightPos = m_20183_().m_7494_();
		// A light is placed only in air or over an existing light block; if the head space is
		// solid nothing is placed and the stored position is not updated.
		if (level.m_8055_(lightPos).m_60795_() || level.m_8055_(lightPos).m_60713_(Blocks.f_152480_)) {
			// Light level is 11 in the corrupted garden, 10 in the void and 8 anywhere else.
			int lightLevel = level.m_46472_() == LostHopeDimensions.CORRUPTED_GARDEN ? 11
					: level.m_46472_() == LostHopeDimensions.VOID ? 10 : 8;
			// Flag 2 sends the change to clients; the position is stored as a packed long.
			level.m_7731_(lightPos, Blocks.f_152480_.m_49966_()
					.m_61124_(LightBlock.f_153657_, lightLevel), 2);
			data.m_128356_(HUNTER_LIGHT_POS, lightPos.m_121878_());
		}
	}

	private void clearHunterLight(ServerLevel level) {
		CompoundTag data = getPersistentData();
		if (!data.m_128441_(HUNTER_LIGHT_POS)) {
			return;
		}
		BlockPos pos = BlockPos.m_122022_(data.m_128454_(HUNTER_LIGHT_POS));
		// Checks the block type again before removal, so a stored position that now holds another
		// block is only forgotten.
		if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
			level.m_7471_(pos, false);
		}
		data.m_128473_(HUNTER_LIGHT_POS);
	}

	/**
	 * Runs only for corrupted hunters. Returns true while it is approaching a player who holds a
	 * wither rose, walking to a dropped one within 6 blocks, or running its 65-tick curse fade;
	 * false lets the chase run.
	 */
	private boolean tickCursedWitherRose() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			return false;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_()
				.m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_()) {
			return false;
		}
		CompoundTag data = getPersistentData();
		boolean holdingWitherRose = isHoldingWitherRose(target);
		if (!data.m_128471_(CURSED_ROSE_ACTIVE) && holdingWitherRose) {
			// Clearing the chase-started flag makes the "Run" message and start packet go out
			// again when the chase resumes.
			data.m_128379_(CORRUPTED_CHASE_STARTED, false);
			m_146917_(0);
			m_6858_(false);
			m_21573_().m_26573_();
			faceTarget(target);
			// Walks at 0.110 per tick and takes the rose once within 1.7 blocks.
			if (m_20270_(target) > 1.7D) {
				Vec3 toward = target.m_20182_().m_82546_(m_20182_());
				Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
				if (horizontal.m_82556_() > 0.001D) {
					applyGroundMovement(horizontal.m_82541_().m_82490_(0.110D), false);
				}
			} else {
				ItemStack accepted = takeWitherRoseFromHand(target);
				if (!accepted.m_41619_()) {
					m_8061_(EquipmentSlot.MAINHAND, accepted);
					m_21409_(EquipmentSlot.MAINHAND, 0.0F);
					data.m_128379_(CURSED_ROSE_ACTIVE, true);
					data.m_128405_(CURSED_ROSE_TICKS, 0);
					m_20256_(Vec3.f_82478_);
					ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
							new HorrorPacket(HorrorPacket.Type.BLACK_FLOWER_FADE));
				}
			}
			return true;
		}
		// Outside the curse fade the frozen-ticks counter is reset, undoing the frost look left
		// from any earlier fade.
		if (!data.m_128471_(CURSED_ROSE_ACTIVE) && m_146888_() > 0) {
			m_146917_(0);
		}
		if (data.m_128471_(CURSED_ROSE_ACTIVE)) {
			int ticks = data.m_128451_(CURSED_ROSE_TICKS) + 1;
			data.m_128405_(CURSED_ROSE_TICKS, ticks);
			m_20256_(Vec3.f_82478_);
			m_6858_(false);
			// The frozen-ticks counter is held at the full freeze threshold for the whole fade, so
			// the entity shows as fully frozen.
			m_146917_(m_146891_());
			if (ticks > 18) {
				// Flicker starts after tick 18, with period 6 up to tick 32, 4 up to 48, then 2.
				int period = ticks > 48 ? 2 : ticks > 32 ? 4 : 6;
				m_6842_(ticks / period % 2 == 0);
				if (ticks % 3 == 0) {
					serverLevel.m_8767_(ParticleTypes.f_123762_, m_20185_(),
							m_20186_() + 1.0D, m_20189_(), 3, 0.20D, 0.50D, 0.20D, 0.01D);
				}
			}
			// At tick 65 the overworld is moved to tick 18000 of its current day, as in
			// tickHeldWitherRoseOffering; then the head light is cleared and the hunter removed.
			if (ticks >= 65) {
				ServerLevel overworld = serverLevel.m_7654_().m_129880_(Level.f_46428_);
				if (overworld != null) {
					long dayTime = overworld.m_46468_();
					overworld.m_8615_((dayTime / 24000L) * 24000L + 18000L);
				}
				target.m_5661_(Component.m_237113_("I feel cursed...").m_130940_(ChatFormatting.DARK_PURPLE), true);
				m_6842_(false);
				clearHunterLight(serverLevel);
				m_146870_();
			}
			return true;
		}
		List<ItemEntity> roses = serverLevel.m_6443_(ItemEntity.class, m_20191_().m_82400_(6.0D),
				item -> item.m_6084_() && item.m_32055_().m_150930_(Items.f_41951_));
		ItemEntity rose = roses.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
		if (rose == null) {
			return false;
		}
		facePoint(rose.m_20182_().m_82520_(0.0D, -0.25D, 0.0D));
		Vec3 toward = rose.m_20182_().m_82546_(m_20182_());
		Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
		// Picks up a dropped rose once the squared horizontal gap is 0.12 or less (about 0.35
		// blocks).
		if (horizontal.m_82556_() > 0.12D) {
			applyGroundMovement(horizontal.m_82541_().m_82490_(0.090D), false);
		} else {
			ItemStack held = rose.m_32055_().m_41777_();
			held.m_41764_(1);
			rose.m_32055_().m_41774_(1);
			if (rose.m_32055_().m_41619_()) {
				rose.m_146870_();
			}
			m_8061_(EquipmentSlot.MAINHAND, held);
			m_21409_(EquipmentSlot.MAINHAND, 0.0F);
			data.m_128379_(CURSED_ROSE_ACTIVE, true);
			data.m_128405_(CURSED_ROSE_TICKS, 0);
			m_20256_(Vec3.f_82478_);
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
					new HorrorPacket(HorrorPacket.Type.BLACK_FLOWER_FADE));
		}
		return true;
	}

	/**
	 * Leaves and clears its light when the target is gone or anyone is outside the corrupted
	 * garden. Before chaseAt it watches; then it chases and, on contact, runs a 30-tick capture
	 * that ends in the void.
	 */
	private void tickCorruptedGardenHunter() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_() || m_9236_().m_46472_() != LostHopeDimensions.CORRUPTED_GARDEN) {
			clearHunterLight(serverLevel);
			m_146870_();
			return;
		}

		CompoundTag data = getPersistentData();
		// Keep a light source at the hunter's head.
		updateHunterLight(serverLevel);
		int captureTicks = data.m_128451_(VOID_CAPTURE_TICKS);
		// A catch sets the counter to 1; each later tick adds one, so after 29 more ticks (30
		// total) the player is sent to the void.
		if (captureTicks > 0) {
			captureTicks++;
			data.m_128405_(VOID_CAPTURE_TICKS, captureTicks);
			m_20256_(Vec3.f_82478_);
			target.m_20256_(Vec3.f_82478_);
			// During the capture window keep the player frozen in place.
			target.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_()); // force position sync
			if (captureTicks >= 30) {
				LostHopeDimensions.sendToVoid(target);
				clearHunterLight(serverLevel);
				m_146870_();
			}
			return;
		}

		faceTarget(target);
		long chaseAt = data.m_128454_(CORRUPTED_CHASE_AT);
		// Compared with the level's game time, so the wait does not depend on the entity's age.
		boolean chasing = serverLevel.m_46467_() >= chaseAt;
		if (!chasing) {
			m_6858_(false);
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			return;
		}

		// The message and chase-start packet go out once per chase start.
		if (!data.m_128471_(CORRUPTED_CHASE_STARTED)) {
			data.m_128379_(CORRUPTED_CHASE_STARTED, true);
			target.m_5661_(Component.m_237113_("Run").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
					new HorrorPacket(HorrorPacket.Type.START_CORRUPTED_CHASE));
		}

		m_6858_(true);
		// Chase speed is 0.31 per tick with sprinting; flight kicks in if the player is airborne
		// as shouldFlyAfter defines it.
		moveToward(target, 0.31D, true, false);
		double distance = m_20270_(target);
		// Footsteps go every 8 ticks: near under 7 blocks, mid under 16, far beyond.
		if (f_19797_ % 8 == 0) {
			// Footstep packet depends on how close the hunter is
			HorrorPacket.Type step = distance < 7.0D ? HorrorPacket.Type.CHASE_STEP_NEAR
					: distance < 16.0D ? HorrorPacket.Type.CHASE_STEP_MID : HorrorPacket.Type.CHASE_STEP_FAR;
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new HorrorPacket(step));
		}
		// A catch is within 1.65 blocks or the box grown by 0.25 touching; the light is cleared
		// and the client is told to switch from chase to capture effects.
		if (distance <= 1.65D || m_20191_().m_82400_(0.25D).m_82381_(target.m_20191_())) {
			data.m_128405_(VOID_CAPTURE_TICKS, 1);
			clearHunterLight(serverLevel);
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
					new HorrorPacket(HorrorPacket.Type.STOP_CORRUPTED_CHASE));
			target.m_20256_(Vec3.f_82478_);
			target.m_5661_(Component.m_237113_("I found you."), false);
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
					new HorrorPacket(HorrorPacket.Type.START_VOID_CAPTURE));
		}
	}

	/**
	 * Runs only in the void dimension. Rose handling comes first: walking to a tracked dropped
	 * wither rose, holding one for 40 ticks, or taking one from the player's hand. Otherwise it
	 * teleports behind a distant player and chases, dealing contact damage on a 20-tick cooldown.
	 */
	private void tickVoidHunter() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_() || m_9236_().m_46472_() != LostHopeDimensions.VOID) {
			clearHunterLight(serverLevel);
			m_146870_();
			return;
		}
		updateHunterLight(serverLevel);
		CompoundTag data = getPersistentData();
		int damageCooldown = data.m_128451_(VOID_DAMAGE_COOLDOWN);
		// The damage cooldown counts down every tick, including during rose handling.
		if (damageCooldown > 0) {
			data.m_128405_(VOID_DAMAGE_COOLDOWN, damageCooldown - 1);
		}
		if (data.m_128471_(VOID_ROSE_ACTIVE)) {
			// No tracked item means the rose is already in hand: it stands for 40 ticks (counted
			// from 1), then clears its hand and goes back to hunting.
			if (!data.m_128403_(VOID_ROSE_ENTITY)) {
				int roseTicks = data.m_128451_(VOID_ROSE_TICKS) + 1;
				data.m_128405_(VOID_ROSE_TICKS, roseTicks);
				m_6858_(false);
				m_20256_(Vec3.f_82478_);
				faceTarget(target);
				if (roseTicks >= 40) {
					m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
					data.m_128379_(VOID_ROSE_ACTIVE, false);
					data.m_128405_(VOID_ROSE_TICKS, 0);
				}
				return;
			}
			Entity entity = serverLevel.m_8791_(data.m_128342_(VOID_ROSE_ENTITY));
			// A tracked rose that is gone, picked up or changed clears the rose state, so the same
			// tick falls through to the checks below.
			if (!(entity instanceof ItemEntity rose) || !rose.m_6084_() || !rose.m_32055_().m_150930_(Items.f_41951_)) {
				data.m_128473_(VOID_ROSE_ENTITY);
				data.m_128379_(VOID_ROSE_ACTIVE, false);
			} else {
				facePoint(rose.m_20182_().m_82520_(0.0D, -0.25D, 0.0D));
				Vec3 toward = rose.m_20182_().m_82546_(m_20182_());
				Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
				// Picks up once the squared horizontal gap is 0.45 or less, then starts the hold
				// counter at 1.
				if (horizontal.m_82556_() <= 0.45D) {
					ItemStack held = rose.m_32055_().m_41777_();
					held.m_41764_(1);
					rose.m_32055_().m_41774_(1);
					if (rose.m_32055_().m_41619_()) {
						rose.m_146870_();
					}
					m_8061_(EquipmentSlot.MAINHAND, held);
					m_21409_(EquipmentSlot.MAINHAND, 0.0F);
					data.m_128473_(VOID_ROSE_ENTITY);
					data.m_128405_(VOID_ROSE_TICKS, 1);
					m_20256_(Vec3.f_82478_);
				} else {
					m_6858_(false);
					applyGroundMovement(horizontal.m_82541_().m_82490_(0.130D), false);
				}
				return;
			}
		}

		// A player holding a wither rose is walked to at 0.130 and, within 1.7 blocks, has one
		// taken from hand, going straight into the hold phase.
		if (isHoldingWitherRose(target)) {
			m_6858_(false);
			faceTarget(target);
			if (m_20270_(target) > 1.7D) {
				Vec3 toward = target.m_20182_().m_82546_(m_20182_());
				Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
				if (horizontal.m_82556_() > 0.001D) {
					applyGroundMovement(horizontal.m_82541_().m_82490_(0.130D), false);
				}
			} else {
				ItemStack accepted = takeWitherRoseFromHand(target);
				if (!accepted.m_41619_()) {
					m_8061_(EquipmentSlot.MAINHAND, accepted);
					m_21409_(EquipmentSlot.MAINHAND, 0.0F);
					data.m_128379_(VOID_ROSE_ACTIVE, true);
					data.m_128473_(VOID_ROSE_ENTITY);
					data.m_128405_(VOID_ROSE_TICKS, 1);
					m_20256_(Vec3.f_82478_);
				}
			}
			return;
		}

		// A dropped wither rose within 18 blocks is only marked here; the walk to it starts next
		// tick in the branch above.
		List<ItemEntity> witherRoses = serverLevel.m_6443_(ItemEntity.class, m_20191_().m_82400_(18.0D),
				item -> item.m_6084_() && item.m_32055_().m_150930_(Items.f_41951_));
		ItemEntity offeredRose = witherRoses.stream()
				.min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
		if (offeredRose != null) {
			data.m_128379_(VOID_ROSE_ACTIVE, true);
			data.m_128362_(VOID_ROSE_ENTITY, offeredRose.m_20148_());
			data.m_128405_(VOID_ROSE_TICKS, 0);
			m_6858_(false);
			m_20256_(Vec3.f_82478_);
			facePoint(offeredRose.m_20182_());
			return;
		}

		double voidDistance = m_20270_(target);
		// From 25 blocks or more it jumps to 20 blocks behind the player's horizontal look at
		// their height, e.g. a player at (0, 64, 0) looking along +Z puts it at (0, 64, -20).
		if (voidDistance >= 25.0D) {
			Vec3 look = target.m_20154_();
			Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
			// Looking straight up or down leaves no horizontal look, so +Z is used as the
			// direction.
			if (horizontalLook.m_82556_() < 0.001D) {
				horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
			}
			Vec3 behind = target.m_20182_().m_82546_(horizontalLook.m_82541_().m_82490_(20.0D));
			m_6021_(behind.f_82479_, target.m_20186_(), behind.f_82481_);
			m_20256_(Vec3.f_82478_);
		}
		// noPhysics is on only while the box overlaps one of the four blocks
		// isInsideVoidPhaseBlock lists, letting it pass through those and nothing else.
		f_19794_ = isInsideVoidPhaseBlock();
		faceTarget(target);
		m_6858_(true);
		moveToward(target, 0.285D, true, false);
		// Contact within 1.7 blocks deals 4 damage as a mob attack from this entity and pushes the
		// player 0.85 away horizontally and 0.22 up.
		if (m_20270_(target) <= 1.7D && data.m_128451_(VOID_DAMAGE_COOLDOWN) <= 0) {
			target.m_6469_(serverLevel.m_269111_().m_269333_(this), 4.0F);
			data.m_128405_(VOID_DAMAGE_COOLDOWN, 20);
			Vec3 away = target.m_20182_().m_82546_(m_20182_());
			if (away.m_82556_() < 0.001D) {
				away = new Vec3(0.0D, 0.0D, 1.0D);
			}
			away = away.m_82541_().m_82490_(0.85D);
			target.m_20334_(away.f_82479_, 0.22D, away.f_82481_);
			// hasImpulse makes the new motion get sent to the player's client.
			target.f_19812_ = true;
		}
	}

	private boolean isInsideVoidPhaseBlock() {
		// Every block position the bounding box overlaps, from its rounded-down minimum to its
		// maximum corner, is checked.
		BlockPos min = BlockPos.m_274561_(m_20191_().f_82288_, m_20191_().f_82289_, m_20191_().f_82290_);
		BlockPos max = BlockPos.m_274561_(m_20191_().f_82291_, m_20191_().f_82292_, m_20191_().f_82293_);
		for (BlockPos pos : BlockPos.m_121940_(min, max)) {
			BlockState state = m_9236_().m_8055_(pos);
			if (state.m_60713_(Blocks.f_50079_) || state.m_60713_(Blocks.f_50222_) || state.m_60713_(Blocks.f_50069_)
					|| state.m_60713_(Blocks.f_50224_)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works only in the garden dimension. Within 10 horizontal blocks it starts a chase that never
	 * stops, with a one-time sound and glitch; before that it freezes while seen and creeps while
	 * unseen.
	 */
	private void tickGardenStalker() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_() || m_9236_().m_46472_() != LostHopeDimensions.GARDEN) {
			m_146870_();
			return;
		}

		faceTarget(target);
		Vec3 toward = target.m_20182_().m_82546_(m_20182_());
		Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
		// Distance here is horizontal only, so height differences do not delay the chase trigger
		// or the catch.
		double distance = horizontal.m_82553_();

		// Stalking state machine
		boolean chasing = getPersistentData().m_128471_(CHASING);
		// Seen means the player's look is within about 39 degrees (dot product above 0.78) with a
		// clear or glass-only line.
		boolean visibleToCamera = isLookedAtBy(target, 0.78D);

		if (!chasing) {
			// Activate chase if close enough
			if (distance <= 10.0D) {
				chasing = true;
				getPersistentData().m_128379_(CHASING, true);
				m_6858_(true);
				// SOUND_PLAYED stops the sound and glitch from repeating if the chase flag is
				// reset and set again.
				if (!getPersistentData().m_128471_(SOUND_PLAYED)) {
					m_9236_().m_5594_(null, m_20183_(), ModSounds.G3RY_LUNGE.get(),
							SoundSource.HOSTILE, 1.35F, 1.0F);
					ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
							new HorrorPacket(HorrorPacket.Type.G3RY_GLITCH));
					getPersistentData().m_128379_(SOUND_PLAYED, true);
				}
			}
		}

		if (chasing) {
			// Chase speed 0.78 with sprinting; the no-clip check runs first so this tick's move
			// already uses the new collision state.
			updateGardenSelectiveNoClip(target, 0.78D);
			moveToward(target, 0.78D, true, false);

			// A catch at 1.8 horizontal blocks or box contact sends the player to the corrupted
			// garden.
			if (distance <= 1.8D || m_20191_().m_82400_(0.35D).m_82381_(target.m_20191_())) {
				LostHopeDimensions.sendToCorruptedGarden(target);
				m_146870_();
			}
			return;
		}

		// With no horizontal offset there is no direction to creep in.
		if (horizontal.m_82556_() < 0.0001D) {
			return;
		}
		if (visibleToCamera) {
			m_6858_(false);
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
		} else {
			// Creep closer while unseen
			updateGardenSelectiveNoClip(target, 0.18D);
			moveToward(target, 0.18D, false, false);
		}
	}

	/**
	 * Probes the box one step ahead: noPhysics goes on only when every collidable block there is a
	 * pass-through type, so it walks through furniture and glass but is stopped by walls.
	 */
	private void updateGardenSelectiveNoClip(ServerPlayer target, double speed) {
		Vec3 toward = target.m_20182_().m_82546_(m_20182_());
		Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
		if (horizontal.m_82556_() < 0.0001D) {
			f_19794_ = false;
			return;
		}
		// The probe step is at least 0.35 blocks, so a slow creep of 0.18 still looks 0.35 ahead.
		Vec3 step = horizontal.m_82541_().m_82490_(Math.max(0.35D, speed));
		// The box is raised 0.05 and shrunk by 0.03, and the lowest row starts 0.15 higher still,
		// so the floor it stands on is not counted as a collision.
		AABB nextBox = m_20191_().m_82386_(step.f_82479_, 0.05D, step.f_82481_).m_82406_(0.03D);
		boolean foundCollision = false;
		for (BlockPos pos : BlockPos.m_121976_(
				Mth.m_14107_(nextBox.f_82288_), Mth.m_14107_(nextBox.f_82289_ + 0.15D), Mth.m_14107_(nextBox.f_82290_),
				Mth.m_14107_(nextBox.f_82291_), Mth.m_14107_(nextBox.f_82292_), Mth.m_14107_(nextBox.f_82293_))) {
			BlockState state = m_9236_().m_8055_(pos);
			// Air and blocks with an empty collision shape are skipped.
			if (state.m_60795_() || state.m_60812_(m_9236_(), pos).m_83281_()) {
				continue;
			}
			foundCollision = true;
			if (!isGardenPassThroughBlock(state)) {
				f_19794_ = false;
				return;
			}
		}
		// With no collision ahead noPhysics is off, so it still stands on ground normally.
		f_19794_ = foundCollision;
	}

	private boolean isGardenPassThroughBlock(BlockState state) {
		Block block = state.m_60734_();
		// Five named blocks plus every block of the listed classes count as pass-through.
		return state.m_60713_(Blocks.f_49999_) || state.m_60713_(Blocks.f_50011_) || state.m_60713_(Blocks.f_50010_)
				|| state.m_60713_(Blocks.f_50044_) || state.m_60713_(Blocks.f_50705_)
				|| block instanceof AbstractGlassBlock
				|| block instanceof IronBarsBlock
				|| block instanceof BedBlock
				|| block instanceof FurnaceBlock
				|| block instanceof CraftingTableBlock
				|| block instanceof PressurePlateBlock
				|| block instanceof FenceBlock
				|| block instanceof StairBlock
				|| block instanceof ChestBlock
				|| block instanceof FlowerBlock
				|| block instanceof TallFlowerBlock;
	}

	/**
	 * Aims from 35% of its own height to 35% of the target's. It flies when the caller allows it
	 * or shouldFlyAfter says the player is airborne; otherwise it walks with gravity on.
	 */
	private void moveToward(ServerPlayer target, double groundSpeed, boolean sprint, boolean allowAirFlight) {
		Vec3 toward = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D)
				.m_82546_(m_20182_().m_82520_(0.0D, m_20206_() * 0.35D, 0.0D));
		Vec3 horizontal = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
		boolean flying = allowAirFlight || shouldFlyAfter(target);
		if (flying) {
			m_20242_(true);
			// Flying resets fall distance and clears the on-ground flag, so landing after a flight
			// causes no fall damage.
			f_19789_ = 0.0F;
			m_6853_(false);
			if (toward.m_82556_() < 0.0001D) {
				m_20256_(Vec3.f_82478_);
				return;
			}
			// Flight speed is at least the player's horizontal speed.
			Vec3 playerMotion = target.m_20184_();
			double playerFlightSpeed = new Vec3(playerMotion.f_82479_, 0.0D, playerMotion.f_82481_).m_82553_();
			// Speed is the larger of the given speed and the player's horizontal speed, so a fast
			// player cannot outrun it.
			double flightSpeed = Math.max(groundSpeed, playerFlightSpeed);
			Vec3 direction = toward.m_82541_();
			// Vertical speed is clamped to ±1.8, e.g. direction (0.6, 0.8, 0) at speed 8 gives 4.8
			// horizontal and 6.4 vertical, clamped to 1.8.
			double vertical = Mth.m_14008_(direction.f_82480_ * flightSpeed, -1.8D, 1.8D);
			Vec3 movement = new Vec3(direction.f_82479_ * flightSpeed, vertical, direction.f_82481_ * flightSpeed);
			m_20256_(movement);
			m_6478_(MoverType.SELF, movement);
			m_6858_(sprint);
			f_19812_ = true;
			return;
		}
		// Gravity goes back on as soon as it stops flying.
		m_20242_(false);
		if (horizontal.m_82556_() < 0.0001D) {
			return;
		}
		applyGroundMovement(horizontal.m_82541_().m_82490_(groundSpeed), sprint);
	}

	private boolean shouldFlyAfter(ServerPlayer target) {
		// Flying or elytra gliding always counts as airborne.
		if (target.m_150110_().f_35935_ || target.m_21255_()) return true;
		int surfaceY = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.m_146903_(), target.m_146907_());
		// Otherwise the player counts as airborne at 5 or more blocks above the top
		// motion-blocking block of their column (leaves ignored) or 4 or more above this entity.
		double heightAboveSurface = target.m_20186_() - surfaceY;
		double heightAboveG3ry = target.m_20186_() - m_20186_();
		return heightAboveSurface >= 5.0D || heightAboveG3ry >= 4.0D;
	}

	/**
	 * Applies its own vertical physics, since the tick code drives all motion: a 0.42 jump when
	 * blocked on the ground, 0.08 per tick of gravity down to -1.25 while airborne, and no
	 * downward speed on the ground.
	 */
	private void applyGroundMovement(Vec3 horizontalStep, boolean sprint) {
		double vertical = m_20184_().f_82480_;
		if (f_19862_ && m_20096_()) {
			vertical = 0.42D;
		} else if (!m_20096_()) {
			// Falling from rest gives -0.08, -0.16, -0.24 and so on, stopping at -1.25 per tick.
			vertical = Math.max(vertical - 0.08D, -1.25D);
		} else if (vertical < 0.0D) {
			vertical = 0.0D;
		}
		Vec3 movement = new Vec3(horizontalStep.f_82479_, vertical, horizontalStep.f_82481_);
		m_20256_(movement);
		// move() does collision and step-up; setting the motion first keeps the synced velocity
		// the same as what was moved.
		m_6478_(MoverType.SELF, movement);
		m_6858_(sprint);
		f_19812_ = true;
	}

	private boolean isWhiteVariant() {
		// Variants 1 and 3 are white; 0 and 2 are not.
		return getVariant() == 1 || getVariant() == 3;
	}

	/**
	 * Walks to the stored destination unless mode 2. It stops there, at a door, glass or bars
	 * ahead, or against a wall. Once stopped, a base intruder chases, while any other stalker
	 * vanishes when the crosshair lands on it. Age 900 ticks (45 s) ends it.
	 */
	private void tickAdaptiveStalker() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_()) {
			m_146870_();
			return;
		}
		// m_146915_ follows the target's m_7500_ state every tick.
		m_146915_(target.m_7500_());
		// Nearby animals turn to look at it
		if (!target.m_7500_() && f_19797_ % 5 == 0) {
			List<Animal> animals = serverLevel.m_6443_(
					Animal.class, m_20191_().m_82400_(15.0D),
					LivingEntity::m_6084_);
			if (!animals.isEmpty()) {
				Animal closest = animals.stream()
						.min(Comparator.comparingDouble(a -> a.m_20280_(this))).orElse(null);
				if (closest != null) {
					closest.m_21563_().m_24960_(this, 30.0F, 30.0F);
				}
			}
		}
		int mode = getPersistentData().m_128451_(STALK_MODE);
		BlockPos destination = new BlockPos(getPersistentData().m_128451_(STALK_DEST_X),
				getPersistentData().m_128451_(STALK_DEST_Y), getPersistentData().m_128451_(STALK_DEST_Z));
		// Aims at the block centre; horizontal squared distance 0.45 or less counts as arrived,
		// whatever the height.
		Vec3 dest = Vec3.m_82539_(destination);
		Vec3 toDest = dest.m_82546_(m_20182_());
		boolean stoppedAtOpening = mode != 2 && isDoorOrWindowDirectlyAhead(toDest);
		boolean reachedDestination = mode == 2 || toDest.m_165925_() <= 0.45D;
		if (reachedDestination || stoppedAtOpening || f_19862_) {
			m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
			faceTarget(target);
			// A base intruder opens the first door toward the player and chases at 0.34; contact
			// within 1.7 blocks or box touch sends the player to the lost-hope dimension.
			if (getPersistentData().m_128471_(BASE_INTRUDER)) {
				openDoorAhead(target);
				// Chase the player once stopped
				moveToward(target, 0.34D, true, false);
				if (m_20270_(target) <= 1.7D || m_20191_().m_82400_(0.25D).m_82381_(target.m_20191_())) {
					LostHopeDimensions.sendToLostHope(target);
					m_146870_();
					return;
				}
			} else if (isCrosshairOnEntity(target)) {
				// The sound plays only for the target, loud (volume 6), at pitch 0.82 to 1.08,
				// just before the stalker vanishes.
				target.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 6.0F, 0.82F + f_19796_.m_188501_() * 0.26F);
				m_146870_();
				return;
			}
		} else if (mode != 2 && !f_19862_) {
			// Walk toward the destination
			Vec3 horizontal = new Vec3(toDest.f_82479_, 0.0D, toDest.f_82481_);
			if (horizontal.m_82556_() > 0.001D) {
				facePoint(m_20182_().m_82520_(horizontal.f_82479_, 0.0D, horizontal.f_82481_));
				// Walks at 0.105 per tick with a step sound every 9 ticks.
				applyGroundMovement(horizontal.m_82541_().m_82490_(0.105D), false);
			}
			if (f_19797_ % 9 == 0) {
				serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11992_, SoundSource.HOSTILE, 0.72F, 0.72F);
			}
		}
		if (f_19797_ > 20 * 45) {
			m_146870_();
		}
	}

	private void playLungeFor(ServerPlayer target) {
		// Plays at most once per entity through SOUND_PLAYED; silent lunges skip both the sound
		// and the packet.
		if (getPersistentData().m_128471_(SILENT_LUNGE) || getPersistentData().m_128471_(SOUND_PLAYED)) {
			return;
		}
		boolean sky = getPersistentData().m_128471_(SKY_LURE);
		// Sky lures play no world sound and send only their own glitch type.
		if (!sky) {
			m_9236_().m_5594_(null, m_20183_(), ModSounds.G3RY_LUNGE.get(), SoundSource.HOSTILE, 1.55F, 1.0F);
		}
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
				new HorrorPacket(sky ? HorrorPacket.Type.SKY_G3RY_GLITCH : HorrorPacket.Type.G3RY_GLITCH));
		getPersistentData().m_128379_(SOUND_PLAYED, true);
	}

	private boolean hasClearOrGlassLine(ServerPlayer target) {
		Vec3 eye = target.m_146892_();
		// Ray from the player's eye to 75% of this entity's eye height, against collision shapes
		// and ignoring fluids.
		Vec3 goal = m_20182_().m_82520_(0.0D, m_20192_() * 0.75D, 0.0D);
		BlockHitResult hit = m_9236_().m_45547_(new ClipContext(eye, goal, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, target));
		if (hit.m_6662_() == HitResult.Type.MISS) {
			return true;
		}
		// Only the first block hit is checked: glass or bars count as a clear view, even if a wall
		// stands behind them.
		BlockState state = m_9236_().m_8055_(hit.m_82425_());
		return state.m_60734_() instanceof AbstractGlassBlock
				|| state.m_60734_() instanceof IronBarsBlock;
	}

	private void openDoorAhead(ServerPlayer target) {
		Vec3 toward = target.m_20182_().m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
		if (toward.m_82556_() < 0.001D) return;
		Vec3 dir = toward.m_82541_();
		// Samples 0.8, 1.2, 1.6 and 2.0 blocks toward the player at half a block above the feet,
		// and opens only the first door found, with the player given as the cause.
		for (double d = 0.8D; d <= 2.2D; d += 0.4D) {
			BlockPos pos = BlockPos.m_274561_(m_20185_() + dir.f_82479_ * d, m_20186_() + 0.5D, m_20189_() + dir.f_82481_ * d);
			BlockState state = m_9236_().m_8055_(pos);
			if (state.m_60734_() instanceof DoorBlock door) {
				door.m_153165_(target, m_9236_(), state, pos, true);
				return;
			}
		}
	}

	private boolean isDoorOrWindowDirectlyAhead(Vec3 towardDestination) {
		Vec3 horizontal = new Vec3(towardDestination.f_82479_, 0.0D, towardDestination.f_82481_);
		if (horizontal.m_82556_() < 0.001D) return false;
		Vec3 direction = horizontal.m_82541_();
		// Checks the feet block 0.85 ahead (0.25 above the feet) and the block above it, so a
		// window at head height also stops the walk.
		BlockPos feetAhead = BlockPos.m_274561_(m_20185_() + direction.f_82479_ * 0.85D, m_20186_() + 0.25D, m_20189_() + direction.f_82481_ * 0.85D);
		BlockPos headAhead = feetAhead.m_7494_();
		return isStalkingOpening(m_9236_().m_8055_(feetAhead)) || isStalkingOpening(m_9236_().m_8055_(headAhead));
	}

	private static boolean isStalkingOpening(BlockState state) {
		return state.m_60734_() instanceof DoorBlock
				|| state.m_60734_() instanceof AbstractGlassBlock
				|| state.m_60734_() instanceof IronBarsBlock;
	}

	/**
	 * Waits in place for up to 1200 ticks of age (60 s). When the player looks within about 22
	 * degrees (dot above 0.93) with a clear or glass-only line, it becomes a lure already chasing
	 * after a 16-tick warmup.
	 */
	private void tickCaveWatcher() {
		if (!(m_9236_() instanceof ServerLevel serverLevel) || !getPersistentData().m_128403_(TARGET)) {
			m_146870_();
			return;
		}
		ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(getPersistentData().m_128342_(TARGET));
		if (target == null || target.m_9236_() != m_9236_()) {
			m_146870_();
			return;
		}

		faceTarget(target);
		m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
		Vec3 eyeToG3ry = m_20182_().m_82520_(0.0D, m_20192_() * 0.75D, 0.0D).m_82546_(target.m_146892_());
		if (eyeToG3ry.m_82556_() > 0.0001D) {
			double dot = target.m_20252_(1.0F).m_82541_().m_82526_(eyeToG3ry.m_82541_());
			if (dot > 0.93D && hasClearOrGlassLine(target)) {
				// Clearing CAVE_WATCHER and setting LURE makes the next tick go through the lure
				// branch of m_8119_ with the chase already started.
				getPersistentData().m_128379_(CAVE_WATCHER, false);
				getPersistentData().m_128379_(LURE, true);
				getPersistentData().m_128379_(CHASING, true);
				// Resetting SOUND_PLAYED lets playLungeFor run for this new chase.
				getPersistentData().m_128379_(SOUND_PLAYED, false);
				getPersistentData().m_128405_(CHASE_WARMUP, 16);
				getPersistentData().m_128356_(CHASE_STARTED_AT, m_9236_().m_46467_());
				target.m_5661_(Component.m_237113_("Run.")
						.m_130944_(ChatFormatting.BOLD, ChatFormatting.DARK_RED), true);
				playLungeFor(target);
				return;
			}
		}
		if (f_19797_ > 20 * 60) {
			m_146870_();
		}
	}

	private boolean isCrosshairOnEntity(ServerPlayer target) {
		Vec3 eye = target.m_146892_();
		// The ray is at least 64 blocks long, or the distance plus 4 when farther, so it always
		// reaches the entity.
		double reach = Math.max(64.0D, target.m_20270_(this) + 4.0D);
		Vec3 end = eye.m_82549_(target.m_20252_(1.0F).m_82541_().m_82490_(reach));
		// The ray must hit the box grown by 0.2, and the first block on the line must be absent,
		// glass or bars.
		return m_20191_().m_82400_(0.2D).m_82371_(eye, end).isPresent() && hasClearOrGlassLine(target);
	}

	/** Returns true if the given player is looking at G3ry within threshold dot-product value. */
	private boolean isLookedAtBy(ServerPlayer target, double threshold) {
		// Below 0.01 blocks squared the direction cannot be normalized, so being that close counts
		// as being seen.
		Vec3 eyeToG3ry = m_20182_().m_82520_(0.0D, m_20192_() * 0.75D, 0.0D).m_82546_(target.m_146892_());
		if (eyeToG3ry.m_82556_() < 0.0001D) return true;
		double dot = target.m_20252_(1.0F).m_82541_().m_82526_(eyeToG3ry.m_82541_());
		return dot > threshold && hasClearOrGlassLine(target);
	}

	private void faceTarget(ServerPlayer target) {
		double dx = target.m_20185_() - m_20185_();
		double dz = target.m_20189_() - m_20189_();
		// Pitch is aimed eye to eye and clamped to ±45 so the head never tilts far.
		double dy = target.m_20188_() - m_20188_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(dy, horizontal) * 57.29577951308232D);
		m_146922_(yaw);
		m_5616_(yaw);
		m_5618_(yaw);
		m_146926_(Mth.m_14036_(pitch, -45.0F, 45.0F));
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		// Mirrors the listed flags to top-level keys and puts them back into persistent data on
		// load; keys not listed here are not written to this tag.
		super.m_7380_(tag);
		tag.m_128405_("Variant", getVariant());
		tag.m_128379_(LURE, getPersistentData().m_128471_(LURE));
		tag.m_128379_(CHASING, getPersistentData().m_128471_(CHASING));
		tag.m_128379_(SOUND_PLAYED, getPersistentData().m_128471_(SOUND_PLAYED));
		tag.m_128379_(CAVE_WATCHER, getPersistentData().m_128471_(CAVE_WATCHER));
		tag.m_128379_(GARDEN_STALKER, getPersistentData().m_128471_(GARDEN_STALKER));
		tag.m_128379_(GARDEN_MEMORY, getPersistentData().m_128471_(GARDEN_MEMORY));
		tag.m_128379_("GardenGuide", f_19804_.m_135370_(GARDEN_GUIDE));
		tag.m_128379_(GARDEN_ROSE_ACCEPTED, getPersistentData().m_128471_(GARDEN_ROSE_ACCEPTED));
		tag.m_128379_(GARDEN_BOOK_DROPPED, getPersistentData().m_128471_(GARDEN_BOOK_DROPPED));
		tag.m_128405_(GARDEN_ROSE_TICKS, getPersistentData().m_128451_(GARDEN_ROSE_TICKS));
		tag.m_128379_(SKY_LURE, getPersistentData().m_128471_(SKY_LURE));
		tag.m_128379_(BASE_INTRUDER, getPersistentData().m_128471_(BASE_INTRUDER));
		tag.m_128379_(SILENT_LUNGE, getPersistentData().m_128471_(SILENT_LUNGE));
		tag.m_128405_(LUNGE_TIMEOUT, getPersistentData().m_128451_(LUNGE_TIMEOUT));
		tag.m_128379_(FLOWER_OFFERING, getPersistentData().m_128471_(FLOWER_OFFERING));
		tag.m_128379_(FLOWER_ACCEPTED, getPersistentData().m_128471_(FLOWER_ACCEPTED));
		tag.m_128405_(FLOWER_TICKS, getPersistentData().m_128451_(FLOWER_TICKS));
		if (getPersistentData().m_128403_(TARGET)) {
			tag.m_128362_(TARGET, getPersistentData().m_128342_(TARGET));
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Loading goes through setVariant, so the armor set is re-equipped to match the variant.
		setVariant(tag.m_128451_("Variant"));
		getPersistentData().m_128379_(LURE, tag.m_128471_(LURE));
		getPersistentData().m_128379_(CHASING, tag.m_128471_(CHASING));
		getPersistentData().m_128379_(SOUND_PLAYED, tag.m_128471_(SOUND_PLAYED));
		getPersistentData().m_128379_(CAVE_WATCHER, tag.m_128471_(CAVE_WATCHER));
		getPersistentData().m_128379_(GARDEN_STALKER, tag.m_128471_(GARDEN_STALKER));
		getPersistentData().m_128379_(GARDEN_MEMORY, tag.m_128471_(GARDEN_MEMORY));
		// Any loaded garden memory is made pickable again, even when the GardenGuide key is
		// missing.
		f_19804_.m_135381_(GARDEN_GUIDE, tag.m_128471_("GardenGuide") || tag.m_128471_(GARDEN_MEMORY));
		getPersistentData().m_128379_(GARDEN_ROSE_ACCEPTED, tag.m_128471_(GARDEN_ROSE_ACCEPTED));
		getPersistentData().m_128379_(GARDEN_BOOK_DROPPED, tag.m_128471_(GARDEN_BOOK_DROPPED));
		getPersistentData().m_128405_(GARDEN_ROSE_TICKS, tag.m_128451_(GARDEN_ROSE_TICKS));
		getPersistentData().m_128379_(SKY_LURE, tag.m_128471_(SKY_LURE));
		getPersistentData().m_128379_(BASE_INTRUDER, tag.m_128471_(BASE_INTRUDER));
		getPersistentData().m_128379_(SILENT_LUNGE, tag.m_128471_(SILENT_LUNGE));
		getPersistentData().m_128405_(LUNGE_TIMEOUT, tag.m_128451_(LUNGE_TIMEOUT));
		getPersistentData().m_128379_(FLOWER_OFFERING, tag.m_128471_(FLOWER_OFFERING));
		getPersistentData().m_128379_(FLOWER_ACCEPTED, tag.m_128471_(FLOWER_ACCEPTED));
		getPersistentData().m_128405_(FLOWER_TICKS, tag.m_128451_(FLOWER_TICKS));
		// Sky lures get gravity off again, because their flight depends on it.
		m_20242_(tag.m_128471_(SKY_LURE));
		if (tag.m_128403_(TARGET)) {
			getPersistentData().m_128362_(TARGET, tag.m_128342_(TARGET));
		}
		// AI is turned off again after loading, as in the constructor.
		m_21557_(true);
	}

	public void setInteractionPickable(boolean pickable) {
		f_19804_.m_135381_(GARDEN_GUIDE, pickable);
	}

	@Override
	public boolean m_6087_() {
		// Only entities with GARDEN_GUIDE set can be clicked or hit by the crosshair.
		return f_19804_.m_135370_(GARDEN_GUIDE);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// Uses the Forge spawn packet so clients can create this modded entity type.
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public boolean m_6040_() {
		// Always returns true, whatever the role.
		return true;
	}

	@Override
	protected float m_6108_() {
		// A water slowdown of 0.98 means water barely slows it.
		return 0.98F;
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		// The six listed damage types never affect it; all other damage follows the normal rules,
		// including the invulnerable flag set in the constructor.
		if (source.m_276093_(DamageTypes.f_268585_) || source.m_276093_(DamageTypes.f_268722_)
				|| source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_)
				|| source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_)) {
			return true;
		}
		return super.m_6673_(source);
	}
}
