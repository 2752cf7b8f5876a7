/*
 * Drives timed scare events for each player in one dimension. tick books a per-player slot, and
 * when it comes due rolls against a chance that grows with the day count, then runs one of ten
 * event kinds that differs from the player's previous one. Events that are undone later push Drift
 * or Rummage records onto shared static lists, which tickTasks settles for the matching level at
 * the start of each tick call. Other events schedule TickTasks on the server. Chest and door
 * positions reported through rememberChest and rememberDoor steer several events toward places the
 * player has used.
 */
package com.torratix.losthope;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.PacketDistributor;

public final class PsychologicalHorrorDirector {
    /**
     * Game time of each player's next roll; an absent entry (read as 0) means no slot has been
     * booked yet.
     */
    private static final Map<UUID, Long> NEXT_EVENT = new HashMap<>();
    /**
     * Kind of the last event run for each player, so the same kind is not drawn twice in a row.
     */
    private static final Map<UUID, Integer> LAST_KIND = new HashMap<>();
    /**
     * Pending block restores shared across all levels and players; each record carries its level,
     * so tickTasks only settles it in that level.
     */
    private static final List<Drift> DRIFTS = new ArrayList<>();
    private static final List<Rummage> RUMMAGES = new ArrayList<>();
    private static final Map<UUID, BlockPos> LAST_CHEST = new HashMap<>();
    private static final Map<UUID, BlockPos> LAST_DOOR = new HashMap<>();

    /**
     * A later call for the same player replaces the earlier position.
     */
    public static void rememberChest(ServerPlayer player, BlockPos pos) { LAST_CHEST.put(player.m_20148_(), pos.m_7949_()); }
    public static void rememberDoor(ServerPlayer player, BlockPos pos) { LAST_DOOR.put(player.m_20148_(), pos.m_7949_()); }

    /**
     * Pending tasks are settled first, so they still finish on ticks where the checks below return
     * early.
     */
    public static void tick(ServerLevel level, ServerPlayer player, long day) {
        long now = level.m_46467_();
        tickTasks(level, now);
        // Ending choice 1 clears the player's slot and last kind, so if that choice changes later
        // the player starts again with a fresh first delay.
        if (PlayerHorrorData.endingChoice(player) == 1) {
            NEXT_EVENT.remove(player.m_20148_());
            LAST_KIND.remove(player.m_20148_());
            return;
        }
        // Events run only in one dimension and only for players who pass the three state checks.
        if (level.m_46472_() != Level.f_46428_ || player.m_7500_() || player.m_5833_() || !player.m_6084_()) return;
        long next = NEXT_EVENT.getOrDefault(player.m_20148_(), 0L);
        if (next == 0L) {
            // The first call only books a slot 1200 to 3600 ticks ahead; no event runs on it.
            NEXT_EVENT.put(player.m_20148_(), now + 1200L + level.f_46441_.m_188503_(2401));
            return;
        }
        // A slot more than the longest delay (4800) ahead was booked in a world with a later game
        // time, closed earlier in this process, so it is not waited out.
        if (now < next && next - now <= 4800L) return;
        // Events become more likely and more frequent as the days pass
        double aggression = Math.min(0.82D, 0.34D + day * 0.075D);
        // The base delay drops by 120 ticks a day from 2400 and bottoms out at 700 from day 15
        // (2400 - 1800 = 600, raised to 700); 0 to 2400 ticks are added on top, so a delay is
        // never more than 4800.
        long nextDelay = Math.max(700L, 2400L - day * 120L) + level.f_46441_.m_188503_(2401);
        NEXT_EVENT.put(player.m_20148_(), now + nextDelay);
        // An event runs when a draw in [0,1) is at most aggression: 0.34 on day 0, 0.79 on day 6,
        // and capped at 0.82 from day 7. The slot is rebooked before this roll, so a failed roll
        // still waits a full delay.
        if (level.f_46441_.m_188500_() > aggression) return;
        int previous = LAST_KIND.getOrDefault(player.m_20148_(), -1);
        int kind;
        // Redraws until the kind differs from the previous one; with no previous kind (-1), the
        // first draw stands.
        do {
            kind = level.f_46441_.m_188503_(10);
        } while (kind == previous);
        LAST_KIND.put(player.m_20148_(), kind);
        run(level, player, day, kind);
    }

