/*
 * Builds and runs a fixed ending arena in a level: a floor layer at y=3 with a cleared space above
 * it, two bottom slabs at z=20, and two tagged, AI-less entities standing on them as the two
 * choices. tick keeps the level's day time pinned, holds the choice entities still and facing
 * forward, and advances pending ending scenes. choose consumes the held collector's mark, records
 * the player's choice, starts a client fade and queues an EndingScene keyed by player UUID.
 * tickEndingScenes then plays that scene out by elapsed game ticks before showing a title and
 * calling LostHopeDimensions.returnToOverworldSky. applyEndingWorldEffects applies recurring
 * effects to each player according to their stored choice.
 */
package com.torratix.losthope;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WhiteHaven {
    /**
     * Weakly keyed set, so a level that is no longer referenced drops out and gets a fresh build
     * if it is loaded again; membership means the terrain for that level instance was already
     * built.
     */
    private static final Set<ServerLevel> READY = Collections.newSetFromMap(new WeakHashMap<>());
    private static final BlockPos WHITE_POS = new BlockPos(-2, 4, 20);
    private static final BlockPos BLACK_POS = new BlockPos(2, 4, 20);
    /**
     * Pending scenes keyed by player UUID and shared by all levels; a second choice by the same
     * player would replace the entry, but choose blocks that through
     * PlayerHorrorData.endingChoice.
     */
    private static final Map<UUID, EndingScene> ENDING_SCENES = new HashMap<>();

    /**
     * choice is 1 or 2; startedAt is the game time at the moment of choosing, and elapsed ticks
     * are measured from it; chosenEntity is looked up again on every tick.
     */
    private record EndingScene(int choice, long startedAt, UUID chosenEntity) {}

    private WhiteHaven() {
    }

    /**
     * Builds the terrain once per level instance, but re-runs spawnChoice on every call, so a
     * missing choice entity is recreated on the next tick.
     */
    public static void ensure(ServerLevel level) {
        if (!READY.contains(level)) {
            READY.add(level);
            // Covers 25 by 37 columns: one block state at y=3 and a second one through y=4..9, so
            // the space above the floor is rewritten on the first build.
            for (int x = -12; x <= 12; x++) {
                for (int z = -4; z <= 32; z++) {
                    level.m_7731_(new BlockPos(x, 3, z), Blocks.f_50542_.m_49966_(), 3);
                    for (int y = 4; y <= 9; y++) {
                        level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
            level.m_7731_(WHITE_POS, Blocks.f_50413_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 3);
            level.m_7731_(BLACK_POS, Blocks.f_50413_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 3);
        }
        // The entities stand one block above each slab, at (-2,5,20) and (2,5,20); the white side
        // gets variant 1 for choice 1, the black side variant 0 for choice 2.
        spawnChoice(level, WHITE_POS.m_7494_(), 1, 1);
        spawnChoice(level, BLACK_POS.m_7494_(), 0, 2);
    }

    private static void spawnChoice(ServerLevel level, BlockPos pos, int variant, int choice) {
        // Deduplicates by looking for an entity carrying this choice tag within 3 blocks of the
        // spawn point; without this, every tick would add another entity.
        List<G3ryEntity> existing = level.m_6443_(
                G3ryEntity.class,
                new AABB(pos).m_82400_(3.0),
                e -> e.getPersistentData().m_128451_("LostHopeEndingChoice") == choice);
        if (!existing.isEmpty()) {
            return;
        }

        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        // Centres the entity on the block and sets yaw 180, the same facing that tick enforces
        // afterwards.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 180.0F, 0.0F);
        entity.setVariant(variant);
        entity.setInteractionPickable(true);
        entity.m_21557_(true);
        entity.m_20331_(true);
        entity.m_21530_();
        entity.getPersistentData().m_128405_("LostHopeEndingChoice", choice);
        // Only the choice-2 entity gets the shake flag, which makes tick jitter its facing.
        if (choice == 2) {
            entity.getPersistentData().m_128379_("LostHopeEndingShake", true);
        }
        level.m_7967_(entity);
    }

    /**
     * Must be called every game tick: the scene steps below compare elapsed ticks with exact
     * values such as 24 or 52, so a skipped tick skips that step.
     */
    public static void tick(ServerLevel level) {
        ensure(level);
        // Forces the day time back to 6000 whenever it drifts, so the arena never changes time of
        // day.
        if (level.m_46468_() != 6000L) {
            level.m_8615_(6000L);
        }
        // The box spans x -8..8, y 2..10 and z 14..27, which contains both spawn points, and only
        // tagged choice entities are affected.
        for (G3ryEntity entity : level.m_6443_(
                G3ryEntity.class,
                new AABB(-8, 2, 14, 8, 10, 27),
                e -> e.getPersistentData().m_128441_("LostHopeEndingChoice"))) {
            entity.m_20256_(Vec3.f_82478_);
            entity.m_21557_(true);
            if (entity.getPersistentData().m_128471_("LostHopeEndingShake")) {
                // The random float in [0,1) maps to a jitter in [-4,4); for example, 0.75 gives
                // +2, so the body yaw becomes 182 and the head yaw 178, twisting the two in
                // opposite directions.
                float jitter = (level.f_46441_.m_188501_() - 0.5F) * 8.0F;
                entity.m_146922_(180.0F + jitter);
                entity.m_5616_(180.0F - jitter);
            } else if (!entity.getPersistentData().m_128471_("LostHopeEndingTurnedAway")){
                // Keep facing forward until the scene turns it away
                entity.m_146922_(180.0F);
                entity.m_5616_(180.0F);
            }
        }
        tickEndingScenes(level);
    }

    /**
     * Always returns SUCCESS, so the interaction counts as handled whether or not a choice is
     * made.
     */
    public static InteractionResult choose(ServerPlayer player, G3ryEntity entity, int choice, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        int markSlot = -1;

        // When the mark is held, markSlot becomes the selected hotbar slot; otherwise the
        // inventory is scanned for the first mark.
        if(!held.m_150930_(ModBlocks.COLLECTORS_MARK.get())){
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack item = player.m_150109_().m_8020_(i);
                if (item.m_150930_(ModBlocks.COLLECTORS_MARK.get())) {
                    markSlot = i;
                    break;
                }
            }
        }else markSlot = player.m_150109_().f_35977_;

        if (markSlot < 0) {
            player.m_5661_(Component.m_237113_("Use the collector's mark on either of them.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }

        // A mark found elsewhere in the inventory still gives the same hint, so only a mark held
        // in the interacting hand is consumed.
        if (!held.m_150930_(ModBlocks.COLLECTORS_MARK.get())) {
            player.m_5661_(Component.m_237113_("Use the collector's mark on either of them.").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        // A nonzero stored choice means the player has already chosen; returning here leaves the
        // mark unspent and starts no second scene.
        if (PlayerHorrorData.endingChoice(player) != 0) {
            return InteractionResult.SUCCESS;
        }

        // The mark is used up before the choice is stored and the scene starts, all within this
        // one call.
        held.m_41774_(1);
        PlayerHorrorData.setEndingChoice(player, choice);
        ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new HorrorPacket(choice == 1 ? HorrorPacket.Type.START_ENDING_WHITE_FADE : HorrorPacket.Type.START_ENDING_BLACK_FADE));
        // Both effects last 140 ticks, which outlasts the 120-tick scene, and are applied with
        // their particles and icon hidden.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 10, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 140, 128, false, false, false));
        // The start time comes from the player's own level; tickEndingScenes later subtracts it
        // from the game time of the level being ticked.
        ENDING_SCENES.put(player.m_20148_(), new EndingScene(choice, player.m_284548_().m_46467_(), entity.m_20148_()));
        return InteractionResult.SUCCESS;
    }

    /**
     * Every scene is checked on each call, whatever level the player is in, because players are
     * found through the server's player list.
     */
    private static void tickEndingScenes(ServerLevel level) {
        if (ENDING_SCENES.isEmpty()) return;

        var iterator = ENDING_SCENES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // A player who is offline is dropped along with their scene, so logging out during the
            // scene cancels its ending.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                iterator.remove();
                continue;
            }

            EndingScene scene = entry.getValue();
            long elapsed = level.m_46467_() - scene.startedAt();
            var chosen = level.m_8791_(scene.chosenEntity());

            if (scene.choice() == 1) {
                // Choice 1 timeline: a message at tick 24, then at 52 the chosen entity is flagged
                // to turn away, faces yaw 0 and plays a sound, and the ending fires from tick 120.
                if (elapsed == 24L) {
                    player.m_213846_(Component.m_237113_("<G3ry> I remember my name now.").m_130940_(ChatFormatting.AQUA));
                }
                if (elapsed == 52L && chosen instanceof G3ryEntity g3ry) {
                    g3ry.getPersistentData().m_128379_("LostHopeEndingTurnedAway", true);
                    g3ry.m_146922_(0.0F);
                    g3ry.m_5616_(0.0F);
                    level.m_5594_(null, g3ry.m_20183_(), net.minecraft.sounds.SoundEvents.f_144243_, net.minecraft.sounds.SoundSource.AMBIENT, 0.8F, 0.8F);
                }
                // Uses >= so that the ending still fires once even if tick 120 itself was missed;
                // removing the entry makes it run only once.
                if (elapsed >= 120L) {
                    showEndingTitle(player, Component.m_237113_("LOST HOPE").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), Component.m_237113_("ENDING I \u2014 REMEMBERED").m_130940_(ChatFormatting.AQUA));
                    LostHopeDimensions.returnToOverworldSky(player);
                    player.m_213846_(Component.m_237113_("For the first time, the silence feels empty\u2014not afraid.").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                    iterator.remove();
                }
                continue;
            }

            // Choice 2 timeline: at tick 20 the shake flag is cleared and the entities face
            // forward, a message follows at 48, and the ending fires from tick 120.
            if (elapsed == 20L) {
                if (chosen instanceof G3ryEntity c4rl) {
                    c4rl.getPersistentData().m_128379_("LostHopeEndingShake", false);
                    c4rl.m_146922_(180.0F);
                    c4rl.m_5616_(180.0F);
                }
                // Turns every entity of this type in the arena box to face forward, not only the
                // chosen one.
                for(G3ryEntity g3ry : level.m_45976_(G3ryEntity.class, new AABB(-8, 2, 14, 8, 10, 27))){
                    g3ry.m_146922_(180.0F);
                    g3ry.m_5616_(180.0F);
                }
            }
            if (elapsed == 48L) {
                player.m_213846_(Component.m_237113_("You gave it back.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }
            if (elapsed >= 120L) {
                showEndingTitle(player, Component.m_237113_("LOST HOPE").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), Component.m_237113_("ENDING II \u2014 RETURNED").m_130940_(ChatFormatting.DARK_GRAY));
                LostHopeDimensions.returnToOverworldSky(player);
                player.m_213846_(Component.m_237113_("The world does not end. It simply stops pretending.").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                iterator.remove();
            }
        }
    }

    /**
     * The animation packet is sent first, so the title uses fade-in 15, stay 90 and fade-out 30
     * ticks.
     */
    private static void showEndingTitle(ServerPlayer player, Component title, Component subtitle) {
        player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(15, 90, 30));
        player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(title));
        player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(subtitle));
    }

    /**
     * Presumably called periodically; each call reapplies the effects for every player in this
     * level, and sets the time and weather if any one of them has ending 2.
     */
    public static void applyEndingWorldEffects(ServerLevel level) {
        boolean c4rlOnline = false;

        for (ServerPlayer player : level.m_6907_()) {
            int ending = PlayerHorrorData.endingChoice(player);
            if (ending == 2) c4rlOnline = true;

            if (ending == 1) applyG3ryEnding(level, player);
            else if (ending == 2) applyC4rlEnding(level, player);
        }

        // One player with ending 2 is enough to change the time and weather of the whole level for
        // everyone in it.
        if (c4rlOnline) {
            level.m_8615_(18000L);
            level.m_8606_(0, 1200, true, false);
        }
    }

    private static void applyG3ryEnding(ServerLevel level, ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 700, 4, false, false, true));
        // The search box is grown by 32 blocks, but monsters are only removed when closer than 24
        // blocks (squared distance below 576); the three horror types are removed anywhere in the
        // box.
        var area = player.m_20191_().m_82400_(32.0);
        for (Monster monster : level.m_45976_(Monster.class, area)) {
            if (monster.m_20280_(player) < 24.0 * 24.0) monster.m_146870_();
        }
        for (G3ryEntity horror : level.m_45976_(G3ryEntity.class, area)) horror.m_146870_();
        for (C0rrupt3dCr344t10nEntity horror : level.m_45976_(C0rrupt3dCr344t10nEntity.class, area)) horror.m_146870_();
        for (StrangeVillagerEntity horror : level.m_45976_(StrangeVillagerEntity.class, area)) horror.m_146870_();

        // Adds a sheep with a 5% chance per call, and only while fewer than 10 animals are in the
        // box.
        if (level.f_46441_.m_188501_() < 0.05F && level.m_45976_(net.minecraft.world.entity.animal.Animal.class, area).size() < 10) {
            net.minecraft.world.entity.animal.Sheep sheep = net.minecraft.world.entity.EntityType.f_20520_.m_20615_(level);
            if (sheep != null) {
                // nextInt(17)-8 gives an offset of -8..8 on each axis; for example, 0 gives -8 and
                // 16 gives +8, and y is taken from the heightmap at that column.
                BlockPos p = player.m_20183_().m_7918_(level.f_46441_.m_188503_(17) - 8, 0, level.f_46441_.m_188503_(17) - 8);
                int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.m_123341_(), p.m_123343_());
                sheep.m_7678_(p.m_123341_() + 0.5, y, p.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
                level.m_7967_(sheep);
            }
        }
    }

    /**
     * Mirrors applyG3ryEnding: a 48-block box, animals removed within 32 blocks and villagers
     * within 40, compared as squared distances.
     */
    private static void applyC4rlEnding(ServerLevel level, ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 600, 0, false, false, true));
        var area = player.m_20191_().m_82400_(48.0);
        for (net.minecraft.world.entity.animal.Animal animal : level.m_45976_(net.minecraft.world.entity.animal.Animal.class, area)) {
            if (animal.m_20280_(player) < 32.0 * 32.0) animal.m_146870_();
        }
        for (net.minecraft.world.entity.npc.Villager villager : level.m_45976_(net.minecraft.world.entity.npc.Villager.class, area)) {
            if (villager.m_20280_(player) < 40.0 * 40.0) villager.m_146870_();
        }
        // Adds a zombie with a 12% chance per call, and only while fewer than 18 monsters are in
        // the box.
        if (level.f_46441_.m_188501_() < 0.12F && level.m_45976_(Monster.class, area).size() < 18) {
            net.minecraft.world.entity.monster.Zombie zombie = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(level);
            if (zombie != null) {
                // Places the zombie on a circle of radius 18 around the player; for example, an
                // angle of π/2 gives x unchanged and z plus 18.
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                double x = player.m_20185_() + Math.cos(angle) * 18.0;
                double z = player.m_20189_() + Math.sin(angle) * 18.0;
                int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
                zombie.m_7678_(x, y, z, 0.0F, 0.0F);
                zombie.m_6710_(player);
                level.m_7967_(zombie);
            }
        }
        // Every monster in the box is aimed at the player on each call, including the zombie
        // spawned just above.
        for (Monster monster : level.m_45976_(Monster.class, area)) monster.m_6710_(player);
    }
}
