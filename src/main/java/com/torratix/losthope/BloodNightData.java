package com.torratix.losthope;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class BloodNightData extends SavedData {
    private boolean active;
    private long evaluatedDay = -1L;
    private int guaranteedEarlyDay = -1;

    public boolean active() {
        return active;
    }

    public void evaluate(ServerLevel level, long day) {
        // A negative value means no early day has been picked yet. The pick is stored with the
        // save, so it is rolled once per world.
        if (guaranteedEarlyDay < 0) {
            // One of the first three days is always a blood night.
            guaranteedEarlyDay = level.f_46441_.m_188503_(3);
            m_77762_();
        }
        // A second call for the same day keeps the earlier result instead of rolling again.
        if (evaluatedDay == day) {
            return;
        }
        evaluatedDay = day;
        // Days 0 to 2 are fixed by the early pick, so exactly one of them is a blood night. Every
        // later day rolls on its own against the configured laterNightChance.
        active = day < 3 ? day == guaranteedEarlyDay : level.f_46441_.m_188500_() < LostHopeConfig.LATER_BLOOD_NIGHT_CHANCE.get();
        m_77762_();
    }

    public void clear() {
        if (active) {
            active = false;
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("active", active);
        tag.m_128356_("evaluatedDay", evaluatedDay);
        tag.m_128405_("guaranteedEarlyDay", guaranteedEarlyDay);
        return tag;
    }

    private static BloodNightData load(CompoundTag tag) {
        BloodNightData data = new BloodNightData();
        data.active = tag.m_128471_("active");
        data.evaluatedDay = tag.m_128454_("evaluatedDay");
        // A missing key falls back to -1, so evaluate() picks a new early day.
        data.guaranteedEarlyDay = tag.m_128441_("guaranteedEarlyDay") ? tag.m_128451_("guaranteedEarlyDay") : -1;
        return data;
    }

    public static BloodNightData get(ServerLevel level) {
        return level.m_8895_().m_164861_(BloodNightData::load, BloodNightData::new, "lost_hope_blood_night");
    }
}
