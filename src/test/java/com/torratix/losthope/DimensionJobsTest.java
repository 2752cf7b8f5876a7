/*
 * Walks the mod's dimensions end to end on the shared server. Before each test a new player named
 * WalkerN logs in. The test moves them by teleports or by stepping into White Void blocks, runs
 * server ticks and captures what they print. Then it checks the dimension key, PlayerHorrorData
 * state and placed blocks. After each test the ending choice is cleared and the player is removed
 * from the level and the player list. The White Haven test also restores the overworld's day time
 * and weather, which the other tests share.
 */
package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The eight dimensions and the way through them, each job through the mod's own ticks,
// events and White Void block, then the rules they rest on (routing order, ritual stages, Creation
// unlock, seal mask, ending choice). Each test walks its own fresh player, logged out afterwards.
class DimensionJobsTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    /**
     * Shared by all tests in the class, so each login gets a new name.
     */
    private static int walkers;
    private ServerPlayer p;

    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    @BeforeEach
    void walker() {
        // The pre-increment makes the first name Walker1.
        p = LoadedGame.server.login("Walker" + ++walkers);
    }

    @AfterEach
    void logout() {
        // The choice is cleared before the player leaves, since the White Haven test leaves one
        // set.
        PlayerHorrorData.setEndingChoice(p, 0);
        p.m_9236_().removeEntity(p);
        LoadedGame.server.m_6846_().remove(p);
    }

    private static ServerLevel level(ResourceKey<Level> key) { return LoadedGame.server.m_129880_(key); }

    private static String tick(int n) {
        // Runs n full server ticks and returns what they printed.
        return LoadedGame.printed(() -> { for (int i = 0; i < n; i++) LoadedGame.server.tickServer(); });
    }

    private static boolean is(ServerLevel level, BlockPos pos, net.minecraft.world.level.block.Block block) {
        return level.m_8055_(pos).m_60713_(block);
    }

    // Stands the player in a White Void block at pos of his level; the next tick steps him in.
    private String stepInto(BlockPos pos) {
        tick(301); // the portal cooldown of the last step runs out
        p.m_284548_().m_46597_(pos, ModBlocks.WHITE_VOID.get().m_49966_());
        // The player lands centred on the block at its own height, inside the White Void.
        p.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        return tick(1);
    }

    private boolean rightClick(BlockPos pos) {
        // Forge's post returns true when a handler cancelled the event. True here means the mod
        // took the click.
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, HAND, pos));
    }

    private int slotOf(net.minecraft.world.item.Item item) {
        // Returns the first inventory slot holding the item, or -1 if none does.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(item)) return i;
        return -1;
    }

    @Test
    void whiteVoidVisitsEachDimensionOnceThenLostHopeAndEachWayLeadsBack() {
        Set<ResourceKey<Level>> seen = new HashSet<>();
        // Four steps from the overworld, each from the same block, must reach Garden, Corrupted
        // Garden, Creation and Void once each. Each records that block as the return position.
        for (int i = 0; i < 4; i++) {
            p.m_8999_(level(Level.f_46428_), 0.5, 64, 0.5, 0, 0);
            String out = stepInto(new BlockPos(9, 64, 9));
            assertTrue(out.contains("+slow_falling"), out);
            seen.add(p.m_284548_().m_46472_());
            assertEquals(new BlockPos(9, 64, 9), PlayerHorrorData.getReturnPosition(p));
        }
        assertEquals(Set.of(LostHopeDimensions.GARDEN, LostHopeDimensions.CORRUPTED_GARDEN, LostHopeDimensions.CREATION, LostHopeDimensions.VOID), seen);
        p.m_8999_(level(Level.f_46428_), 0.5, 64, 0.5, 0, 0);
        // The fifth step, after all four, leads to Lost Hope and marks the grave as visited.
        stepInto(new BlockPos(9, 64, 9));
        assertEquals(LostHopeDimensions.LOST_HOPE, p.m_284548_().m_46472_());
        assertTrue(PlayerHorrorData.dimensionVisited(p, "grave"));
        // Lost Hope before the ritual and Creation before the house keep the player with a hint.
        assertTrue(stepInto(new BlockPos(3, 7, 3)).contains("[actionbar] Find the accursed book"));
        assertEquals(LostHopeDimensions.LOST_HOPE, p.m_284548_().m_46472_());
        LostHopeDimensions.sendToCreation(p);
        assertTrue(stepInto(new BlockPos(3, 4, 3)).contains("The exit will not open yet."));
        assertEquals(LostHopeDimensions.CREATION, p.m_284548_().m_46472_());
        // The exits of Void and of the House between Doors both lead back to the overworld.
        for (ResourceKey<Level> way : List.of(LostHopeDimensions.VOID, LostHopeDimensions.HOUSE_BETWEEN_DOORS)) {
            p.m_8999_(level(way), 0.5, 10, 0.5, 0, 0);
            stepInto(new BlockPos(0, 10, 0));
            assertEquals(Level.f_46428_, p.m_284548_().m_46472_(), way.toString());
        }
    }

    @Test
    void lostHopeWellGravesAndTheRitualStagesToTheOpenExit() {
        LostHopeDimensions.sendToLostHope(p);
        ServerLevel lost = p.m_284548_();
        BlockPos exit = GraveyardGenerationData.get(lost).getWellPosition();
        // The exit is two stacked White Void blocks.
        assertTrue(is(lost, exit, ModBlocks.WHITE_VOID.get()) && is(lost, exit.m_7494_(), ModBlocks.WHITE_VOID.get()));
        BlockPos barrier = null;
        // Takes whichever neighbour of the exit, in any direction, is the barrier block.
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) if (is(lost, exit.m_121945_(d), Blocks.f_50375_)) barrier = exit.m_121945_(d);
        assertNotNull(barrier);
        tick(20);
        // Generation spreads over ticks, so chunk 1,1 is checked only after 20 of them.
        assertTrue(GraveyardGenerationData.get(lost).isGenerated(new net.minecraft.world.level.ChunkPos(1, 1)), "the chunks around are generated a few per tick");
        // Stage 0 -> 1: reaching the barrier makes the chest with the book.
        p.m_6021_(barrier.m_123341_() * 2 - exit.m_123341_() + 0.5, 7, barrier.m_123343_() * 2 - exit.m_123343_() + 0.5);
        assertTrue(tick(1).contains("Find the accursed book"));
        assertEquals(1, PlayerHorrorData.graveRitualStage(p));
        ChestBlockEntity chest = (ChestBlockEntity) lost.m_7702_(PlayerHorrorData.graveRitualChest(p));
        // The book sits in the chest's slot 13.
        assertTrue(chest.m_8020_(13).m_150930_(ModBlocks.ACCURSED_BOOK.get()));
        // Stage 1 -> 2: taking the book marks a grave.
        p.m_21008_(HAND, chest.m_8020_(13).m_41777_());
        // The chest slot is emptied after the copy, so the book is taken rather than duplicated.
        chest.m_6836_(13, ItemStack.f_41583_);
        assertTrue(tick(1).contains("Find the marked grave"));
        BlockPos grave = PlayerHorrorData.graveRitualGrave(p);
        assertEquals(2, PlayerHorrorData.graveRitualStage(p));
        tick(1);
        // The block four above the grave is set one tick after the grave is chosen.
        assertTrue(is(lost, grave.m_6630_(4), Blocks.f_152480_));
        // A click elsewhere is not the ritual; the book on the grave starts it (packet, thunder).
        assertFalse(rightClick(grave.m_7918_(3, 0, 0)));
        String out = LoadedGame.printed(() -> assertTrue(rightClick(grave)));
        assertTrue(out.contains("grave_ritual_thunder"), out);
        assertEquals(3, PlayerHorrorData.graveRitualStage(p));
        // The ritual holds stage 3 for 139 ticks, and the 140th moves it to 4.
        tick(139);
        assertEquals(3, PlayerHorrorData.graveRitualStage(p));
        assertTrue(tick(1).contains("You may exit now"));
        assertEquals(4, PlayerHorrorData.graveRitualStage(p));
        assertTrue(p.m_21120_(HAND).m_150930_(ModBlocks.WITHERED_ACCURSED_BOOK.get()));
        // The barrier next to the exit is now air.
        assertTrue(lost.m_8055_(barrier).m_60795_());
        // The exit leads back and gives the lore book.
        p.m_21008_(HAND, ItemStack.f_41583_);
        stepInto(exit);
        assertEquals(Level.f_46428_, p.m_284548_().m_46472_());
        assertTrue(PlayerHorrorData.c4rlLoreRead(p, "collector"));
    }

    @Test
    void lostHopeSendsThePlayerBackAfter9600Ticks() {
        LostHopeDimensions.sendToLostHope(p);
        // After 9590 ticks the player is still in Lost Hope. Twelve more reach 9602, past the 9600
        // limit.
        tick(9590);
        assertEquals(LostHopeDimensions.LOST_HOPE, p.m_284548_().m_46472_());
        tick(12);
        assertEquals(Level.f_46428_, p.m_284548_().m_46472_());
    }

    @Test
    void gardenFlowersPathsHousesBookBanGuideAndReturn() {
        // The withered book is held on arrival, where the ban takes it away.
        p.m_21008_(HAND, new ItemStack(ModBlocks.WITHERED_ACCURSED_BOOK.get()));
        LostHopeDimensions.sendToGarden(p);
        ServerLevel garden = p.m_284548_();
        String out = tick(100);
        assertTrue(is(garden, new BlockPos(0, 2, 5), Blocks.f_50652_) && is(garden, new BlockPos(5, 2, 0), Blocks.f_50652_), "paths");
        int flowers = 0;
        // Counts non-air blocks at y = 3 over a 15 × 15 patch.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(1, 3, 1), new BlockPos(15, 3, 15))) if (!garden.m_8055_(pos).m_60795_()) flowers++;
        assertTrue(flowers > 10, "flowers: " + flowers);
        assertTrue(GardenGenerationData.get(garden).structuresPlaced());
        assertTrue(out.contains("lost_hope:corruptedgardenhouse at 64 3 0"), out); // placed again while its origin is air
        assertTrue(out.contains("[actionbar] Stop.") && p.m_21120_(HAND).m_41619_(), "the book ban");
        // A memory G3ry for this player must stand within 140 blocks.
        assertFalse(garden.m_6443_(G3ryEntity.class, p.m_20191_().m_82400_(140), g -> g.isGardenMemoryFor(p)).isEmpty());
        // 100 + 5905 = 6005 ticks in all, by which time the player is back in the overworld.
        tick(5905);
        assertEquals(Level.f_46428_, p.m_284548_().m_46472_());
    }

    @Test
    void corruptedGardenRosesBaseLoreBookOnceAndTheHunter() {
        LostHopeDimensions.sendToCorruptedGarden(p);
        ServerLevel corrupted = p.m_284548_();
        int books = slotOf(net.minecraft.world.item.Items.f_42615_);
        // The lore book is in the inventory on arrival.
        assertTrue(books >= 0);
        String out = tick(40);
        assertTrue(is(corrupted, new BlockPos(0, 2, 7), Blocks.f_50079_), "paths");
        assertTrue(GardenGenerationData.get(corrupted).structuresPlaced(), "the base");
        int roses = 0;
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(1, 3, 1), new BlockPos(15, 3, 15))) if (is(corrupted, pos, Blocks.f_50070_)) roses++;
        assertTrue(roses > 5, "roses: " + roses);
        p.m_150109_().m_6836_(books, ItemStack.f_41583_);
        // A second arrival after the book was removed does not give it again.
        LostHopeDimensions.sendToCorruptedGarden(p);
        assertEquals(-1, slotOf(net.minecraft.world.item.Items.f_42615_), () -> "the lore book comes once: " + p.m_150109_().f_35974_);
        // After 40 + 890 = 930 ticks there is no hunter yet. After 30 more there is one within 192
        // blocks.
        tick(890);
        assertTrue(corrupted.m_6443_(G3ryEntity.class, p.m_20191_().m_82400_(192), g -> g.isCorruptedHunterFor(p)).isEmpty());
        tick(30);
        assertFalse(corrupted.m_6443_(G3ryEntity.class, p.m_20191_().m_82400_(192), g -> g.isCorruptedHunterFor(p)).isEmpty());
    }

    @Test
    void creationScarsSticksHouseAndTheUnlock200TicksAfterTheHouse() {
        LostHopeDimensions.sendToCreation(p);
        ServerLevel creation = p.m_284548_();
        tick(10);
        assertTrue(CreationGenerationData.get(creation).isGenerated(new net.minecraft.world.level.ChunkPos(1, 0)));
        int scars = 0;
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(0, 3, 0), new BlockPos(15, 3, 15))) if (is(creation, pos, Blocks.f_50224_)) scars++;
        assertTrue(scars >= 5, "scars: " + scars);
        assertFalse(PlayerHorrorData.creationExitUnlocked(p));
        // Standing at 40.5, 4, 16.5 enters the house and starts its 200-tick timer.
        p.m_6021_(40.5, 4, 16.5);
        tick(199);
        assertFalse(PlayerHorrorData.creationExitUnlocked(p));
        p.m_6021_(0.5, 4, 0.5); // leaving the house does not stop the timer
        // 199 + 2 = 201 ticks after entering, the exit is unlocked even though the player has left
        // the house.
        String out = tick(2);
        assertTrue(PlayerHorrorData.creationExitUnlocked(p) && out.contains("Something unlocked in the distance..."), out);
        assertTrue(out.contains("[spawn] lost_hope:c0rrupt3d_cr344t10n"), out);
        // The unlocked exit is a White Void block at 0 4 -75, which then leads to the overworld.
        assertTrue(is(creation, new BlockPos(0, 4, -75), ModBlocks.WHITE_VOID.get()));
        stepInto(new BlockPos(0, 4, -75));
        assertEquals(Level.f_46428_, p.m_284548_().m_46472_());
    }

    @Test
    void voidExitRebuiltWhenBrokenHunterAndDistance() {
        LostHopeDimensions.sendToVoid(p);
        ServerLevel voidLevel = p.m_284548_();
        // Arriving in Void places exactly one G3ry within 96 blocks.
        assertEquals(1, voidLevel.m_6443_(G3ryEntity.class, p.m_20191_().m_82400_(96), g -> true).size());
        // Breaking the exit block is undone within 20 ticks, and the action bar reports the
        // distance to it.
        voidLevel.m_46597_(new BlockPos(0, 4, 74), Blocks.f_50016_.m_49966_());
        String out = tick(20);
        assertTrue(is(voidLevel, new BlockPos(0, 4, 74), ModBlocks.WHITE_VOID.get()));
        assertTrue(out.contains("[actionbar] You are 74 blocks away"), out);
    }

    @Test
    void houseBetweenDoorsMazeExitAndForcedReturn() {
        HouseBetweenDoors.sendTo(p);
        ServerLevel house = p.m_284548_();
        tick(30);
        Set<String> seen = new HashSet<>();
        // Scans an 81 × 3 × 81 box of the maze. Every chest found must hold the lore book in slot
        // 13.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-40, 2, -40), new BlockPos(40, 4, 40))) {
            seen.add(house.m_8055_(pos).m_60734_().toString());
            if (house.m_7702_(pos) instanceof ChestBlockEntity c) assertTrue(c.m_8020_(13).m_150930_(net.minecraft.world.item.Items.f_42615_));
        }
        assertTrue(seen.containsAll(List.of("oak_door", "light", "red_bed", "furnace", "crafting_table", "chest")), seen.toString());
        long returnAt = PlayerHorrorData.houseReturnAt(p);
        // The forced return is set between 4170 and 7200 ticks ahead of the house's game time.
        assertTrue(returnAt - house.m_46467_() >= 4170 && returnAt - house.m_46467_() <= 7200);
        // One tick past the return time puts the player back in the overworld.
        tick((int) (returnAt - house.m_46467_()) + 1);
        assertEquals(Level.f_46428_, p.m_284548_().m_46472_());
    }

    @Test
    void lockedHouseThresholdSealsAndTheFinalDoor() {
        p.m_8999_(level(Level.f_46428_), 0.5, 64, 0.5, 0, 0);
        // Held in the off hand, which the butterfingers roll of days 0 and 1 leaves alone.
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModBlocks.MYSTERIOUS_KEY.get()));
        String out = tick(20);
        // Twenty ticks with the key are enough to choose and record a locked-house door.
        BlockPos door = PlayerHorrorData.lockedHouseDoor(p);
        assertNotNull(door);
        assertTrue(out.contains("The key turns cold.") && out.contains("The key pulls"), out);
        // The block east of the door counts as part of the locked house.
        assertTrue(ThresholdProgression.isLockedHouseBlock(p, door.m_7918_(1, 0, 0)));
        ItemStack key = p.m_21120_(InteractionHand.OFF_HAND);
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Without the key, clicking the door gives only the no-handle message.
        assertTrue(LoadedGame.printed(() -> rightClick(door)).contains("There is no handle."));
        p.m_21008_(InteractionHand.OFF_HAND, key);
        // With the key back, clicking the block above the door leads into Threshold.
        assertTrue(rightClick(door.m_7494_()));
        assertEquals(LostHopeDimensions.THRESHOLD, p.m_284548_().m_46472_());
        // The seal mask: one bit per seal, a repeat changes nothing, all three open the final door.
        List<Integer> masks = new ArrayList<>();
        // The second and third positions are two blocks of the same seal. Clicking them gives
        // masks 1 and 3, then 3 again. The last seal adds bit 4, giving 7.
        for (BlockPos seal : List.of(new BlockPos(-22, 4, 63), new BlockPos(22, 5, 64), new BlockPos(22, 4, 63), new BlockPos(0, 4, 87))) {
            assertTrue(rightClick(seal));
            masks.add(PlayerHorrorData.thresholdSealMask(p));
        }
        assertEquals(List.of(1, 3, 3, 7), masks);
        // With all three bits set, the final door is a White Void block at 0 4 111.
        assertTrue(is(p.m_284548_(), new BlockPos(0, 4, 111), ModBlocks.WHITE_VOID.get()));
        String done = stepInto(new BlockPos(0, 4, 111));
        assertTrue(done.contains("The final choice is waiting."), done);
        assertTrue(PlayerHorrorData.thresholdCompleted(p) && slotOf(ModBlocks.COLLECTORS_MARK.get()) >= 0);
        assertEquals(LostHopeDimensions.WHITE_HAVEN, p.m_284548_().m_46472_());
    }

    @Test
    void whiteHavenChoicesPlayTheirEndingAndItsOverworldEffects() {
        long dayTime = level(Level.f_46428_).m_46468_();
        // Plays both endings, one after the other, on the same player.
        for (int choice = 1; choice <= 2; choice++) {
            PlayerHorrorData.setEndingChoice(p, 0);
            LostHopeDimensions.sendToWhiteHaven(p);
            ServerLevel haven = p.m_284548_();
            assertTrue(is(haven, new BlockPos(0, 3, 0), Blocks.f_50542_));
            int wanted = choice;
            // Picks the G3ry whose persistent LostHopeEndingChoice equals this loop's choice, from
            // the box in front of the spawn.
            G3ryEntity chosen = haven.m_6443_(G3ryEntity.class, new net.minecraft.world.phys.AABB(-8, 2, 14, 8, 10, 27),
                    g -> g.getPersistentData().m_128451_("LostHopeEndingChoice") == wanted).get(0);
            // Interacting without the mark only prints a hint and leaves the choice at 0.
            assertTrue(LoadedGame.printed(() -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, HAND, chosen)))
                    .contains("Use the collector's mark on either of them."));
            assertEquals(0, PlayerHorrorData.endingChoice(p));
            p.m_21008_(HAND, new ItemStack(ModBlocks.COLLECTORS_MARK.get()));
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, HAND, chosen));
            assertEquals(choice, PlayerHorrorData.endingChoice(p));
            // 121 ticks play the chosen ending and return the player to the overworld.
            String out = tick(121);
            assertTrue(out.contains(choice == 1 ? "<G3ry> I remember my name now." : "You gave it back."), out);
            assertTrue(out.contains(choice == 1 ? "the silence feels empty" : "It simply stops pretending."), out);
            assertEquals(Level.f_46428_, p.m_284548_().m_46472_());
            ServerLevel overworld = p.m_284548_();
            // Far from spawn, with a sheep and a zombie each five blocks off, to see which one the
            // ending removes.
            p.m_6021_(300.5, 64, 300.5);
            Sheep sheep = EntityType.f_20520_.m_20615_(overworld);
            sheep.m_7678_(305, 64, 305, 0, 0);
            overworld.m_7967_(sheep);
            net.minecraft.world.entity.monster.Zombie zombie = EntityType.f_20501_.m_20615_(overworld);
            zombie.m_7678_(295, 64, 305, 0, 0);
            overworld.m_7967_(zombie);
            tick(20);
            // Choice 1 keeps the sheep and removes the zombie. Choice 2 does the reverse.
            assertEquals(choice == 1, !sheep.isRemoved());
            assertEquals(choice == 1, zombie.isRemoved());
            assertEquals(choice == 2, overworld.m_46471_()); // the Returned ending brings night rain
            // Both mobs are discarded so the next loop starts without them.
            sheep.m_146870_();
            zombie.m_146870_();
        }
        PlayerHorrorData.setEndingChoice(p, 0);
        // Day time and clear weather are restored for the other tests.
        level(Level.f_46428_).m_8615_(dayTime); // the other tests' overworld back as it was
        level(Level.f_46428_).m_8606_(0, 0, false, false);
    }
}
