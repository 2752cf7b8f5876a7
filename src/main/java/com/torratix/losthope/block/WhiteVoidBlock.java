/*
 * Acts as a portal whose route depends on the dimension it stands in, and m_7892_ works only for a
 * ServerPlayer. In f_46428_ it saves the player's block position, marks the portal used and lets
 * routeUnvisitedDimension send them to a random place they have not visited. CREATION and
 * LOST_HOPE call returnToOverworld only once PlayerHorrorData progress allows it, VOID and
 * HOUSE_BETWEEN_DOORS call it at once, and THRESHOLD defers to ThresholdProgression.
 */
package com.torratix.losthope.block;

import com.torratix.losthope.LostHopeDimensions;
import com.torratix.losthope.PlayerHorrorData;
import com.torratix.losthope.ThresholdProgression;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class WhiteVoidBlock extends Block {
    public WhiteVoidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Always 0F, whatever the state, player, level or position.
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return 0F;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only a ServerPlayer on the side where f_46443_ is false goes on; anything else leaves
        // the player and level untouched.
        if (level.f_46443_ || !(entity instanceof ServerPlayer player)) return;
        // Any positive m_287157_() value ends the call before the effect or any data change.
        if (player.m_287157_() > 0) return;
        player.m_20091_();
        // 300 ticks is 15 seconds at 20 ticks per second, with amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 300, 0, false, false, true));
        if (level.m_46472_() == Level.f_46428_) {
            PlayerHorrorData.setReturnPosition(player, player.m_20183_());
            PlayerHorrorData.markVoidPortalUsed(player);
            routeUnvisitedDimension(player);
        } else if (level.m_46472_() == LostHopeDimensions.CREATION) {
            if (!PlayerHorrorData.creationExitUnlocked(player)) {
                player.m_5661_(Component.m_237113_("The exit will not open yet."), true);
                player.m_20091_();
                return;
            }
            LostHopeDimensions.returnToOverworld(player, false);
        } else if (level.m_46472_() == LostHopeDimensions.LOST_HOPE) {
            // Stages below 4 keep the player here with the hint and no m_20091_ call; from stage 4
            // the book is handed over after the move back.
            if (PlayerHorrorData.graveRitualStage(player) < 4) {
                player.m_5661_(Component.m_237113_("Find the accursed book")
                        .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
                return;
            }
            LostHopeDimensions.returnToOverworld(player, false);
            LostHopeDimensions.giveCollectorBookAfterGrave(player);
        } else if (level.m_46472_() == LostHopeDimensions.VOID || level.m_46472_() == LostHopeDimensions.HOUSE_BETWEEN_DOORS) {
            LostHopeDimensions.returnToOverworld(player, false);
        } else if (level.m_46472_() == LostHopeDimensions.THRESHOLD) {
            ThresholdProgression.completeThreshold(player);
        }
    }

    private static void routeUnvisitedDimension(ServerPlayer player) {
        // A mutable copy is needed because removeIf changes the list, and a List.of list would
        // reject that.
        List<String> ids = new ArrayList<>(List.of("garden", "corrupted_garden", "creation", "void"));
        ids.removeIf(id -> PlayerHorrorData.dimensionVisited(player, id));
        // Once every dimension has been visited, the portal leads to Lost Hope
        if (ids.isEmpty()) {
            PlayerHorrorData.markDimensionVisited(player, "grave");
            LostHopeDimensions.sendToLostHope(player);
            return;
        }
        // For example, with garden and void visited, only corrupted_garden and creation remain to
        // be drawn by m_188503_(2).
        String id = ids.get(player.m_217043_().m_188503_(ids.size()));
        // Marked here, so this id drops out of the next draw.
        PlayerHorrorData.markDimensionVisited(player, id);
        switch (id) {
            case "garden" -> LostHopeDimensions.sendToGarden(player);
            case "corrupted_garden" -> LostHopeDimensions.sendToCorruptedGarden(player);
            case "creation" -> LostHopeDimensions.sendToCreation(player);
            case "void" -> LostHopeDimensions.sendToVoid(player);
            default -> LostHopeDimensions.sendToLostHope(player);
        }
    }
}
