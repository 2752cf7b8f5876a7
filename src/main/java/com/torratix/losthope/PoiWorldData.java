/*
 * Holds one world's schedule for the house, restaurant, stables and two pillar events as game-time
 * targets with matching done flags, plus the last blood-night day of the weird structure. The
 * initialize methods set the targets once and the mark methods set the flags. Each calls m_77762_
 * only when a value actually changes. m_7176_ writes every field under its own key, and load reads
 * them back.
 */
package com.torratix.losthope;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PoiWorldData extends SavedData {
    private boolean initialized;
    private long houseAt;
    private long restaurantAt;
    private boolean houseDone;
    private boolean restaurantDone;
    private long stablesAt;
    private boolean stablesDone;
    /**
     * Long.MIN_VALUE means no day is recorded yet, so no real day number can match it.
     */
    private long weirdStructureLastBloodNightDay = Long.MIN_VALUE;

    /**
     * Target times stay 0 until scheduled, and the stables and early-pillar initializers read zero
     * as "not scheduled".
     */
    private long pillarDay0At;
    private long pillarEarlyAt;
    private boolean pillarDay0Done;
    private boolean pillarEarlyDone;

    /**
     * Runs once per world because of the initialized flag. It puts the house 8400 to 12000 ticks
     * ahead, the restaurant 12000 to 24000 ahead, and on day 0 the first pillar 200 to 3600 ahead.
     */
    public void initialize(ServerLevel level, long gameTime, long day) {
        if (initialized) return;
        initialized = true;
        houseAt = gameTime + 8_400L + level.f_46441_.m_188503_(3_601);
        restaurantAt = gameTime + 12_000L + level.f_46441_.m_188503_(12_001);
        if (day == 0L) {
            pillarDay0At = gameTime + 200L + level.f_46441_.m_188503_(3_401);
        } else {
            pillarDay0Done = true; // ya es day 1+, skip day-0 spawn
        }
        m_77762_();
    }

    /**
     * Acts only while the stables are neither done nor scheduled. On day 0 it sets the time 14400
     * ticks ahead; on later days it marks them done and leaves stablesAt at 0.
     */
    public void initializeStables(ServerLevel level, long gameTime, long day) {
        if (stablesDone || stablesAt != 0L) return;
        if (day == 0L) {
            stablesAt = gameTime + 14_400L;
            m_77762_();
        } else {
            stablesDone = true;
            m_77762_();
        }
    }

    /**
     * Days 1 to 3 schedule the pillar 200 to 6000 ticks ahead, and days after 3 mark it done. Day
     * 0 changes nothing, so a later call on day 1 to 3 can still schedule it.
     */
    public void initializeEarlyPillar(ServerLevel level, long gameTime, long day) {
        if (pillarEarlyDone || pillarEarlyAt != 0L) return;
        if (day >= 1L && day <= 3L) {
            pillarEarlyAt = gameTime + 200L + level.f_46441_.m_188503_(5_801);
            m_77762_();
        } else if (day > 3L) {
            pillarEarlyDone = true;
            m_77762_();
        }
    }

    public long houseAt() { return houseAt; }
    public long restaurantAt() { return restaurantAt; }
    public long pillarDay0At() { return pillarDay0At; }
    public long stablesAt() { return stablesAt; }
    public long weirdStructureLastBloodNightDay() { return weirdStructureLastBloodNightDay; }
    public long pillarEarlyAt() { return pillarEarlyAt; }
    public boolean houseDone() { return houseDone; }
    public boolean restaurantDone() { return restaurantDone; }
    public boolean pillarDay0Done() { return pillarDay0Done; }
    public boolean pillarEarlyDone() { return pillarEarlyDone; }
    public boolean stablesDone() { return stablesDone; }

    public void markHouseDone() { if (!houseDone) { houseDone = true; m_77762_(); } }
    public void markRestaurantDone() { if (!restaurantDone) { restaurantDone = true; m_77762_(); } }
    public void markPillarDay0Done() { if (!pillarDay0Done) { pillarDay0Done = true; m_77762_(); } }
    public void markPillarEarlyDone() { if (!pillarEarlyDone) { pillarEarlyDone = true; m_77762_(); } }
    public void markStablesDone() { if (!stablesDone) { stablesDone = true; m_77762_(); } }
    /**
     * Writes only when the day differs, so repeated calls during one blood night do not flag the
     * data again.
     */
    public void markWeirdStructureForBloodNight(long day) {
        if (weirdStructureLastBloodNightDay != day) {
            weirdStructureLastBloodNightDay = day;
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("initialized", initialized);
        tag.m_128356_("houseAt", houseAt);
        tag.m_128356_("restaurantAt", restaurantAt);
        tag.m_128379_("houseDone", houseDone);
        tag.m_128379_("restaurantDone", restaurantDone);
        tag.m_128356_("stablesAt", stablesAt);
        tag.m_128379_("stablesDone", stablesDone);
        tag.m_128356_("weirdStructureLastBloodNightDay", weirdStructureLastBloodNightDay);
        tag.m_128356_("pillarDay0At", pillarDay0At);
        tag.m_128356_("pillarEarlyAt", pillarEarlyAt);
        tag.m_128379_("pillarDay0Done", pillarDay0Done);
        tag.m_128379_("pillarEarlyDone", pillarEarlyDone);
        return tag;
    }

    private static PoiWorldData load(CompoundTag tag) {
        PoiWorldData data = new PoiWorldData();
        data.initialized = tag.m_128471_("initialized");
        data.houseAt = tag.m_128454_("houseAt");
        data.restaurantAt = tag.m_128454_("restaurantAt");
        data.houseDone = tag.m_128471_("houseDone");
        data.restaurantDone = tag.m_128471_("restaurantDone");
        data.stablesAt = tag.m_128454_("stablesAt");
        data.stablesDone = tag.m_128471_("stablesDone");
        // Uses the sentinel when the key is absent rather than whatever the read returns for a
        // missing key, so data saved without this key keeps "no day recorded".
        data.weirdStructureLastBloodNightDay = tag.m_128441_("weirdStructureLastBloodNightDay")
                ? tag.m_128454_("weirdStructureLastBloodNightDay")
                : Long.MIN_VALUE;
        data.pillarDay0At = tag.m_128454_("pillarDay0At");
        data.pillarEarlyAt = tag.m_128454_("pillarEarlyAt");
        data.pillarDay0Done = tag.m_128471_("pillarDay0Done");
        data.pillarEarlyDone = tag.m_128471_("pillarEarlyDone");
        return data;
    }

    public static PoiWorldData get(ServerLevel level) {
        // Looks the instance up under "lost_hope_poi_world". It loads through load when data is
        // stored there and builds one with the no-argument constructor otherwise.
        return level.m_8895_().m_164861_(PoiWorldData::load, PoiWorldData::new, "lost_hope_poi_world");
    }
}
