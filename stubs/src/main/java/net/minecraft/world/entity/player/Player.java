// Stand-in for Minecraft's Player: a living entity with an inventory, abilities and a profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    protected boolean creative, spectator;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) setUuid(gameProfile.getId());
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public GameProfile m_36316_() { return gameProfile; }
    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
    public void m_5661_(Component message, boolean actionBar) {}

    @Override
    public String toString() { return "player " + gameProfile.getName() + " #" + getId(); }
    @Override
    protected String deathName() { return gameProfile.getName(); }
    @Override
    protected SoundSource soundSource() { return SoundSource.PLAYERS; }

    @Override
    public float m_20192_() { return 1.62F; }

    // The client moves the player; the server does not walk or drop it. A motion the server marked
    // (f_19812_, a push) is flown out once until he lands, as the client does over its next ticks.
    @Override
    protected void travel() {
        if (!f_19812_) return;
        f_19812_ = false;
        for (int i = 0; i < 200 && (i == 0 || !m_20096_()); i++) super.travel();
        m_20256_(Vec3.f_82478_);
    }

    /**
     * Game rules that switch off drowning, fall or fire damage are not checked here, as
     * Minecraft's player does.
     */
    @Override
    public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || (creative || spectator) && !source.bypassesInvulnerability(); }

    // A melee hit with the hand: the attack damage attribute, from this player.
    public void attack(Entity target) {
        m_6674_(InteractionHand.MAIN_HAND);
        if (target == null || target == this || m_9236_() == null) return;
        // Damage is the bare attribute here, while Minecraft adds enchantment bonuses, scales by
        // attack cooldown and applies crits, knockback and sweeps.
        target.m_6469_(m_9236_().m_269111_().playerAttack(this), (float) attributeValue(Attributes.f_22281_, 1.0D));
    }

    @Override
    protected ItemStack itemInSlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.f_35977_);
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { return m_7197_(stack, false, includeThrowerName); }

    // Throws the stack from the eyes along the look direction; it can be picked up after 40 ticks.
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        // includeThrowerName is ignored here, while Minecraft records the player as thrower when
        // it is set.
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.setPickupDelay(40);
        if (dropAround) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
            item.m_20334_(Math.cos(angle) * 0.3D, 0.2D, Math.sin(angle) * 0.3D);
        } else {
            item.m_20256_(m_20154_().m_82490_(0.3D).m_82520_(0.0D, 0.1D, 0.0D));
        }
        if (m_9236_() != null) m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public CompoundTag saveData(CompoundTag tag) {
        super.saveData(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        // Flying and GameMode are top-level keys here, while Minecraft nests flying in an
        // abilities compound and the server player stores the mode as playerGameType.
        tag.m_128379_("Flying", abilities.f_35935_);
        tag.m_128405_("GameMode", spectator ? 3 : creative ? 1 : 0);
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        inventory.load(tag.m_128469_("Inventory"));
        inventory.f_35977_ = Math.max(0, Math.min(8, tag.m_128451_("SelectedItemSlot")));
        abilities.f_35935_ = tag.m_128471_("Flying");
        creative = tag.m_128451_("GameMode") == 1;
        spectator = tag.m_128451_("GameMode") == 3;
    }
}
