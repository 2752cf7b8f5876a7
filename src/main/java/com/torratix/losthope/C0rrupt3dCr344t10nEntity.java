/*
 * A GeckoLib monster that shadows one player, whose UUID is kept in stalkTarget, in one of four
 * modes: stalking, running, an escape chase inside Creation, or a still PC apparition. One of the
 * begin methods picks the mode and resets the counters. The m_8119_ override then runs that mode
 * on the server each tick, writing velocity directly and mostly ending with m_146870_. A capture,
 * by getting close while running or through m_7327_, sends the player to Creation unless they are
 * already there. START and STOP_CORRUPTED_CHASE packets bracket each chase for that player's
 * client, and a stalk that times out adds to the anger counters in PlayerHorrorData.
 */
package com.torratix.losthope;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class C0rrupt3dCr344t10nEntity extends Monster implements GeoEntity {
    public C0rrupt3dCr344t10nEntity(EntityType<? extends C0rrupt3dCr344t10nEntity> type, Level level) {
        super(type, level);
        f_21364_ = 0;
    }
    /**
     * IDLE, WALK and RUN loop, and ATTACK plays once; the two controllers in registerControllers
     * pick among them.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.c0rrupt3d_cr344t10n.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("move.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("move.run");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack.swing");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The one player every mode follows. While it is null, m_8119_ does nothing beyond super and
     * the capture cooldown.
     */
    private UUID stalkTarget;
    /**
     * The begin methods set at most one of stalking and running to true, and m_8119_ checks
     * pcApparition before both, so an apparition ignores them.
     */
    private boolean stalking;
    private boolean running;
    /**
     * Counts ticks since the last begin call and is reset by each of them. It drives the stalk
     * timeout, the 1200-tick apparition limit and the escape chase speed steps.
     */
    private int modeTicks;
    /**
     * Set by beginStalking to 2400 + nextInt(2401), so a stalk lasts from 2400 to 4800 ticks
     * unless it ends sooner.
     */
    private int stalkDespawnTicks;
    /**
     * Reset to 0 whenever no sample point is visible.
     */
    private int visibleToPlayerTicks;
    /**
     * Set to 20 after each contact attack and counted down only in the running branch.
     */
    private int attackCooldownTicks;
    private int stuckTicks;
    private Vec3 lastMovementCheck = Vec3.f_82478_;
    /**
     * A stalk destination is kept until this countdown ends, the entity comes within 2 blocks of
     * it (squared distance under 4), or it is still the ZERO starting value.
     */
    private int stalkMoveTicks;
    private Vec3 stalkDestination = Vec3.f_82478_;
    private boolean pcApparition;
    /**
     * Only beginCreationEscapeChase sets this, and no begin method clears it. While it is true,
     * m_8119_ ends the entity once the player is outside Creation.
     */
    private boolean creationEscapeChase;
    /**
     * Decremented on both sides before the server check, and set to 100 by a proximity capture.
     */
    private int captureCooldownTicks;
    /**
     * The f_22279_ base of 0.20 equals the value beginStalking sets, and the other begin methods
     * overwrite it with 0.50 or 0.28.
     */
    public static AttributeSupplier.Builder createAttributes() { return Monster.m_33035_().m_22268_(Attributes.f_22276_, 2048.0D).m_22268_(Attributes.f_22279_, 0.20D).m_22268_(Attributes.f_22281_, 4.0D).m_22268_(Attributes.f_22277_, 48.0D).m_22268_(Attributes.f_22278_, 1.0D); }
    /**
     * These goals run at priorities 0 and 5 to 7. The tick logic sets velocity on top of them
     * whenever a target is present.
     */
    @Override protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this)); f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.78D)); f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 18F)); f_21345_.m_25352_(7, new RandomLookAroundGoal(this)); }
    public void beginStalking(ServerPlayer player) { beginStalking(player, false); }
    /**
     * Clears the current target and path, then sets f_22279_ back to 0.20. The message and the
     * ambient sound play only when showUneasyMessage is true.
     */
    public void beginStalking(ServerPlayer player, boolean showUneasyMessage) { stalkTarget = player.m_20148_(); stalking = true; running = false; modeTicks = 0; stalkDespawnTicks = 2400 + f_19796_.m_188503_(2401); m_6710_(null); m_21573_().m_26573_(); m_21530_(); if (showUneasyMessage) { player.m_5661_(Component.m_237113_("I feel uneasy...").m_130940_(ChatFormatting.WHITE), true); player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.85F + f_19796_.m_188501_() * 0.25F); } if (m_21051_(Attributes.f_22279_) != null) m_21051_(Attributes.f_22279_).m_22100_(0.20D); }
    public void beginRunning(ServerPlayer player) { beginRunning(player, false); }
    /**
     * Sets the chase speed to 0.50 and tells the player's client to start the chase. m_8119_ later
     * sends the matching STOP packet when the chase ends.
     */
    public void beginRunning(ServerPlayer player, boolean showUneasyMessage) { stalkTarget = player.m_20148_(); stalking = false; running = true; modeTicks = 0; stalkDespawnTicks = 0; m_6710_(player); m_21530_(); if (m_21051_(Attributes.f_22279_) != null) m_21051_(Attributes.f_22279_).m_22100_(0.50D); ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.START_CORRUPTED_CHASE)); }
    /**
     * Like beginRunning but starting at 0.28, which equals the first speed step m_8119_ uses for
     * modeTicks under 600.
     */
    public void beginCreationEscapeChase(ServerPlayer player) {
        stalkTarget = player.m_20148_();
        stalking = false;
        running = true;
        creationEscapeChase = true;
        modeTicks = 0;
        stalkDespawnTicks = 0;
        m_6710_(player);
        m_21530_();
        /* The escape chase starts slow and speeds up over time in tick(). */
        if (m_21051_(Attributes.f_22279_) != null) {
            m_21051_(Attributes.f_22279_).m_22100_(0.28D);
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.START_CORRUPTED_CHASE));
    }
    /**
     * Zeroes velocity, target and path so the entity stands still. m_8119_ re-applies all three
     * every tick while pcApparition is set.
     */
    public void beginPcApparition(ServerPlayer player) { stalkTarget = player.m_20148_(); pcApparition = true; stalking = false; running = false; modeTicks = 0; visibleToPlayerTicks = 0; m_6710_(null); m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); m_21530_(); m_21557_(false); }
    /**
     * True only in apparition mode and only for the player with the stored UUID.
     */
    public boolean isPcApparitionFor(ServerPlayer player) { return pcApparition && stalkTarget != null && stalkTarget.equals(player.m_20148_()); }
    public boolean isStalkingPhase() { return stalking; }
    public boolean isRunningPhase() { return running; }
    /**
     * Also true during the escape chase, since beginCreationEscapeChase sets running.
     */
    public boolean isAggressiveFor(ServerPlayer player) { return running && stalkTarget != null && stalkTarget.equals(player.m_20148_()); }
    public UUID getHorrorTarget() { return stalkTarget; }
    /**
     * The order of steps matters. The escape-chase exit runs before the water step, and the
     * proximity capture runs before the per-mode branches, so a capture pre-empts the running
     * logic on that tick.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (captureCooldownTicks > 0) captureCooldownTicks--;
        // All behaviour below runs on the server only. A missing or dead target, or one in another
        // level, takes the else branch at the bottom.
        if (!m_9236_().f_46443_ && stalkTarget != null) {
            // m_46003_ searches this level by UUID, so a player in another level or a dead player
            // falls to the else branch.
            if (m_9236_().m_46003_(stalkTarget) instanceof ServerPlayer player && player.m_6084_()) {
                // Only the escape chase checks the dimension, and it ends with a STOP packet as
                // soon as the player leaves Creation.
                if (creationEscapeChase && player.m_9236_().m_46472_() != LostHopeDimensions.CREATION) {
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.STOP_CORRUPTED_CHASE));
                    m_146870_();
                    return;
                }
                /* Swim toward the player while in water. */
                if (m_20072_()) {
                    m_20242_(true);
                    Vec3 swimToward = player.m_20182_().m_82546_(m_20182_());
                    // The swim velocity is unit length times 0.38, and its vertical part is raised
                    // to at least 0.16. With the player straight below, y would be -0.38 but
                    // becomes 0.16.
                    Vec3 swimVelocity = swimToward.m_82556_() > 0.001D ? swimToward.m_82541_().m_82490_(0.38D) : Vec3.f_82478_;
                    m_20334_(swimVelocity.f_82479_, Math.max(0.16D, swimVelocity.f_82480_), swimVelocity.f_82481_);
                    f_19812_ = true;
                } else {
                    // Out of water, m_20242_ is set back to false every tick.
                    m_20242_(false);
                }
                // m_20280_ is compared against a squared range, as the contact check below also
                // shows, so 625 means a capture within 25 blocks of a running chaser.
                if (running && captureCooldownTicks <= 0 && m_20280_(player) <= 625D) {
                    captureCooldownTicks = 100;
                    m_6021_(player.m_20185_(), player.m_20186_() + 0.1D, player.m_20189_());
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.STOP_CORRUPTED_CHASE));
                    m_146870_();
                    // A player already in Creation is not sent again; the chase just ends.
                    if (player.m_9236_().m_46472_() != LostHopeDimensions.CREATION) LostHopeDimensions.sendToCreation(player);
                    return;
                }
                if (pcApparition) {
                    // visibleToPlayerTicks >= 1 fires on the first tick that any sample point is
                    // visible, playing CREATION_REVEAL once before removal.
                    modeTicks++; m_6710_(null); m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); faceTowardPlayer(player); if (isAnyBodyPartVisibleTo(player)) { visibleToPlayerTicks++; if (visibleToPlayerTicks >= 1) { player.m_6330_(ModSounds.CREATION_REVEAL.get(), SoundSource.AMBIENT, 1.2F, 1F); m_146870_(); } } else visibleToPlayerTicks = 0;
                    // An unseen apparition is removed after 1200 ticks. The return skips the
                    // stalking and running branches every tick in this mode.
                    if (modeTicks > 1200) m_146870_(); return;
                }
                if (stalking) {
                    modeTicks++; m_6710_(null); faceTowardPlayer(player);
                    /* Roam around the player horizontally. */
                    stalkMoveTicks--;
                    if (stalkMoveTicks <= 0 || stalkDestination == Vec3.f_82478_ || m_20182_().m_82557_(stalkDestination) < 4D) {
                        // The new point lies 18 to 30 blocks from the player at a random angle, at
                        // the player's height. The countdown gets 30 to 79 ticks.
                        double angle = f_19796_.m_188500_() * Math.PI * 2D; double radius = 18D + f_19796_.m_188500_() * 12D;
                        stalkDestination = player.m_20182_().m_82520_(Math.cos(angle) * radius, 0D, Math.sin(angle) * radius); stalkMoveTicks = 30 + f_19796_.m_188503_(50);
                    }
                    Vec3 toward = stalkDestination.m_82546_(m_20182_()); Vec3 horizontal = new Vec3(toward.f_82479_, 0D, toward.f_82481_);
                    // Horizontal speed is 0.20 per tick, and the vertical velocity is kept so
                    // falling still works. Within about 0.1 block of the point (squared 0.01) it
                    // stops sideways.
                    if (horizontal.m_82556_() > 0.01D) { Vec3 motion = horizontal.m_82541_().m_82490_(0.20D); m_20334_(motion.f_82479_, m_20184_().f_82480_, motion.f_82481_); f_19812_ = true; } else m_20334_(0D, m_20184_().f_82480_, 0D);
                    double distance = m_20270_(player);
                    // The stalk ends quietly if the player aims at it or comes within 3.5 blocks.
                    // Only a full timeout counts as ignoring it.
                    if (isCrosshairOnEntity(player)) { m_146870_(); return; }
                    if (distance < 3.5D) { m_146870_(); return; }
                    // For example, with threshold 3 the third timed-out stalk sets
                    // creationAngryPending, resets the count to 0 and draws a new threshold from 2
                    // to 4. A stored threshold outside 2..4, such as 0, is redrawn first.
                    if (modeTicks >= stalkDespawnTicks) {
                        // Ignoring it often enough makes it angry.
                        int ignored = PlayerHorrorData.creationStalkIgnored(player) + 1;
                        PlayerHorrorData.setCreationStalkIgnored(player, ignored);
                        int threshold = PlayerHorrorData.creationAngerThreshold(player);
                        if (threshold < 2 || threshold > 4) { threshold = 2 + f_19796_.m_188503_(3); PlayerHorrorData.setCreationAngerThreshold(player, threshold); }
                        if (ignored >= threshold) {
                            PlayerHorrorData.setCreationAngryPending(player, true);
                            PlayerHorrorData.setCreationStalkIgnored(player, 0);
                            PlayerHorrorData.setCreationAngerThreshold(player, 2 + f_19796_.m_188503_(3));
                        }
                        m_146870_();
                    }
                } else if (running) {
                    modeTicks++;
                    if (attackCooldownTicks > 0) attackCooldownTicks--;
                    m_6710_(player);
                    faceTowardPlayer(player);
                    /* The Creation escape chase speeds up in steps. */
                    double chaseSpeed = 0.5D;
                    if (creationEscapeChase) {
                        if (modeTicks < 600) {
                            chaseSpeed = 0.28D;
                        } else if (modeTicks < 1000) {
                            chaseSpeed = 0.31D;
                        } else if (modeTicks < 1400) {
                            chaseSpeed = 0.35D;
                        } else {
                            // From tick 1400 the speed grows by 1/2000 per tick. At tick 1600 it
                            // is 0.38 + 0.1 = 0.48, and it reaches the 0.50 cap at tick 1640.
                            chaseSpeed = Math.min(0.50D, 0.38D + ((modeTicks - 1400) / 2000.0D));
                        }
                        // The attribute is kept equal to chaseSpeed, but the velocity set just
                        // below is what moves the entity in this branch.
                        if (m_21051_(Attributes.f_22279_) != null) m_21051_(Attributes.f_22279_).m_22100_(chaseSpeed);
                    }
                    /* Step directly toward the player every tick instead of pathfinding. */
                    Vec3 toward = player.m_20182_().m_82546_(m_20182_());
                    Vec3 horizontal = new Vec3(toward.f_82479_, 0D, toward.f_82481_);
                    // The threshold avoids normalizing a near-zero vector when the player is
                    // straight above or below.
                    if (horizontal.m_82556_() > 0.0001D) {
                        Vec3 motion = horizontal.m_82541_().m_82490_(chaseSpeed);
                        m_20334_(motion.f_82479_, m_20184_().f_82480_, motion.f_82481_);
                        f_19812_ = true;
                    }
                    /* It phases through mossy cobblestone blocks; other terrain still blocks it. */
                    boolean phasedThroughMossy = phaseThroughMossyCobblestone(player);
                    /* Jump when blocked by a wall. */
                    if (!phasedThroughMossy && f_19862_ && m_20096_()) m_21569_().m_24901_();
                    m_6858_(true);
                    /* Contact radius scales with both hitboxes. */
                    double contactRange = Math.max(1.4D, (m_20205_() * 0.7D) + (player.m_20205_() * 0.7D));
                    // The 20-tick cooldown spaces out hits, but m_7327_ ends the entity on its
                    // first hit against a ServerPlayer.
                    if (attackCooldownTicks <= 0 && m_20280_(player) <= contactRange * contactRange) {
                        m_7327_(player);
                        attackCooldownTicks = 20;
                    }
                }
            } else {
                // The stop packet is sent only if the player is still on the server, for example
                // while dead or after leaving this level. The entity is removed either way.
                ServerPlayer p = m_9236_().m_7654_().m_6846_().m_11259_(stalkTarget);
                if (p != null) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HorrorPacket(HorrorPacket.Type.STOP_CORRUPTED_CHASE));
                m_146870_();
            }
        }
    }
    /* Takes no damage; a player hitting it is sent to the Corrupted Garden. */
    @Override public boolean m_6469_(DamageSource source, float amount) { if (!m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer player) LostHopeDimensions.sendToCorruptedGarden(player); return false; }
    @Override public boolean m_6673_(DamageSource source) { return true; }
    /**
     * A probe is the bounding box pushed 1.35 blocks toward the player and grown 0.12 sideways and
     * 0.05 vertically. If any listed block falls inside it, the entity jumps ahead to the first
     * clear spot.
     */
    private boolean phaseThroughMossyCobblestone(ServerPlayer player) {
        if (!running) return false;

        Vec3 toward = player.m_20182_().m_82546_(m_20182_());
        Vec3 horizontal = new Vec3(toward.f_82479_, 0D, toward.f_82481_);
        // Returns false when the player is straight above or below, since there is then no
        // horizontal direction to move in.
        if (horizontal.m_82556_() < 0.0001D) return false;

        Vec3 direction = horizontal.m_82541_();
        AABB contactProbe = m_20191_().m_82369_(direction.m_82490_(1.35D)).m_82377_(0.12D, 0.05D, 0.12D);
        if (!containsMossyCobblestone(contactProbe)) return false;

        /* Find the first clear body position past the mossy blocks. */
        for (double step = 0.75D; step <= 6.0D; step += 0.25D) {
            double dx = direction.f_82479_ * step;
            double dz = direction.f_82481_ * step;
            AABB candidate = m_20191_().m_82386_(dx, 0D, dz);
            // A candidate is skipped if it still touches a listed block or if m_45756_ rejects it.
            if (containsMossyCobblestone(candidate) || !m_9236_().m_45756_(this, candidate)) continue;

            // Only x and z move, so a jump never climbs. The entity keeps a small 0.18 push in the
            // same direction.
            m_6034_(m_20185_() + dx, m_20186_(), m_20189_() + dz);
            m_20334_(direction.f_82479_ * 0.18D, m_20184_().f_82480_, direction.f_82481_ * 0.18D);
            f_19812_ = true;
            f_19862_ = false;
            return true;
        }
        return false;
    }
    private boolean containsMossyCobblestone(AABB box) {
        // Flooring both corners gives an inclusive block range, so a box whose max x is exactly
        // 5.0 still checks blocks at x = 5.
        int minX = (int) Math.floor(box.f_82288_); int minY = (int) Math.floor(box.f_82289_); int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.floor(box.f_82291_); int maxY = (int) Math.floor(box.f_82292_); int maxZ = (int) Math.floor(box.f_82293_);
        for (BlockPos pos : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
            Block block = m_9236_().m_8055_(pos).m_60734_();
            // Any one of the four listed block constants anywhere in the box counts as a match.
            if (block == Blocks.f_50079_ || block == Blocks.f_50275_ || block == Blocks.f_50647_ || block == Blocks.f_50633_) return true;
        }
        return false;
    }
    /**
     * 57.2957... is 180/π. A player straight along +z gives atan2(1, 0) = 90°, so yaw is 0. Pitch
     * is always set to 0, and all three yaw values are written to match.
     */
    private void faceTowardPlayer(ServerPlayer player) { Vec3 to = player.m_146892_().m_82546_(m_146892_()); float yaw = (float)(Math.atan2(to.f_82481_, to.f_82479_) * 57.29577951308232D) - 90F; m_146922_(yaw); m_5616_(yaw); f_20883_ = yaw; m_146926_(0F); }
    /**
     * A body point counts as visible when it lies within the player's view cone and no colliding
     * block sits between the eye and it. Fluids are ignored.
     */
    private boolean isAnyBodyPartVisibleTo(ServerPlayer player) {
        Vec3 eye = player.m_146892_(); Vec3 look = player.m_20252_(1F).m_82541_(); AABB box = m_20191_();
        // Sample the head, center, feet and both sides of the body.
        Vec3[] points = new Vec3[] { new Vec3(box.m_82399_().f_82479_, box.f_82292_ - 0.15D, box.m_82399_().f_82481_), box.m_82399_(), new Vec3(box.m_82399_().f_82479_, box.f_82289_ + 0.20D, box.m_82399_().f_82481_), new Vec3(box.f_82288_ + 0.08D, box.m_82399_().f_82480_, box.m_82399_().f_82481_), new Vec3(box.f_82291_ - 0.08D, box.m_82399_().f_82480_, box.m_82399_().f_82481_) };
        for (Vec3 point : points) {
            Vec3 to = point.m_82546_(eye); if (to.m_82556_() < 0.0001D) return true; // eye is inside the body
            // A dot product below 0.35 means the point lies more than about 69.5 degrees off the
            // look direction.
            if (look.m_82526_(to.m_82541_()) < 0.35D) continue;
            HitResult hit = m_9236_().m_45547_(new ClipContext(eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // A block hit within 0.5 block of the point (squared 0.25) still counts as seeing it,
            // so nearby cover does not hide the body.
            if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(point) < 0.25D) return true;
        }
        return false;
    }
    private boolean isCrosshairOnEntity(ServerPlayer player) {
        // The ray is at least 96 blocks long and always 4 blocks past the entity, so it can reach
        // the body at any distance.
        Vec3 eye = player.m_146892_(); double reach = Math.max(96D, player.m_20270_(this) + 4D); Vec3 end = eye.m_82549_(player.m_20252_(1F).m_82541_().m_82490_(reach));
        // The box is grown by 0.18 so near misses still count as aiming at it.
        Optional<Vec3> entityHit = m_20191_().m_82400_(0.18D).m_82371_(eye, end); if (entityHit.isEmpty()) return false;
        HitResult blockHit = m_9236_().m_45547_(new ClipContext(eye, entityHit.get(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A block hit within 0.2 block (squared 0.04) of the entry point still counts as the
        // crosshair on the body.
        return blockHit.m_6662_() == HitResult.Type.MISS || blockHit.m_82450_().m_82557_(entityHit.get()) < 0.04D;
    }
    /**
     * Swings on every call. For a ServerPlayer on the server it returns true without calling
     * super, so the hit is replaced by the stop packet, removal and the trip to Creation.
     */
    @Override public boolean m_7327_(Entity target) {
        m_6674_(InteractionHand.MAIN_HAND);
        if (!m_9236_().f_46443_ && target instanceof ServerPlayer player) {
            /* Any capture sends the player to Creation. */
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.STOP_CORRUPTED_CHASE));
            m_146870_();
            if (player.m_9236_().m_46472_() != LostHopeDimensions.CREATION) LostHopeDimensions.sendToCreation(player);
            return true;
        }
        return super.m_7327_(target);
    }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller switches with a 2-tick blend. While moving it uses RUN if running is set
        // and WALK otherwise, and IDLE when still.
        controllers.add(new AnimationController<>(this, "movement", 2, state -> state.isMoving() ? state.setAndContinue(running ? RUN : WALK) : state.setAndContinue(IDLE)));
        // ATTACK plays while f_20911_ is true. Otherwise the animation is reset, so the next swing
        // starts from the beginning.
        controllers.add(new AnimationController<>(this, "attack", 1, state -> { if (this.f_20911_) return state.setAndContinue(ATTACK); state.resetCurrentAnimation(); return PlayState.STOP; }));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * Always false while stalking, and false for a player whose m_7500_ or m_5833_ is true.
     * Otherwise super decides.
     */
    @Override public boolean m_6779_(LivingEntity target) { if (stalking) return false; if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) return false; return super.m_6779_(target); }
    @Override public boolean m_6040_() { return true; }
    @Override protected float m_6108_() { return 0.98F; }
}
