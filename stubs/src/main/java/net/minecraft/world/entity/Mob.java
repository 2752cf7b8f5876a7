// Stand-in for Minecraft's Mob: an AI-driven living entity with goals, navigation, look and jump control and a target.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected int f_21364_;
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final JumpControl jumpControl = new JumpControl(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Goals are registered for every level here, whereas Minecraft's Mob constructor registers
        // them only when the level is present and not client-side.
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder().add(Attributes.f_22276_).add(Attributes.f_22277_).add(Attributes.f_22278_).add(Attributes.f_22279_);
    }

    protected void m_8099_() {}
    public InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // A melee hit on the target with the attack damage attribute.
    public boolean m_7327_(Entity target) {
        m_6674_(InteractionHand.MAIN_HAND);
        // Only the base attack damage is dealt here, whereas Minecraft also adds enchantment
        // damage, attack knockback and Fire Aspect burning.
        return target.m_6469_(m_9236_().m_269111_().m_269333_(this), (float) attributeValue(Attributes.f_22281_, 2.0D));
    }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public JumpControl m_21569_() { return jumpControl; }
    public double movementSpeed() { return attributeValue(Attributes.f_22279_, 0.25D); }

    // A mob without AI neither thinks nor moves by itself.
    @Override
    protected boolean isImmobile() { return noAi || super.isImmobile(); }

    @Override
    protected void serverAiStep() {
        if (target != null && !target.m_6084_()) target = null;
        f_21345_.tick();
        navigation.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    @Override
    public CompoundTag saveData(CompoundTag tag) {
        super.saveData(tag);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
