// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.scheduler.CraftTask): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** One scheduled task: runs at tick nextRun, then every period ticks when period > 0. */
public class CraftTask implements BukkitTask {
    private final Plugin plugin;
    private final Runnable task;
    private final int id;
    private final boolean sync;
    final long period;
    volatile long nextRun;
    private volatile boolean cancelled;
    volatile boolean running;

    CraftTask(Plugin plugin, Runnable task, int id, boolean sync, long nextRun, long period) {
        this.plugin = plugin;
        this.task = task;
        this.id = id;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    void run() {
        task.run();
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return plugin;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    void markCancelled() {
        cancelled = true;
    }

    @Override
    public void cancel() {
        Bukkit.getScheduler().cancelTask(id);
    }
}
