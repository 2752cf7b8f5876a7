/*
 * Stores per-player story and event state for the mod in the player's persistent NBT, all under
 * one sub-compound, and hands it to the rest of the mod through static getters and setters. Every
 * accessor goes through data() to find or create that sub-compound, then reads or writes one key;
 * each setter then goes through save(). Unset keys read back as false, 0 or an empty string, and
 * positions come back as null. Two event handlers sit on the same state: the login handler hands
 * out a one-time starter cassette, and the clone handler carries the whole sub-compound over to
 * the new player entity.
 */
package com.torratix.losthope;

import com.torratix.losthope.network.HorrorPacket;
import com.torratix.losthope.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class PlayerHorrorData {
    /**
     * Every key this class uses lives under this one entry, so clone() has only this single entry
     * to carry across and no key can clash with other data in the player's persistent tag.
     */
    private static final String ROOT = "lost_hope";

    /**
     * Returns the compound under ROOT, first putting in an empty one when the entry is missing or
     * is not a compound. Because getters call this too, even a plain read on a new player attaches
     * an empty sub-compound.
     */
    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // 10 is the compound tag type id
        if (!persistent.m_128425_(ROOT, 10)) {
            persistent.m_128365_(ROOT, new CompoundTag());
        }
        return persistent.m_128469_(ROOT);
    }

    /**
     * data() hands back the compound that is already attached, so writes to it are visible at
     * once; this put stores it under ROOT again and leaves the tag unchanged in content.
     */
    private static void save(ServerPlayer player, CompoundTag data) {
        player.getPersistentData().m_128365_(ROOT, data);
    }

    /**
     * The key is built from the caller's id, so "the_void" is checked under "Visited_the_void"; a
     * dimension that was never marked reads false.
     */
    public static boolean dimensionVisited(ServerPlayer player, String id) {
        return data(player).m_128471_("Visited_" + id);
    }

    public static void markDimensionVisited(ServerPlayer player, String id) {
        CompoundTag data = data(player);
        data.m_128379_("Visited_" + id, true);
        save(player, data);
    }

    /**
     * Tick values that were never set read as 0, so callers cannot tell "never set" apart from a
     * real tick of 0.
     */
    public static long whiteHavenSummonAt(ServerPlayer player) {
        return data(player).m_128454_("WhiteHavenSummonAt");
    }

    public static void setWhiteHavenSummonAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("WhiteHavenSummonAt", tick);
        save(player, data);
    }

    public static boolean whiteHavenSummonCompleted(ServerPlayer player) {
        return data(player).m_128471_("WhiteHavenSummonCompleted");
    }

    public static void setWhiteHavenSummonCompleted(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("WhiteHavenSummonCompleted", true);
        save(player, data);
    }

    /**
     * Returns 0 until setEndingChoice has been called, so 0 also means no choice has been made.
     */
    public static int endingChoice(ServerPlayer player) {
        return data(player).m_128451_("EndingChoice");
    }

    public static void setEndingChoice(ServerPlayer player, int choice) {
        CompoundTag data = data(player);
        data.m_128405_("EndingChoice", choice);
        save(player, data);
    }

    public static long houseReturnAt(ServerPlayer player) {
        return data(player).m_128454_("HouseReturnAt");
    }

    public static void setHouseReturnAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("HouseReturnAt", tick);
        save(player, data);
    }

    public static boolean doorUsed(ServerPlayer player) {
        return data(player).m_128471_("DoorUsed");
    }

    public static void setDoorUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("DoorUsed", true);
        save(player, data);
    }

    public static boolean g3ryUsed(ServerPlayer player) {
        return data(player).m_128471_("G3ryUsed");
    }

    public static void setG3ryUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("G3ryUsed", true);
        save(player, data);
    }

    public static boolean g3ryJoinUsed(ServerPlayer player) {
        return data(player).m_128471_("G3ryJoinUsed");
    }

    public static void setG3ryJoinUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("G3ryJoinUsed", true);
        save(player, data);
    }

    public static long g3ryJoinAt(ServerPlayer player) {
        return data(player).m_128454_("G3ryJoinAt");
    }

    public static void setG3ryJoinAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("G3ryJoinAt", tick);
        save(player, data);
    }

    public static long firstStalkAt(ServerPlayer player) {
        return data(player).m_128454_("FirstStalkAt");
    }

    public static void setFirstStalkAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("FirstStalkAt", tick);
        save(player, data);
    }

    public static boolean firstStalkUsed(ServerPlayer player) {
        return data(player).m_128471_("FirstStalkUsed");
    }

    public static void setFirstStalkUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("FirstStalkUsed", true);
        save(player, data);
    }

    public static long g3ryTick(ServerPlayer player) {
        return data(player).m_128454_("G3ryTick");
    }

    public static void setG3ryTick(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("G3ryTick", tick);
        save(player, data);
    }

    public static boolean voidPortalUsed(ServerPlayer player) {
        return data(player).m_128471_("VoidPortalUsed");
    }

    public static void markVoidPortalUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("VoidPortalUsed", true);
        save(player, data);
    }

    public static long voidPortalPlacedAt(ServerPlayer player) {
        return data(player).m_128454_("VoidPortalPlacedAt");
    }

    public static void setVoidPortalPlacedAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("VoidPortalPlacedAt", tick);
        save(player, data);
    }

    public static long voidPortalNextRelocateAt(ServerPlayer player) {
        return data(player).m_128454_("VoidPortalNextRelocateAt");
    }

    public static void setVoidPortalNextRelocateAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("VoidPortalNextRelocateAt", tick);
        save(player, data);
    }

    public static int voidPortalDistance(ServerPlayer player) {
        return data(player).m_128451_("VoidPortalDistance");
    }

    public static void setVoidPortalDistance(ServerPlayer player, int distance) {
        CompoundTag data = data(player);
        // Negative distances are stored as 0, so -5 is saved as 0 and the getter never returns a
        // negative value.
        data.m_128405_("VoidPortalDistance", Math.max(0, distance));
        save(player, data);
    }

    public static boolean voidPortalQuickApproachPending(ServerPlayer player) {
        return data(player).m_128471_("VoidPortalQuickApproachPending");
    }

    /**
     * Unlike the one-shot setters that only ever write true, this one takes a value, so the flag
     * can be cleared again.
     */
    public static void setVoidPortalQuickApproachPending(ServerPlayer player, boolean value) {
        CompoundTag data = data(player);
        data.m_128379_("VoidPortalQuickApproachPending", value);
        save(player, data);
    }

    public static BlockPos voidPortalPosition(ServerPlayer player) {
        CompoundTag data = data(player);
        // The position is packed into a single long key; when the key is absent the result is
        // null, and callers must check for it.
        return data.m_128441_("VoidPortalPos") ? BlockPos.m_122022_(data.m_128454_("VoidPortalPos")) : null;
    }

    public static void setVoidPortalPosition(ServerPlayer player, BlockPos pos) {
        CompoundTag data = data(player);
        // Passing null removes the key rather than storing a value, so voidPortalPosition returns
        // null again afterward.
        if (pos == null) {
            data.m_128473_("VoidPortalPos");
        } else {
            data.m_128356_("VoidPortalPos", pos.m_121878_());
        }
        save(player, data);
    }

    /**
     * There is no null branch here, unlike the other position setters; a null pos throws a
     * NullPointerException when it is packed into a long.
     */
    public static void setReturnPosition(ServerPlayer player, BlockPos pos) {
        CompoundTag data = data(player);
        data.m_128356_("ReturnPos", pos.m_121878_());
        save(player, data);
    }
    public static BlockPos getReturnPosition(ServerPlayer player) {
        CompoundTag data = data(player);
        return data.m_128441_("ReturnPos") ? BlockPos.m_122022_(data.m_128454_("ReturnPos")) : null;
    }

    public static String lastChat(ServerPlayer player) {
        return data(player).m_128461_("LastChat");
    }

    public static boolean hasSpokenInChat(ServerPlayer player) {
        CompoundTag data = data(player);
        // Either source counts: the sticky flag, or a stored LastChat that is not blank. A player
        // with LastChat "hi" and no flag still reports true.
        return data.m_128471_("HasSpokenInChat") || !data.m_128461_("LastChat").isBlank();
    }

    public static void setLastChat(ServerPlayer player, String message) {
        CompoundTag data = data(player);
        // A null message is stored as an empty string, so lastChat never gives back null from this
        // setter.
        String safe = message == null ? "" : message;
        data.m_128359_("LastChat", safe);
        // The flag is only ever turned on, so a later blank message clears LastChat but leaves
        // hasSpokenInChat true.
        if (!safe.isBlank()) {
            data.m_128379_("HasSpokenInChat", true);
        }
        save(player, data);
    }

    public static boolean dayOneTimeSignUsed(ServerPlayer player) {
        return data(player).m_128471_("DayOneTimeSignUsed");
    }

    public static void setDayOneTimeSignUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("DayOneTimeSignUsed", true);
        save(player, data);
    }

    public static long dimensionEnteredAt(ServerPlayer player) {
        return data(player).m_128454_("DimensionEnteredAt");
    }

    public static void setDimensionEnteredAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("DimensionEnteredAt", tick);
        save(player, data);
    }

    public static long gardenThanksVisit(ServerPlayer player) {
        return data(player).m_128454_("GardenThanksVisit");
    }

    public static void setGardenThanksVisit(ServerPlayer player, long visitTick) {
        CompoundTag data = data(player);
        data.m_128356_("GardenThanksVisit", visitTick);
        save(player, data);
    }

    public static boolean gardenRoseEncounterCompleted(ServerPlayer player) {
        CompoundTag data = data(player);
        // A nonzero thanks-visit tick also counts as completion, so a stored visit at tick 1200
        // reports true even when the completion flag was never set.
        return data.m_128471_("GardenRoseEncounterCompleted") || data.m_128454_("GardenThanksVisit") != 0L;
    }

    public static void setGardenRoseEncounterCompleted(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("GardenRoseEncounterCompleted", true);
        save(player, data);
    }

    public static boolean whiteG3ryRoseRewardClaimed(ServerPlayer player) {
        return data(player).m_128471_("WhiteG3ryRoseRewardClaimed");
    }

    public static void setWhiteG3ryRoseRewardClaimed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("WhiteG3ryRoseRewardClaimed", true);
        save(player, data);
    }

    public static long renderHijackAt(ServerPlayer player) {
        return data(player).m_128454_("RenderHijackAt");
    }

    public static void setRenderHijackAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("RenderHijackAt", tick);
        save(player, data);
    }

    public static boolean naturalRenderHijackUsed(ServerPlayer player) {
        return data(player).m_128471_("NaturalRenderHijackUsed");
    }

    public static void setNaturalRenderHijackUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("NaturalRenderHijackUsed", true);
        save(player, data);
    }

    public static int creationStalkIgnored(ServerPlayer player) {
        return data(player).m_128451_("CreationStalkIgnored");
    }

    public static void setCreationStalkIgnored(ServerPlayer player, int value) {
        CompoundTag data = data(player);
        // Clamped the same way as the distance, so -3 is stored as 0.
        data.m_128405_("CreationStalkIgnored", Math.max(0, value));
        save(player, data);
    }

    /**
     * Stored as given, without clamping, and reads 0 until it is set.
     */
    public static int creationAngerThreshold(ServerPlayer player) {
        return data(player).m_128451_("CreationAngerThreshold");
    }

    public static void setCreationAngerThreshold(ServerPlayer player, int value) {
        CompoundTag data = data(player);
        data.m_128405_("CreationAngerThreshold", value);
        save(player, data);
    }

    public static boolean creationAngryPending(ServerPlayer player) {
        return data(player).m_128471_("CreationAngryPending");
    }

    public static void setCreationAngryPending(ServerPlayer player, boolean value) {
        CompoundTag data = data(player);
        data.m_128379_("CreationAngryPending", value);
        save(player, data);
    }

    public static long creationNaturalRollAt(ServerPlayer player) {
        return data(player).m_128454_("CreationNaturalRollAt");
    }

    public static void setCreationNaturalRollAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("CreationNaturalRollAt", tick);
        save(player, data);
    }

    public static boolean creationFirstSpawnSeen(ServerPlayer player) {
        return data(player).m_128471_("CreationFirstSpawnSeen");
    }

    public static void setCreationFirstSpawnSeen(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("CreationFirstSpawnSeen", true);
        save(player, data);
    }

    public static boolean creationExitUnlocked(ServerPlayer player) {
        return data(player).m_128471_("CreationExitUnlocked");
    }

    public static void setCreationExitUnlocked(ServerPlayer player, boolean value) {
        CompoundTag data = data(player);
        data.m_128379_("CreationExitUnlocked", value);
        save(player, data);
    }

    public static boolean dayOneNightStalkUsed(ServerPlayer player) {
        return data(player).m_128471_("DayOneNightStalkUsed");
    }

    public static void setDayOneNightStalkUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("DayOneNightStalkUsed", true);
        save(player, data);
    }

    public static int ignoredLungeCount(ServerPlayer player) {
        return data(player).m_128451_("IgnoredLungeCount");
    }

    public static void incrementIgnoredLungeCount(ServerPlayer player) {
        CompoundTag data = data(player);
        // Reads the current count, which is 0 when unset, and writes it back plus one. A first
        // call stores 1; past Integer.MAX_VALUE the int wraps to a negative number.
        data.m_128405_("IgnoredLungeCount", data.m_128451_("IgnoredLungeCount") + 1);
        save(player, data);
    }

    public static void resetIgnoredLungeCount(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128405_("IgnoredLungeCount", 0);
        save(player, data);
    }

    public static long intrusionCooldownUntil(ServerPlayer player) {
        return data(player).m_128454_("IntrusionCooldownUntil");
    }

    public static void setIntrusionCooldownUntil(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("IntrusionCooldownUntil", tick);
        save(player, data);
    }

    public static boolean renderWarningUsed(ServerPlayer player) {
        return data(player).m_128471_("RenderWarningUsed");
    }

    public static void setRenderWarningUsed(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("RenderWarningUsed", true);
        save(player, data);
    }

    public static boolean starterCassetteGiven(ServerPlayer player) {
        // The key is "StarterBookGiven" even though the method names a cassette; changing the key
        // string would make every player who already got the item receive it again.
        return data(player).m_128471_("StarterBookGiven");
    }

    public static void setStarterCassetteGiven(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_("StarterBookGiven", true);
        save(player, data);
    }

    private static ItemStack createFiveMinutesCassette() {
        // Builds a new single-item stack on each call, so the stack handed out by the login
        // handler is never shared.
        return new ItemStack(ModBlocks.FIVE_MINUTES_CASSETTE.get());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; any other entity ends the handler before the
        // packet is sent.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Sent on every login, to this player alone, before the one-time check, so the aberration
        // effect starts each session and not just the first.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HorrorPacket(HorrorPacket.Type.START_CHROMATIC_ABERRATION));

        if (starterCassetteGiven(player)) return;

        ItemStack cassette = createFiveMinutesCassette();
        // First tries to put the cassette into the inventory; when that add fails, for example
        // because the inventory is full, the stack is dropped at the player instead.
        if (!player.m_150109_().m_36054_(cassette)) {
            player.m_36176_(cassette, false);
        }
        // The flag is written only after the item has been delivered or dropped, so each player
        // gets the cassette once, even when it landed on the ground.
        setStarterCassetteGiven(player);
    }

    /**
     * Runs when a new player entity replaces an old one; the new entity's persistent data does not
     * carry the ROOT entry over by itself, so the story state is copied here.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        // The original's capabilities are revived before its data is read and invalidated again
        // after the copy; the copy step sits between these two calls.
        event.getOriginal().reviveCaps();
        // 10 is the compound tag type id
        if (event.getOriginal().getPersistentData().m_128425_(ROOT, 10)) {
            target.getPersistentData().m_128365_(ROOT, event.getOriginal().getPersistentData().m_128469_(ROOT).m_6426_());
        }
        event.getOriginal().invalidateCaps();
    }



    public static int graveRitualStage(ServerPlayer player) {
        return data(player).m_128451_("GraveRitualStage");
    }

    public static void setGraveRitualStage(ServerPlayer player, int stage) {
        CompoundTag data = data(player);
        // Stages below zero are stored as 0, so the ritual stage the getter returns is never
        // negative.
        data.m_128405_("GraveRitualStage", Math.max(0, stage));
        save(player, data);
    }

    public static BlockPos graveRitualChest(ServerPlayer player) {
        CompoundTag data = data(player);
        return data.m_128441_("GraveRitualChest") ? BlockPos.m_122022_(data.m_128454_("GraveRitualChest")) : null;
    }

    public static void setGraveRitualChest(ServerPlayer player, BlockPos pos) {
        CompoundTag data = data(player);
        // Null clears the stored chest position, and graveRitualChest then returns null.
        if (pos == null) data.m_128473_("GraveRitualChest");
        else data.m_128356_("GraveRitualChest", pos.m_121878_());
        save(player, data);
    }

    public static BlockPos graveRitualGrave(ServerPlayer player) {
        CompoundTag data = data(player);
        return data.m_128441_("GraveRitualGrave") ? BlockPos.m_122022_(data.m_128454_("GraveRitualGrave")) : null;
    }

    public static void setGraveRitualGrave(ServerPlayer player, BlockPos pos) {
        CompoundTag data = data(player);
        // Same clearing rule as the chest: null removes the key, and any other position is packed
        // into a long.
        if (pos == null) data.m_128473_("GraveRitualGrave");
        else data.m_128356_("GraveRitualGrave", pos.m_121878_());
        save(player, data);
    }

    public static long graveRitualEndsAt(ServerPlayer player) {
        // A tick, read as 0 until it has been set.
        return data(player).m_128454_("GraveRitualEndsAt");
    }

    public static void setGraveRitualEndsAt(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        data.m_128356_("GraveRitualEndsAt", tick);
        save(player, data);
    }

    /**
     * Private constructor; the class only holds static accessors and is never instantiated.
     */
    private PlayerHorrorData() {
    }

    public static long impossibleEventLastRoll(ServerPlayer player) { return data(player).m_128454_("ImpossibleEventLastRoll"); }
    /**
     * Like the other timestamp setters, this stores the tick as given, with no check against the
     * current time.
     */
    public static void setImpossibleEventLastRoll(ServerPlayer player, long tick) { CompoundTag d = data(player); d.m_128356_("ImpossibleEventLastRoll", tick); save(player, d); }
    public static int impossibleEventMask(ServerPlayer player) { return data(player).m_128451_("ImpossibleEventMask"); }
    /**
     * The mask is stored as given, without the bit trimming that thresholdSealMask applies.
     */
    public static void setImpossibleEventMask(ServerPlayer player, int mask) { CompoundTag d = data(player); d.m_128405_("ImpossibleEventMask", mask); save(player, d); }
    public static long lastThreatDay(ServerPlayer player) { return data(player).m_128454_("LastThreatDay"); }
    /**
     * Stored as a long under its own key, separate from the tick-based timestamps.
     */
    public static void setLastThreatDay(ServerPlayer player, long day) { CompoundTag d = data(player); d.m_128356_("LastThreatDay", day); save(player, d); }
    public static boolean sleptThisNight(ServerPlayer player) { return data(player).m_128471_("SleptThisNight"); }
    /**
     * Takes a value so the flag can be reset again.
     */
    public static void setSleptThisNight(ServerPlayer player, boolean value) { CompoundTag d = data(player); d.m_128379_("SleptThisNight", value); save(player, d); }
    public static long paranormalChatAt(ServerPlayer player) { return data(player).m_128454_("ParanormalChatAt"); }
    public static void setParanormalChatAt(ServerPlayer player, long tick) { CompoundTag d = data(player); d.m_128356_("ParanormalChatAt", tick); save(player, d); }
    public static int unsleptNights(ServerPlayer player) { return data(player).m_128451_("UnsleptNights"); }
    /**
     * Negative counts are stored as 0.
     */
    public static void setUnsleptNights(ServerPlayer player, int value) { CompoundTag d = data(player); d.m_128405_("UnsleptNights", Math.max(0, value)); save(player, d); }
    /**
     * Each lore key gets its own flag, so "intro" is tracked under "C4rlLore_intro", and an unread
     * key reads false.
     */
    public static boolean c4rlLoreRead(ServerPlayer player, String key) { return data(player).m_128471_("C4rlLore_" + key); }
    public static void setC4rlLoreRead(ServerPlayer player, String key) { CompoundTag d = data(player); d.m_128379_("C4rlLore_" + key, true); save(player, d); }
    public static int blocksMined(ServerPlayer player) { return data(player).m_128451_("BlocksMined"); }
    /**
     * Same read-plus-one pattern as the lunge counter: unset starts at 0, and the int wraps past
     * Integer.MAX_VALUE.
     */
    public static void incrementBlocksMined(ServerPlayer player) { CompoundTag d = data(player); d.m_128405_("BlocksMined", d.m_128451_("BlocksMined") + 1); save(player, d); }
    public static int blocksPlaced(ServerPlayer player) { return data(player).m_128451_("BlocksPlaced"); }
    /**
     * Counts placements with the same pattern and the same wrap-around.
     */
    public static void incrementBlocksPlaced(ServerPlayer player) { CompoundTag d = data(player); d.m_128405_("BlocksPlaced", d.m_128451_("BlocksPlaced") + 1); save(player, d); }
    public static long memoryEchoAt(ServerPlayer player) { return data(player).m_128454_("MemoryEchoAt"); }
    public static void setMemoryEchoAt(ServerPlayer player, long tick) { CompoundTag d = data(player); d.m_128356_("MemoryEchoAt", tick); save(player, d); }
    /**
     * Same packed-long rule as the other positions: an absent key returns null.
     */
    public static BlockPos lockedHouseDoor(ServerPlayer player) { CompoundTag d = data(player); return d.m_128441_("LockedHouseDoor") ? BlockPos.m_122022_(d.m_128454_("LockedHouseDoor")) : null; }
    /**
     * Null removes the locked door position.
     */
    public static void setLockedHouseDoor(ServerPlayer player, BlockPos pos) { CompoundTag d = data(player); if (pos == null) d.m_128473_("LockedHouseDoor"); else d.m_128356_("LockedHouseDoor", pos.m_121878_()); save(player, d); }
    public static int thresholdSealMask(ServerPlayer player) { return data(player).m_128451_("ThresholdSealMask"); }
    /**
     * Only the low three bits are kept, so the stored mask is always 0 to 7; 13 (binary 1101) is
     * stored as 5, and -1 is stored as 7.
     */
    public static void setThresholdSealMask(ServerPlayer player, int mask) { CompoundTag d = data(player); d.m_128405_("ThresholdSealMask", mask & 7); save(player, d); }
    public static boolean thresholdCompleted(ServerPlayer player) { return data(player).m_128471_("ThresholdCompleted"); }
    /**
     * Takes a value, so a completed threshold can be marked incomplete again.
     */
    public static void setThresholdCompleted(ServerPlayer player, boolean completed) { CompoundTag d = data(player); d.m_128379_("ThresholdCompleted", completed); save(player, d); }
}
