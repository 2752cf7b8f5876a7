// Stand-in for Minecraft's LivingEntity: health, hurting, falling, effects, attributes, equipment and walking.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20911_;
    private int swingTime, hurtTime, invulnerableTime, deathTime;
    private float lastHurt;
    private boolean dead;
    protected boolean jumping;
    private float health;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes for entity type " + type + ": none registered in EntityAttributeCreationEvent");
        supplier.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(v)));
        health = m_21233_();
    }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { AttributeInstance max = m_21051_(Attributes.f_22276_); return max == null ? 20.0F : (float) max.getValue(); }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    protected double attributeValue(Attribute attribute, double fallback) { AttributeInstance a = m_21051_(attribute); return a == null ? fallback : a.getValue(); }

    @Override
    public boolean m_6087_() { return m_6084_(); }
    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    // A hit: invulnerability, Forge's LivingAttackEvent (cancelled = nothing), hurt cooldown, knockback, death.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_() == null || m_9236_().f_46443_ || m_6673_(source) || !m_6084_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        float dealt = amount;
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        // Health drops by the raw amount here. Minecraft first lowers the amount for armour,
        // protection enchantments, the Resistance effect and absorption, and posts Forge's
        // LivingHurtEvent and LivingDamageEvent, none of which happens in this stub.
        m_21153_(health - dealt);
        Entity attacker = source.m_7639_();
        if (this instanceof net.minecraft.world.entity.player.Player || attacker instanceof net.minecraft.world.entity.player.Player) {
            Main.say("hurt", this + " took " + dealt + " " + source.name() + " damage, health " + health + "/" + m_21233_());
        }
        if (attacker != null && attacker != this) {
            Vec3 away = new Vec3(m_20185_() - attacker.m_20185_(), 0, m_20189_() - attacker.m_20189_());
            if (away.m_82556_() > 1.0E-4D) {
                // Knockback strength stays 0.4 here, whereas Minecraft scales it down by the
                // knockback-resistance attribute and lets Forge's LivingKnockBackEvent change or
                // cancel it.
                Vec3 push = away.m_82541_().m_82490_(0.4D);
                m_20334_(m_20184_().f_82479_ / 2 + push.f_82479_, m_20096_() ? 0.4D : m_20184_().f_82480_, m_20184_().f_82481_ / 2 + push.f_82481_);
                f_19812_ = true;
            }
        }
        if (health <= 0.0F) die(source);
        return true;
    }

    /**
     * Dying here only sets the flag and may print, whereas Minecraft's die also posts Forge's
     * cancellable LivingDeathEvent and drops loot and experience.
     */
    protected void die(DamageSource source) {
        if (dead) return;
        dead = true;
        if (this instanceof net.minecraft.world.entity.player.Player || m_7770_() != null) Main.say("chat", deathName() + " died (" + source.name() + ")");
    }

    protected String deathName() { return m_7770_() != null ? m_7770_().getString() : toString(); }

    @Override
    public void m_6074_() {
        if (!m_6084_()) return;
        m_21153_(0.0F);
        die(m_9236_().m_269111_().genericKill());
    }

    public boolean causeFallDamage(float distance, float multiplier) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        f_19789_ = 0.0F;
        // Jump Boost does not shorten falls here, unlike Minecraft, which subtracts its amplifier
        // plus one from the distance; here a 5.5-block fall gives ceil(2.5) = 3 damage.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        return m_6469_(m_9236_().m_269111_().fall(), damage);
    }

    @Override
    protected void onLanding() { causeFallDamage(f_19789_, 1.0F); }

    public boolean m_6779_(LivingEntity target) { return target != null && target.m_6084_(); }
    public boolean m_6040_() { return false; }
    protected float m_6108_() { return 0.8F; }
    public void m_6674_(InteractionHand hand) { f_20911_ = true; swingTime = 0; }
    public boolean m_5803_() { return false; }
    public boolean m_21255_() { return false; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }

    // Adds the effect, or replaces a weaker or shorter one of the same kind; prints [effect].
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null && old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()) return false;
        effects.put(effect.getEffect(), effect);
        if (!m_9236_().f_46443_) Main.say("effect", this + " +" + effect);
        return true;
    }

    private void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            if (e.tick()) continue;
            effects.remove(e.getEffect());
            Main.say("effect", this + " -" + e.getEffect() + " ended");
        }
    }

    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }

    protected ItemStack itemInSlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return itemInSlot(slot); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return itemInSlot(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return itemInSlot(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (isRemoved()) return;
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        // The swing lasts a fixed 6 ticks here, whereas Minecraft shortens it with Haste and
        // lengthens it with Mining Fatigue.
        if (f_20911_ && ++swingTime >= 6) { f_20911_ = false; swingTime = 0; }
        if (m_9236_().f_46443_) return;
        tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) {
            if (++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) remove("killed");
            return;
        }
        aiStep();
    }

    protected boolean isImmobile() { return isDeadOrDying(); }
    protected void serverAiStep() {}

    protected void aiStep() {
        if (isImmobile()) { jumping = false; return; }
        serverAiStep();
        travel();
    }

    // Moves by the current motion, then applies gravity and drag as walking things do.
    protected void travel() {
        Vec3 v = m_20184_();
        boolean inWater = m_20072_();
        if (jumping) {
            if (inWater) v = new Vec3(v.f_82479_, v.f_82480_ + 0.04D, v.f_82481_);
            else if (m_20096_()) v = new Vec3(v.f_82479_, 0.42D, v.f_82481_);
            jumping = false;
        }
        m_20256_(v);
        m_6478_(MoverType.SELF, v);
        v = m_20184_();
        // Ground drag is fixed at 0.546, which is Minecraft's result for ordinary blocks (friction
        // 0.6 × 0.91). Minecraft uses the friction of the block underfoot, so ice slides far
        // further there than here.
        double drag = inWater ? m_6108_() : m_20096_() ? 0.546D : 0.91D;
        double vy = v.f_82480_;
        if (!isNoGravity()) vy -= inWater ? 0.02D : 0.08D;
        vy *= inWater ? 0.8D : 0.98D;
        m_20334_(v.f_82479_ * drag, vy, v.f_82481_ * drag);
    }

    @Override
    public CompoundTag saveData(CompoundTag tag) {
        super.saveData(tag);
        tag.m_128347_("Health", health);
        CompoundTag list = new CompoundTag();
        int i = 0;
        for (MobEffectInstance e : effects.values()) list.m_128365_(Integer.toString(i++), e.save());
        tag.m_128365_("ActiveEffects", list);
        CompoundTag gear = new CompoundTag();
        equipment.forEach((slot, stack) -> { if (!stack.m_41619_()) gear.m_128365_(slot.name(), stack.saveTag()); });
        tag.m_128365_("Equipment", gear);
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        if (tag.m_128441_("Health")) m_21153_((float) tag.m_128459_("Health"));
        effects.clear();
        CompoundTag list = tag.m_128469_("ActiveEffects");
        for (int i = 0; list.m_128441_(Integer.toString(i)); i++) {
            MobEffectInstance e = MobEffectInstance.load(list.m_128469_(Integer.toString(i)));
            if (e != null) effects.put(e.getEffect(), e);
        }
        CompoundTag gear = tag.m_128469_("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) if (gear.m_128441_(slot.name())) m_8061_(slot, ItemStack.fromTag(gear.m_128469_(slot.name())));
    }
}
