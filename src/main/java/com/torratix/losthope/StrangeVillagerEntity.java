/*
 * A trader entity that makes a single exchange. On the server, a right-click from a player
 * carrying a withered accursed book consumes one book and grants a mysterious key. It then sets a
 * flag in the entity's persistent data, so later clicks only get a refusal. It also ignores six
 * listed damage types and sets its own base attributes.
 */
package com.torratix.losthope;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class StrangeVillagerEntity extends WanderingTrader {
    /**
     * Persistent-data key for the one-time trade flag; the flag is stored on the entity, so it
     * applies to every player.
     */
    private static final String TRADED = "LostHopeStrangeVillagerTraded";

    public StrangeVillagerEntity(EntityType<? extends WanderingTrader> type, Level level) { super(type, level); m_20340_(false); m_20225_(true); m_21530_(); }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.5D).m_22268_(Attributes.f_22277_, 48.0D);
    }

    @Override protected void m_7604_() {}

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client side reports success without acting; the trade runs only on the server.
        if (m_9236_().m_5776_()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // Once the flag is set, every player gets the refusal message.
            if (this.getPersistentData().m_128471_(TRADED)) { serverPlayer.m_5661_(Component.m_237113_("He has nothing else for you."), true); return InteractionResult.CONSUME; }
            int slot = findWitheredBook(serverPlayer);
            if (slot < 0) { serverPlayer.m_5661_(Component.m_237113_("He is waiting for something."), true); return InteractionResult.CONSUME; }
            // Removes one item from the first matching stack before the key is given.
            ItemStack stack = serverPlayer.m_150109_().m_8020_(slot); stack.m_41774_(1);
            ItemStack key = new ItemStack(ModBlocks.MYSTERIOUS_KEY.get());
            // If the key cannot be added to the inventory, it is dropped for the player instead.
            if (!serverPlayer.m_150109_().m_36054_(key)) serverPlayer.m_36176_(key, false);
            // The flag is set only after a book has been consumed.
            this.getPersistentData().m_128379_(TRADED, true);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12508_, SoundSource.NEUTRAL, 0.8F, 0.65F);
            serverPlayer.m_5661_(Component.m_237113_("He will notice its absence."), true);
            return InteractionResult.CONSUME;
        }
        // Players that are not server players fall through, so other handlers can act.
        return InteractionResult.PASS;
    }

    private int findWitheredBook(ServerPlayer player) {
        // Returns the first slot index holding the book, or -1 when no slot does.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get())) return i;
        }
        return -1;
    }

    @Override public boolean m_6040_() { return true; }
    @Override protected float m_6108_() { return 0.98F; }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Six damage types are ignored outright; any other source goes to the parent's rules.
        if (source.m_276093_(DamageTypes.f_268585_) || source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_) || source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_)) return true;
        return super.m_6673_(source);
    }
}
