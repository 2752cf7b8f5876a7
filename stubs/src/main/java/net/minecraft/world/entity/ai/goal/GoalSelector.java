// Stand-in for Minecraft's GoalSelector: a mob's goals by priority (lower runs first); each tick stops goals
// that are done, starts usable ones whose controls no more urgent running goal holds, and ticks the running.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.canContinueToUse()) { e.goal.stop(); e.running = false; }
        }
        for (Entry e : goals) {
            if (e.running || !canReplace(e) || !e.goal.canUse()) continue;
            for (Entry other : goals) {
                if (other != e && other.running && overlaps(other, e)) { other.goal.stop(); other.running = false; }
            }
            e.goal.start();
            e.running = true;
        }
        for (Entry e : goals) if (e.running) e.goal.tick();
    }

    private boolean canReplace(Entry e) {
        for (Entry other : goals) {
            if (other == e || !other.running || !overlaps(other, e)) continue;
            if (other.priority <= e.priority || !other.goal.isInterruptable()) return false;
        }
        return true;
    }

    private static boolean overlaps(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }
}
