/*
 * Lets a held cassette ask its player's client to open the five-minutes cassette link: on the
 * server-side copy of the player it sends one HorrorPacket of type OPEN_FIVE_MINUTES_CASSETTE to
 * that player alone, then returns the stack in the used hand.
 */
package com.torratix.losthope;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * The five-minutes cassette: using it asks that player's client to open the cassette's link.
 */
public final class CassetteItem extends Item {
    public CassetteItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the ServerPlayer copy of the player sends, so the client-side copy of the same use
        // sends nothing and the packet goes out once per use.
        if (player instanceof ServerPlayer serverPlayer) {
            // PacketDistributor.PLAYER addresses only this player, so other players on the server
            // see no link.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new HorrorPacket(HorrorPacket.Type.OPEN_FIVE_MINUTES_CASSETTE));
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