    private static void run(ServerLevel level, ServerPlayer player, long day, int kind) {
        switch (kind) {
            case 0 -> delayedConsequence(level, player);
            case 1 -> memoryDrift(level, player);
            case 2 -> safePlaceAnomaly(level, player);
            case 3 -> emotionalG3ry(level, player);
            case 4 -> c4rlCertaintyBreak(level, player);
            case 5 -> habitEcho(level, player);
            case 6 -> ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.START_SILENCE));
            case 7 -> contradictoryMessage(level, player);
            case 8 -> rememberedItem(level, player);
            case 9 -> chestRummage(level, player, day);
            default -> {}
        }
    }

    private static void delayedConsequence(ServerLevel level, ServerPlayer player) {
        long delay = 400L + level.f_46441_.m_188503_(3201);
        // Without a loaded remembered door only a hint message is shown; otherwise the door is
        // toggled 400 to 3600 server ticks later.
        BlockPos door = LAST_DOOR.get(player.m_20148_());
        if (door == null || !level.m_46749_(door)) { player.m_5661_(Component.m_237113_("Something will be different when you return.").m_130940_(ChatFormatting.DARK_GRAY), true); return; }
        level.m_7654_().m_6937_(new TickTask((int) (level.m_7654_().m_129921_() + delay), () -> {
            // The task does nothing if the player has died or moved to another level by then, and
            // the block is re-read so a door removed in the meantime is left alone.
            if (!player.m_6084_() || player.m_284548_() != level) return;
            BlockState state = level.m_8055_(door);
            if (state.m_60734_() instanceof DoorBlock doorBlock) {
                // Passes the opposite of the property's current value, flipping the door between
                // its two states.
                doorBlock.m_153165_(player, level, state, door, !state.m_61143_(DoorBlock.f_52727_));
                level.m_5594_(null, door, SoundEvents.f_12627_, SoundSource.BLOCKS, 0.55F, 0.72F);
            }
        }));
    }

    private static void memoryDrift(ServerLevel level, ServerPlayer player) {
        // Scans offsets -8..8 horizontally and -3..4 vertically around the player; at most one
        // block changes per call, because the first accepted match returns.
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-8, -3, -8), player.m_20183_().m_7918_(8, 4, 8))) {
            BlockState state = level.m_8055_(pos);
            BlockState replacement = null;
            if (state.m_60713_(Blocks.f_50112_)) replacement = Blocks.f_50070_.m_49966_();
            else if (state.m_60713_(Blocks.f_50111_)) replacement = Blocks.f_50112_.m_49966_();
            else if (state.m_60713_(Blocks.f_50705_) && level.m_8055_(pos.m_7494_()).m_60795_()) replacement = Blocks.f_50741_.m_49966_();
            // Each candidate has a 1-in-12 chance; if none passes, nothing changes.
            if (replacement == null || level.f_46441_.m_188503_(12) != 0) continue;
            // A block still waiting for its undo is skipped, so the original it holds is never
            // replaced by the drifted block.
            if (DRIFTS.stream().anyMatch(d -> d.level() == level && d.pos().equals(pos))) continue;
            // The original block is put back later by tickTasks
            DRIFTS.add(new Drift(level, pos.m_7949_(), state, level.m_46467_() + 400L + level.f_46441_.m_188503_(3201)));
            level.m_7731_(pos, replacement, 3); return;
        }
    }

    private static void safePlaceAnomaly(ServerLevel level, ServerPlayer player) {
        // Animates the lid of the remembered or a nearby chest, then closes it 30 server ticks
        // later; with no chest found, a sound plays to the player only.
        BlockPos chest = findChest(level, player);
        if (chest != null) {
            // Block event 1 sets the number of viewers, which opens or closes the chest lid
            level.m_7696_(chest, level.m_8055_(chest).m_60734_(), 1, 1);
            level.m_5594_(null, chest, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.75F, 0.78F);
            level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 30, () -> level.m_7696_(chest, level.m_8055_(chest).m_60734_(), 1, 0)));
        } else player.m_6330_(SoundEvents.f_11907_, SoundSource.BLOCKS, 0.5F, 0.55F);
    }

    private static void emotionalG3ry(ServerLevel level, ServerPlayer player) {
        G3ryEntity g3ry = ModEntities.G3RY.get().m_20615_(level);
        if (g3ry == null) return;
        // Needs a spot 7 to 12 blocks from the player; if findOpen finds none, the created entity
        // is never added to the world.
        BlockPos pos = findOpen(level, player, 7, 12); if (pos == null) return;
        g3ry.setVariant(1 + level.f_46441_.m_188503_(3));
        // Placed at the block centre, with yaw set to the player's yaw plus 180 and pitch set to
        // -25.
        g3ry.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, player.m_146908_() + 180.0F, -25F);
        g3ry.m_21557_(true); g3ry.m_20331_(true);
        level.m_7967_(g3ry);
        // The entity is discarded 100 server ticks after it spawns.
        level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_() + 100, g3ry::m_146870_));
    }

    private static void c4rlCertaintyBreak(ServerLevel level, ServerPlayer player) {
        // Half the time this jumps to tick 13000 of the current 24000-tick day, so day time 50000
        // becomes 48000 + 13000 = 61000; otherwise a chat line is sent.
        if (level.f_46441_.m_188499_()) level.m_8615_((level.m_46468_() / 24000L) * 24000L + 13000L);
        else player.m_213846_(Component.m_237113_("<C4rl> You remember this room incorrectly.").m_130940_(ChatFormatting.WHITE));
    }

    private static void habitEcho(ServerLevel level, ServerPlayer player) {
        // Prefers the remembered door and falls back to the remembered chest; without a loaded
        // position, the sound plays four blocks along the reverse of the horizontal direction
        // taken from the player's yaw.
        BlockPos pos = LAST_DOOR.getOrDefault(player.m_20148_(), LAST_CHEST.get(player.m_20148_()));
        if (pos != null && level.m_46749_(pos)) level.m_5594_(null, pos, SoundEvents.f_12626_, SoundSource.BLOCKS, 0.65F, 0.62F);
        else level.m_5594_(null, player.m_20183_().m_5484_(Direction.m_122364_(player.m_146908_()).m_122424_(), 4), SoundEvents.f_12638_, SoundSource.PLAYERS, 0.65F, 0.72F);
    }

    private static void contradictoryMessage(ServerLevel level, ServerPlayer player) {
        String[] lines = {"G3ry opened the door.", "There was never a door.", "C4rl was already inside.", "You have visited this room before.", "This is the first time you have been here.", "The Garden remembers you leaving.", "The Garden says you never arrived."};
        // Picks one of the seven lines uniformly.
        player.m_213846_(Component.m_237113_("<> " + lines[level.f_46441_.m_188503_(lines.length)]).m_130940_(ChatFormatting.WHITE));
    }

    private static void rememberedItem(ServerLevel level, ServerPlayer player) {
        // Needs a chest block entity and a non-empty main-hand stack.
        BlockPos chestPos = findChest(level, player); if (chestPos == null || !(level.m_7702_(chestPos) instanceof ChestBlockEntity chest)) return;
        ItemStack held = player.m_21205_(); if (held.m_41619_()) return;
        // Puts a renamed one-item copy of the held stack into the first empty slot; the held stack
        // keeps its count, and a full chest gets nothing.
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_41619_()) {
            ItemStack memory = held.m_41777_(); memory.m_41764_(1); memory.m_41714_(Component.m_237113_("You were holding this."));
            chest.m_6836_(i, memory); chest.m_6596_(); return;
        }
    }

    private static void chestRummage(ServerLevel level, ServerPlayer player, long day) {
        BlockPos chestPos = findChest(level, player); if (chestPos == null || !(level.m_7702_(chestPos) instanceof ChestBlockEntity chest)) return;
        BlockPos stand = findAdjacentStand(level, chestPos); if (stand == null) return;
        // The C4rl variant (0) is only possible from day 2, with a 38% chance.
        boolean c4rl = day >= 2L && level.f_46441_.m_188501_() < 0.38F;
        G3ryEntity entity = ModEntities.G3RY.get().m_20615_(level); if (entity == null) return;
        entity.setVariant(c4rl ? 0 : 1 + level.f_46441_.m_188503_(3));
        entity.m_6593_(c4rl ? Component.m_237113_("C4rl") : Component.m_237113_("G3ry"));
        entity.m_20340_(false); entity.m_20331_(true); entity.m_21557_(true); entity.m_20225_(true);
        // Face the chest
        entity.m_7678_(stand.m_123341_() + .5, stand.m_123342_(), stand.m_123343_() + .5, (float) (Math.atan2(chestPos.m_123343_() - stand.m_123343_(), chestPos.m_123341_() - stand.m_123341_()) * 180D / Math.PI) - 90F, 35F);
        // Opens the lid now; tickTasks closes it and discards the entity when the Rummage record
        // comes due.
        level.m_7967_(entity); level.m_7696_(chestPos, level.m_8055_(chestPos).m_60734_(), 1, 1);
        disorder(chest, c4rl, level.f_46441_);
        // The rummage finishes 100 to 180 ticks of game time later.
        RUMMAGES.add(new Rummage(level, entity.m_20148_(), chestPos, level.m_46467_() + 100L + level.f_46441_.m_188503_(81)));
    }

    private static void disorder(ChestBlockEntity chest, boolean c4rl, RandomSource random) {
        // Copies every non-empty stack, empties each slot, shuffles the copies and writes them
        // back from slot 0, so items end up packed into the first slots in random order; iron
        // totals the counts of one item type across all stacks.
        List<ItemStack> contents = new ArrayList<>(); int iron = 0;
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack stack = chest.m_8020_(i);
            if (!stack.m_41619_()) { contents.add(stack.m_41777_()); if (stack.m_150930_(Items.f_42416_)) iron += stack.m_41613_(); }
            chest.m_6836_(i, ItemStack.f_41583_);
        }
        // Fisher-Yates shuffle
        for (int i = contents.size() - 1; i > 0; i--) { int j = random.m_188503_(i + 1); ItemStack tmp = contents.get(i); contents.set(i, contents.get(j)); contents.set(j, tmp); }
        // With C4rl, a total of at least 5 and a 35% roll, one item is taken from the first
        // matching stack in shuffled order (stacks of 3 and 2 qualify); a stack emptied this way
        // is dropped from the list.
        if (c4rl && iron >= 5 && random.m_188501_() < 0.35F) {
            for (ItemStack stack : contents) if (stack.m_150930_(Items.f_42416_) && !stack.m_41619_()) { stack.m_41774_(1); break; }
            contents.removeIf(ItemStack::m_41619_);
        }
        // The contents came from these same slots, so their count never exceeds the chest size.
        for (int i = 0; i < contents.size() && i < chest.m_6643_(); i++) chest.m_6836_(i, contents.get(i));
        chest.m_6596_();
    }

    /**
     * Called from tick on each player tick, so a level's due records are settled by whichever
     * player ticks there first; records for other levels are left untouched.
     */
    private static void tickTasks(ServerLevel level, long now) {
        Iterator<Drift> driftIt = DRIFTS.iterator();
        while (driftIt.hasNext()) { Drift drift = driftIt.next(); if (drift.level() == level && now >= drift.restoreAt()) { level.m_7731_(drift.pos(), drift.original(), 3); driftIt.remove(); } }
        Iterator<Rummage> rummageIt = RUMMAGES.iterator();
        // An entity that can no longer be found is skipped, but the lid is still closed and the
        // record removed.
        while (rummageIt.hasNext()) { Rummage rummage = rummageIt.next(); if (rummage.level() == level && now >= rummage.finishAt()) { Entity entity = level.m_8791_(rummage.entityId()); if (entity != null) entity.m_146870_(); level.m_7696_(rummage.chest(), level.m_8055_(rummage.chest()).m_60734_(), 1, 0); level.m_5594_(null, rummage.chest(), SoundEvents.f_11747_, SoundSource.BLOCKS, 0.8F, 0.7F); rummageIt.remove(); } }
    }

    private static BlockPos findChest(ServerLevel level, ServerPlayer player) {
        // The remembered chest wins if it is loaded and still a chest; otherwise the first chest
        // in a box of -10..10 horizontally and -4..5 vertically around the player is returned, or
        // null.
        BlockPos remembered = LAST_CHEST.get(player.m_20148_());
        if (remembered != null && level.m_46749_(remembered) && level.m_7702_(remembered) instanceof ChestBlockEntity) return remembered;
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-10, -4, -10), player.m_20183_().m_7918_(10, 5, 10))) if (level.m_7702_(pos) instanceof ChestBlockEntity) return pos.m_7949_();
        return null;
    }

    private static BlockPos findAdjacentStand(ServerLevel level, BlockPos chest) {
        // Checks the four horizontal neighbours in Direction's order and returns the first one
        // with two empty blocks stacked and a block below that passes the state test.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos pos = chest.m_121945_(direction);
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_() && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) return pos;
        }
        return null;
    }

    private static BlockPos findOpen(ServerLevel level, ServerPlayer player, int min, int max) {
        // Makes up to 18 random tries, each with a random angle and a whole distance from min to
        // max (min 7 and max 12 give a draw below 6 plus 7), placed on the heightmap surface;
        // returns null when no try passes the three checks.
        for (int i = 0; i < 18; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2D;
            int distance = min + level.f_46441_.m_188503_(max - min + 1);
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos p = new BlockPos(x, y, z);
            if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_() && level.m_6425_(p).m_76178_()) return p;
        }
        return null;
    }

    /**
     * The level is compared by identity in tickTasks and memoryDrift.
     */
    private record Drift(ServerLevel level, BlockPos pos, BlockState original, long restoreAt) {}
    private record Rummage(ServerLevel level, UUID entityId, BlockPos chest, long finishAt) {}
    private PsychologicalHorrorDirector() {}
}
