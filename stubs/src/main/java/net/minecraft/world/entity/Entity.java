// Stand-in for Minecraft's Entity: position, motion, rotation, flags and data of a thing in a level.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean verticalCollision;
    public float f_19859_;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    protected float width = 0.6F, height = 1.8F;
    private boolean onGround, invisible, silent, noGravity, invulnerable, sprinting, customNameVisible, frozenFlag;
    private String removed;
    private int portalCooldown, ticksFrozen;
    private float maxUpStep = 0.6F;
    private boolean capsValid = true;
    private Component customName;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        if (type != null) { width = type.width; height = type.height; }
        f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    public int getId() { return id; }
    public EntityType<?> getType() { return type; }
    public boolean isRemoved() { return removed != null; }
    public String typeName() { return type != null ? type.toString() : getClass().getSimpleName(); }

    @Override
    public String toString() { return typeName() + " #" + id; }

    public String where() { return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z); }

    /**
     * Empty here; Minecraft's Entity declares it abstract, so each subclass must define its
     * synched data.
     */
    protected void m_8097_() {}

    // One tick: counters, then motion for entities that move themselves, then blocks the box is inside.
    public void m_8119_() {
        f_19797_++;
        f_19859_ = yRot;
        if (portalCooldown > 0) portalCooldown--;
        // Blocks' entity-inside hooks fire on every server tick here; Minecraft calls them from
        // move, and its base tick also handles fire, water and portals.
        if (level != null && !level.f_46443_) checkInsideBlocks();
    }

    /**
     * These hooks do nothing here; in Minecraft they are abstract and every entity class writes
     * and reads its own fields.
     */
    public void m_7380_(CompoundTag tag) {}
    public void m_7378_(CompoundTag tag) {}
    /**
     * Returns null here; in Minecraft this method is abstract, so each entity class must supply
     * its spawn packet.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    public boolean m_6087_() { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * Minecraft also treats a removed entity as invulnerable to everything and lets creative
     * players hit invulnerable ones; this stub does neither.
     */
    public boolean m_6673_(DamageSource source) { return invulnerable && !source.bypassesInvulnerability(); }
    public void m_213846_(Component message) {}

    public Level m_9236_() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }
    public RandomSource m_217043_() { return f_19796_; }
    public UUID m_20148_() { return uuid; }
    protected void setUuid(UUID uuid) { this.uuid = uuid; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public float m_20205_() { return width; }
    public float m_20206_() { return height; }
    public float m_20192_() { return height * 0.85F; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public AABB m_20191_() { return boxAt(x, y, z); }
    private AABB boxAt(double x, double y, double z) { double w = width / 2.0D; return new AABB(x - w, y, z - w, x + w, y + height, z + w); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    // A teleport hits no wall, so the against-a-wall flag is cleared.
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); f_19862_ = false; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); f_19859_ = this.yRot; }

    // Moves by the vector, stopped by block collision boxes unless noPhysics; steps up ledges up to maxUpStep.
    public void m_6478_(MoverType type, Vec3 movement) {
        // Collision here counts only block boxes; Minecraft's move also collides with other
        // entities and the world border, and plays step sounds.
        if (f_19794_ || level == null) {
            m_6034_(x + movement.f_82479_, y + movement.f_82480_, z + movement.f_82481_);
            f_19862_ = verticalCollision = onGround = false;
            return;
        }
        double[] d = collide(m_20191_(), movement.f_82479_, movement.f_82480_, movement.f_82481_);
        boolean hx = d[0] != movement.f_82479_, hz = d[2] != movement.f_82481_;
        boolean landing = movement.f_82480_ < 0 && d[1] != movement.f_82480_;
        if ((hx || hz) && (onGround || landing) && maxUpStep > 0) {
            double[] up = collide(m_20191_(), 0, maxUpStep, 0);
            AABB raised = m_20191_().m_82386_(0, up[1], 0);
            double[] across = collide(raised, movement.f_82479_, 0, movement.f_82481_);
            AABB moved = raised.m_82386_(across[0], 0, across[2]);
            double[] down = collide(moved, 0, -up[1] + Math.min(0, movement.f_82480_), 0);
            if (across[0] * across[0] + across[2] * across[2] > d[0] * d[0] + d[2] * d[2]) {
                d = new double[] {across[0], up[1] + down[1], across[2]};
                hx = across[0] != movement.f_82479_;
                hz = across[2] != movement.f_82481_;
            }
        }
        m_6034_(x + d[0], y + d[1], z + d[2]);
        f_19862_ = hx || hz;
        verticalCollision = d[1] != movement.f_82480_;
        onGround = verticalCollision && movement.f_82480_ < 0;
        if (onGround) {
            if (f_19789_ > 0) onLanding();
            f_19789_ = 0;
        } else if (d[1] < 0) {
            f_19789_ -= (float) d[1];
        }
        deltaMovement = new Vec3(hx ? 0 : deltaMovement.f_82479_, verticalCollision ? 0 : deltaMovement.f_82480_, hz ? 0 : deltaMovement.f_82481_);
    }

    protected void onLanding() {}

    private double[] collide(AABB box, double dx, double dy, double dz) {
        List<AABB> boxes = new ArrayList<>();
        AABB reach = box.m_82369_(new Vec3(dx, dy, dz)).m_82400_(1.0E-7D);
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(reach.f_82288_), (int) Math.floor(reach.f_82289_) - 1, (int) Math.floor(reach.f_82290_),
                (int) Math.floor(reach.f_82291_), (int) Math.floor(reach.f_82292_), (int) Math.floor(reach.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            for (AABB b : state.m_60812_(level, pos).boxes()) boxes.add(b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        }
        dy = clip(boxes, box, 1, dy);
        box = box.m_82386_(0, dy, 0);
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        if (xFirst) { dx = clip(boxes, box, 0, dx); box = box.m_82386_(dx, 0, 0); }
        dz = clip(boxes, box, 2, dz);
        box = box.m_82386_(0, 0, dz);
        if (!xFirst) dx = clip(boxes, box, 0, dx);
        return new double[] {dx, dy, dz};
    }

    // Shortens an offset along one axis (0 x, 1 y, 2 z) so the box does not enter any of the boxes.
    private static double clip(List<AABB> boxes, AABB box, int axis, double offset) {
        if (offset == 0) return 0;
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        for (AABB b : boxes) {
            double[] blo = {b.f_82288_, b.f_82289_, b.f_82290_}, bhi = {b.f_82291_, b.f_82292_, b.f_82293_};
            boolean overlaps = true;
            for (int i = 0; i < 3; i++) if (i != axis && (bhi[i] <= lo[i] + 1.0E-7D || blo[i] >= hi[i] - 1.0E-7D)) overlaps = false;
            if (!overlaps) continue;
            if (offset > 0 && blo[axis] >= hi[axis] - 1.0E-7D) offset = Math.min(offset, blo[axis] - hi[axis]);
            else if (offset < 0 && bhi[axis] <= lo[axis] + 1.0E-7D) offset = Math.max(offset, bhi[axis] - lo[axis]);
        }
        return Math.abs(offset) < 1.0E-7D ? 0 : offset;
    }

    // Calls the entity-inside method of every block the box overlaps.
    public void checkInsideBlocks() {
        AABB box = m_20191_().m_82406_(1.0E-3D);
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_), (int) Math.floor(box.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) state.m_60734_().m_7892_(state, level, pos.m_7949_(), this);
            if (isRemoved()) return;
        }
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { m_20334_(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z); f_19812_ = true; }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /**
     * The partialTicks argument is ignored; Minecraft blends the previous and current rotation by
     * it whenever it is not 1.
     */
    public Vec3 m_20252_(float partialTicks) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20275_(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }

    public void m_274367_(float maxUpStep) { this.maxUpStep = maxUpStep; }
    public void invalidateCaps() { capsValid = false; }
    public void reviveCaps() { capsValid = true; }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20072_() {
        if (level == null) return false;
        BlockPos feet = BlockPos.m_274561_(x, y + 0.1D, z);
        return !level.m_6425_(feet).m_76178_();
    }
    public boolean m_6047_() { return false; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean isNoGravity() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    public void m_146915_(boolean flag) { this.frozenFlag = flag; }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { this.customName = name; }

    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public int m_287157_() { return portalCooldown; }
    // A portal waits 300 ticks before it takes the entity again; a player's wait is 10.
    public void m_20091_() { portalCooldown = this instanceof net.minecraft.world.entity.player.Player ? 10 : 300; }

    public boolean m_6084_() { return removed == null; }
    public void m_146870_() { remove("discarded"); }
    public void m_6074_() { remove("killed"); }

    // Marks the entity removed once and prints it; the level drops removed entities after its tick.
    public void remove(String reason) { removeAs(toString(), reason); }

    protected void removeAs(String shown, String reason) {
        if (removed != null) return;
        removed = reason;
        m_8127_();
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
        if (level != null && !level.f_46443_) Main.say("remove", shown + " " + reason);
    }

    protected SoundSource soundSource() { return SoundSource.NEUTRAL; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // The sound plays at the entity's block position here; Minecraft's Entity.playSound uses
        // its exact coordinates.
        if (!silent && level != null) level.m_5594_(null, m_20183_(), sound, soundSource(), volume, pitch);
    }

    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }

    // Writes what is kept about the entity (position, motion, rotation, flags, Forge persistent data).
    public CompoundTag saveData(CompoundTag tag) {
        // Position, motion and rotation go to separate keys here, while Minecraft stores them as
        // the Pos, Motion and Rotation lists, so saved tags differ from the game's format.
        tag.m_128359_("id", typeName());
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        tag.m_128347_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128405_("PortalCooldown", portalCooldown);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        if (level != null) tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void loadData(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = (float) tag.m_128459_("Yaw");
        xRot = (float) tag.m_128459_("Pitch");
        f_19859_ = yRot;
        f_19789_ = (float) tag.m_128459_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        portalCooldown = tag.m_128451_("PortalCooldown");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }
}
