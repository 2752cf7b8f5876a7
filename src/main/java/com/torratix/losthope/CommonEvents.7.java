package com.torratix.losthope;
import com.torratix.losthope.network.HorrorPacket;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class CommonEvents {
    private record MobStare(UUID playerId, long expiresAt) {}

    /**
     * Maps position to expiry time for blocks placed by spawnFloatingBedrock and
     * spawnFloatingBlock. A later placement at the same position replaces the earlier expiry.
     */
    private static final Map<BlockPos, Long> TEMP_BEDROCK = new HashMap<>();
    /**
     * Keyed by mob id, so each mob holds at most one stare: the player it faces and when that
     * stare ends.
     */
    private static final Map<UUID, MobStare> STARING_MOBS = new HashMap<>();

    /**
     * Samples 18 surface spots and keeps the best-scoring one. A spot counts only if it and the
     * block above it both pass the m_60795_ check. If every attempt fails, a spot 30 blocks along
     * the horizontal part of m_20154_ is returned without that check.
     */
    private static BlockPos findAtmosphericG3ryPosition(ServerLevel level, ServerPlayer player) {
        BlockPos best = null;
        int bestScore = Integer.MIN_VALUE;
        double baseYaw = Math.toRadians(player.m_146908_());

        for (int attempt = 0; attempt < 18; attempt++) {
            // The spread is (factor - 0.5) × 1.6π. A factor of 0 or 1 puts the spot 0.8π (144°) to
            // either side of the yaw, and 0.5 puts it on the yaw.
            double angle = baseYaw + (level.f_46441_.m_188500_() - 0.5D) * Math.PI * 1.6D;
            // A factor of 0 gives 24 blocks and 0.5 gives 31.
            double distance = 24.0D + level.f_46441_.m_188500_() * 14.0D;
            int x = (int) Math.floor(player.m_20185_() - Math.sin(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.cos(angle) * distance);
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, surfaceY, z);

            if (!level.m_8055_(candidate).m_60795_() || !level.m_8055_(candidate.m_7494_()).m_60795_()) {
                continue;
            }

            // Prefer spots above or below the player and with cover overhead.
            int score = level.f_46441_.m_188503_(4);
            if (surfaceY >= player.m_146904_() + 4) {
                score += 5;
            }
            if (surfaceY <= player.m_146904_() - 3) {
                score += 2;
            }

            // The box spans 5 × 4 × 5 = 100 positions, from the candidate's level up to three
            // above. Tagged blocks add 5 or 2 and other solid blocks above the candidate add 1, so
            // cover can outweigh the height bonuses.
            for (BlockPos nearby : BlockPos.m_121940_(candidate.m_7918_(-2, 0, -2), candidate.m_7918_(2, 3, 2))) {
                BlockState nearbyState = level.m_8055_(nearby);
                if (nearbyState.m_204336_(BlockTags.f_13106_)) {
                    score += 5;
                } else if (nearbyState.m_204336_(BlockTags.f_13035_)) {
                    score += 2;
                } else if (!nearbyState.m_60795_() && nearby.m_123342_() > candidate.m_123342_()) {
                    score += 1;
                }
            }

            // Strict > keeps the earliest attempt on a tie.
            if (score > bestScore) {
                bestScore = score;
                best = candidate.m_7949_();
            }
        }

        if (best != null) {
            return best;
        }

        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        int x = (int) Math.floor(player.m_20185_() + forward.f_82479_ * 30.0D);
        int z = (int) Math.floor(player.m_20189_() + forward.f_82481_ * 30.0D);
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static boolean isHoldingAccursedBook(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModBlocks.ACCURSED_BOOK.get())
                || player.m_21206_().m_150930_(ModBlocks.ACCURSED_BOOK.get())
                || player.m_21205_().m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get())
                || player.m_21206_().m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get());
    }

    private static void enforceGardenBookBan(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            boolean confiscated = moveForbiddenBookFromHands(player);
            if (confiscated) {
                player.m_5661_(Component.m_237113_("Stop.").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
            }
        }
    }

    private static boolean moveForbiddenBookFromHands(ServerPlayer player) {
        boolean moved = false;

        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            // Only the withered book is taken from the hands, although isHoldingAccursedBook also
            // counts the plain one.
            if (!held.m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get())) {
                continue;
            }

            int empty = -1;
            // Slots from 9 up are searched before 0..8. In the second pass the slot at index
            // f_35977_ is skipped, so the book never lands back in it.
            for (int i = 9; i < player.m_150109_().f_35974_.size(); i++) {
                if (player.m_150109_().f_35974_.get(i).m_41619_()) {
                    empty = i;
                    break;
                }
            }
            if (empty < 0) {
                for (int i = 0; i < 9; i++) {
                    if (i != player.m_150109_().f_35977_ && player.m_150109_().f_35974_.get(i).m_41619_()) {
                        empty = i;
                        break;
                    }
                }
            }

            // With a free slot the hand is emptied. With none, the main hand keeps the book and
            // only the selection changes.
            if (empty >= 0) {
                player.m_150109_().m_6836_(empty, held.m_41777_());
                player.m_21008_(hand, ItemStack.f_41583_);
            } else {
                // The % 9 wraps selection 8 back to 0, keeping it a hotbar index.
                if (hand == InteractionHand.MAIN_HAND) {
                    // No free slot: scroll the hotbar away from the book instead.
                    player.m_150109_().f_35977_ = (player.m_150109_().f_35977_ + 1) % 9;
                } else {
                    // The off hand is emptied first. If m_36054_ returns false, m_36176_ is the
                    // fallback, so the off hand always ends up empty.
                    player.m_21008_(hand, ItemStack.f_41583_);
                    if (!player.m_150109_().m_36054_(held.m_41777_())) {
                        player.m_36176_(held.m_41777_(), false);
                    }
                }
            }

            // This is set even when only the selection scrolled, so the "Stop." message and the
            // single m_6596_ call also follow a scroll.
            moved = true;
        }

        if (moved) {
            player.m_150109_().m_6596_();
        }
        return moved;
    }

    private static void tickAccursedBookAura(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            boolean holdingBook = isHoldingAccursedBook(player);
            List<Mob> mobs = level.m_6443_(Mob.class, player.m_20191_().m_82400_(18.0D), LivingEntity::m_6084_);

            for (Mob mob : mobs) {
                if (holdingBook) {
                    // The tag records whose book marked the mob. The release branch only clears
                    // mobs carrying this player's id, so a mob marked by another holder keeps its
                    // tag.
                    mob.getPersistentData().m_128362_("LostHopeBookAuraPlayer", player.m_20148_());
                    // Mobs that are neither Monster nor one of the listed golem or animal classes
                    // are only tagged.
                    if (mob instanceof Monster) {
                        mob.m_6710_(player);
                    } else if (mob instanceof Animal || mob instanceof IronGolem || mob instanceof AbstractGolem) {
                        mob.m_6710_(null);
                        Vec3 fromPlayer = mob.m_20182_().m_82546_(player.m_20182_());
                        // A mob standing on the player would give a zero vector to normalize, so a
                        // fixed +X direction is used instead.
                        if (fromPlayer.m_165925_() < 0.001D) {
                            fromPlayer = new Vec3(1.0D, 0.0D, 0.0D);
                        }
                        Vec3 escape = mob.m_20182_().m_82549_(fromPlayer.m_82541_().m_82490_(12.0D));
                        mob.m_21573_().m_26519_(escape.f_82479_, escape.f_82480_, escape.f_82481_, 1.45D);
                        mob.m_5997_(fromPlayer.m_82541_().f_82479_ * 0.08D, 0.02D, fromPlayer.m_82541_().f_82481_ * 0.08D);
                    }
                } else if (mob.getPersistentData().m_128403_("LostHopeBookAuraPlayer")
                        && mob.getPersistentData().m_128342_("LostHopeBookAuraPlayer").equals(player.m_20148_())) {
                    // Release drops the target only if it is this player, but always stops
                    // navigation.
                    mob.getPersistentData().m_128473_("LostHopeBookAuraPlayer");
                    if (mob.m_5448_() == player) {
                        mob.m_6710_(null);
                    }
                    mob.m_21573_().m_26573_();
                }
            }
        }
    }

    private static void triggerRenderHijack(ServerPlayer player) {
        player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0F, 0.82F);
        send(player, HorrorPacket.Type.START_CHROMATIC_ABERRATION);
        if (!PlayerHorrorData.renderWarningUsed(player)) {
            PlayerHorrorData.setRenderWarningUsed(player);
            send(player, HorrorPacket.Type.FREEZE_THEN_RENDER_DISTANCE_FIRST);
        } else {
            send(player, HorrorPacket.Type.FREEZE_THEN_RENDER_DISTANCE);
        }
    }

    private static void requestTimeSign(ServerPlayer player) {
        send(player, HorrorPacket.Type.REQUEST_LOCAL_TIME_SIGN);
    }

    public static void spawnPersonalizedGreetingSign(ServerPlayer player, String lineOne, String lineTwo) {
        // Acts only in the dimension Level.f_46428_. Null lines become empty text.
        if (player == null || player.m_284548_().m_46472_() != Level.f_46428_) {
            return;
        }
        placeMessageSign(
                player.m_284548_(),
                player,
                Component.m_237113_(lineOne == null ? "" : lineOne),
                Component.m_237113_(lineTwo == null ? "" : lineTwo),
                Component.m_237119_(),
                Component.m_237119_()
        );
    }

    public static void spawnQuoteSign(ServerLevel level, ServerPlayer player, String message) {
        // Null or blank messages place no sign. Any other message is shown in quotes on the first
        // line.
        if (message == null || message.isBlank()) {
            return;
        }
        placeMessageSign(
                level,
                player,
                Component.m_237113_("\"" + message + "\""),
                Component.m_237119_(),
                Component.m_237119_(),
                Component.m_237119_()
        );
    }

    private static void placeMessageSign(ServerLevel level, ServerPlayer player, Component l0, Component l1, Component l2, Component l3) {
        // Only the horizontal part of the facing is used. When it is near zero the sign goes
        // toward +Z instead of normalizing a zero vector.
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();

        int signX = (int) Math.floor(player.m_20185_() + forward.f_82479_ * 5.0D);
        int signZ = (int) Math.floor(player.m_20189_() + forward.f_82481_ * 5.0D);
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, signX, signZ);
        BlockPos pos = new BlockPos(signX, surfaceY, signZ);

        // Nothing is placed, and no sound plays, if the surface state fails m_247087_.
        if (!level.m_8055_(pos).m_247087_()) {
            return;
        }

        // Rotate the sign so it faces the player.
        int rotation = Mth.m_14107_((180.0F + player.m_146908_()) * 16.0F / 360.0F + 0.5D) & 15;
        // (180 + yaw) × 16 / 360 + 0.5 picks one of 16 steps, and & 15 wraps the result into
        // 0..15. Yaw 90 gives 12.5, so 12. Yaw 200 gives 17.39, so 17, which wraps to 1.
        BlockState state = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, rotation);
        level.m_46597_(pos, state);

        if (level.m_7702_(pos) instanceof SignBlockEntity signEntity) {
            SignText text = signEntity.m_277142_()
                    .m_276913_(0, l0)
                    .m_276913_(1, l1)
                    .m_276913_(2, l2)
                    .m_276913_(3, l3);
            signEntity.m_276956_(text, true);
            signEntity.m_6596_();
            level.m_7260_(pos, state, state, 3);
            // The sound plays only after the block entity has received the text.
            player.m_6330_(ModSounds.G3RY_JOIN.get(), SoundSource.AMBIENT, 4.0F, 1.0F);
        }
    }

    private static void spawnFloatingBedrock(ServerLevel level, ServerPlayer player) {
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        double distance = 8.0D + level.f_46441_.m_188503_(11);
        int bx = (int) Math.floor(player.m_20185_() + forward.f_82479_ * distance);
        int bz = (int) Math.floor(player.m_20189_() + forward.f_82481_ * distance);
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // The block goes 3 above the surface plus a random step. Only air is replaced, and only a
        // placed block is recorded.
        BlockPos pos = new BlockPos(bx, ground + 3 + level.f_46441_.m_188503_(5), bz);
        if (level.m_8055_(pos).m_60795_()) {
            level.m_46597_(pos, Blocks.f_50752_.m_49966_());
            // Expiry is 2400 past the current m_46467_ value.
            TEMP_BEDROCK.put(pos.m_7949_(), level.m_46467_() + 2400L);
        }
    }

    private static void spawnFloatingBlock(ServerLevel level, ServerPlayer player) {
        Block[] common = new Block[] {
                Blocks.f_50069_, Blocks.f_50652_, Blocks.f_50493_, Blocks.f_50440_,
                Blocks.f_49999_, Blocks.f_50050_, Blocks.f_49992_, Blocks.f_49994_,
                Blocks.f_49997_, Blocks.f_50079_
        };
        int roll = level.f_46441_.m_188503_(10);
        // Rolls 0, 1 and 2 pick the three special blocks, and any other roll draws from common. If
        // each roll is equally likely, that is 3 in 10.
        Block block = roll == 0 ? Blocks.f_50752_ : roll == 1 ? Blocks.f_50134_ : roll == 2 ? Blocks.f_50058_ : common[level.f_46441_.m_188503_(common.length)];

        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 10.0D + level.f_46441_.m_188500_() * 28.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, ground + 5 + level.f_46441_.m_188503_(14), z);
        if (level.m_8055_(pos).m_60795_()) {
            level.m_46597_(pos, block.m_49966_());
            // Any block placed here is tracked in TEMP_BEDROCK too, with the longer expiry of
            // 3600.
            TEMP_BEDROCK.put(pos.m_7949_(), level.m_46467_() + 3600L);
        }
    }

    private static void spawnFloatingTreeAtDistance(ServerLevel level, ServerPlayer player, double distance) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        placeFloatingTree(level, x, z);
    }

    private static void placeFloatingTree(ServerLevel level, int x, int z) {
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos base = new BlockPos(x, ground + 9 + level.f_46441_.m_188503_(8), z);

        // Logs go in before leaves. Leaves only fill air, so the trunk at base+3 and base+4 inside
        // the leaf box is never overwritten.
        for (int i = 0; i < 5; i++) {
            BlockPos log = base.m_6630_(i);
            if (level.m_8055_(log).m_60795_()) {
                level.m_46597_(log, Blocks.f_49999_.m_49966_());
            }
        }

        BlockPos leaves = base.m_6630_(4);
        for (BlockPos pos : BlockPos.m_121940_(leaves.m_7918_(-2, -1, -2), leaves.m_7918_(2, 2, 2))) {
            // Manhattan distance ≤ 4 trims the 5 × 4 × 5 box. The (±2, ±2) corners survive only at
            // the centre's own height (2 + 2 + 0 = 4).
            int distance = Math.abs(pos.m_123341_() - leaves.m_123341_()) + Math.abs(pos.m_123342_() - leaves.m_123342_()) + Math.abs(pos.m_123343_() - leaves.m_123343_());
            if (distance <= 4 && level.m_8055_(pos).m_60795_()) {
                level.m_46597_(pos.m_7949_(), Blocks.f_50050_.m_49966_());
            }
        }
    }

    private static void spawnFloatingTree(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 22.0D + level.f_46441_.m_188500_() * 34.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        placeFloatingTree(level, x, z);
    }

    private static void spawnUpsideDownTree(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 28.0D + level.f_46441_.m_188500_() * 42.0D;
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
        int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Leaves cover ground+1..ground+4 and are placed first. Logs then run from ground+3 to
        // ground+8, so the trunk rises out of the cluster.
        BlockPos leaves = new BlockPos(x, ground + 2, z);
        for (BlockPos pos : BlockPos.m_121940_(leaves.m_7918_(-2, -1, -2), leaves.m_7918_(2, 2, 2))) {
            int distance2 = Math.abs(pos.m_123341_() - leaves.m_123341_()) + Math.abs(pos.m_123342_() - leaves.m_123342_()) + Math.abs(pos.m_123343_() - leaves.m_123343_());
            if (distance2 <= 4 && level.m_8055_(pos).m_247087_()) {
                level.m_46597_(pos.m_7949_(), Blocks.f_50050_.m_49966_());
            }
        }
        for (int i = 3; i <= 8; i++) {
            BlockPos log = new BlockPos(x, ground + i, z);
            if (level.m_8055_(log).m_247087_()) {
                level.m_46597_(log, Blocks.f_49999_.m_49966_());
            }
        }
    }

    /**
     * IronGolem is excluded although AbstractGolem is allowed, because
     * refreshPassiveProtectionStare handles iron golems separately.
     */
    private static boolean isPassiveForProtectionStare(Mob mob) {
        return mob.m_6084_()
                && !(mob instanceof G3ryEntity)
                && !(mob instanceof IronGolem)
                && (mob instanceof Animal
                || mob instanceof AbstractVillager
                || mob instanceof AbstractGolem
                || mob instanceof WaterAnimal
                || mob instanceof AmbientCreature);
    }

    private static void attachStare(Mob mob, ServerPlayer player, long expiresAt) {
        STARING_MOBS.put(mob.m_20148_(), new MobStare(player.m_20148_(), expiresAt));
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
    }

    private static void refreshPassiveProtectionStare(ServerLevel level, ServerPlayer player, long expiresAt) {
        List<Mob> nearbyPassive = level.m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(24.0D),
                CommonEvents::isPassiveForProtectionStare
        );
        // Only the single nearest passive mob is given a stare.
        nearbyPassive.stream()
                .min(Comparator.comparingDouble(mob -> mob.m_20280_(player)))
                .ifPresent(mob -> attachStare(mob, player, expiresAt));

        // The first iron golem in the query result is used, not the nearest.
        level.m_6443_(IronGolem.class, player.m_20191_().m_82400_(24.0D), Entity::m_6084_)
                .stream()
                .findFirst()
                .ifPresent(golem -> startIronGolemFrenzy(golem, expiresAt));
    }

    /**
     * Unlike the protection stare, every live mob in range except G3ryEntity stares, monsters
     * included. Returns false when nothing is in range.
     */
    private static boolean makeNearbyMobsStare(ServerLevel level, ServerPlayer player) {
        List<Mob> nearbyMobs = level.m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(24.0D),
                mob -> mob.m_6084_() && !(mob instanceof G3ryEntity)
        );
        if (nearbyMobs.isEmpty()) {
            return false;
        }

        // Expiry is 1200 past the current m_46467_ value.
        long expiresAt = level.m_46467_() + 1200L;
        for (Mob mob : nearbyMobs) {
            attachStare(mob, player, expiresAt);
        }
        return true;
    }

}
