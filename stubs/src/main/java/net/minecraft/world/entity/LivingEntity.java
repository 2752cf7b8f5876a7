// Stand-in for Minecraft's LivingEntity: health, equipment, effects, attributes and head/body turning.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public boolean f_20911_;
    private float health = 20.0F;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { AttributeInstance max = m_21051_(Attributes.f_22276_); return max == null ? 20.0F : (float) max.getValue(); }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    @Override
    public boolean m_6087_() { return m_6084_(); }
    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || !m_6084_()) return false;
        m_21153_(health - amount);
        return true;
    }
    public boolean m_6779_(LivingEntity target) { return target != null && target.m_6084_(); }
    public boolean m_6040_() { return false; }
    protected float m_6108_() { return 0.8F; }
    public void m_6674_(InteractionHand hand) { f_20911_ = true; }
    public boolean m_7292_(MobEffectInstance effect) { effects.add(effect); return true; }
    public boolean m_5803_() { return false; }
    public boolean m_21255_() { return false; }

    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }

    protected ItemStack itemInSlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return itemInSlot(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return itemInSlot(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
}
