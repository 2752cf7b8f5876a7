// Stand-in for Minecraft's TickTask: a task queued on the server, run once the server reaches its tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int tick() { return tick; }

    @Override public void run() { runnable.run(); }
}
