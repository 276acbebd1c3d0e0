// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.scheduler.CraftScheduler): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the main thread in the tick that falls due; async tasks are handed to a thread
 * pool when their tick falls due. Ticks come from the server's main loop (20 a second).
 */
public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final List<CraftTask> pending = new ArrayList<>();
    private final Logger logger;
    private final ExecutorService executor;
    private volatile long currentTick = -1;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
        AtomicInteger threads = new AtomicInteger(1);
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "Stand-in scheduler worker " + threads.getAndIncrement());
            t.setDaemon(true);
            return t;
        };
        this.executor = Executors.newCachedThreadPool(factory);
    }

    private CraftTask schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("A task needs its plug-in");
        }
        if (task == null) {
            throw new IllegalArgumentException("A task needs something to run");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("A disabled plug-in cannot schedule a task");
        }
        if (delay < 0) {
            delay = 0;
        }
        if (period == 0) {
            period = 1;
        } else if (period < -1) {
            period = -1;
        }
        CraftTask t = new CraftTask(plugin, task, ids.getAndIncrement(), sync, currentTick + Math.max(delay, 1), period);
        synchronized (pending) {
            pending.add(t);
        }
        return t;
    }

    /** Runs the tasks due at this tick; called by the main thread once per tick. */
    public void mainThreadHeartbeat(long tick) {
        currentTick = tick;
        List<CraftTask> due = new ArrayList<>();
        synchronized (pending) {
            for (CraftTask t : pending) {
                if (t.nextRun <= tick && !t.isCancelled() && !t.running) {
                    due.add(t);
                }
            }
            pending.removeIf(CraftTask::isCancelled);
        }
        due.sort(Comparator.comparingInt(CraftTask::getTaskId));
        for (CraftTask t : due) {
            if (t.isCancelled()) {
                continue;
            }
            if (t.isSync()) {
                try {
                    t.run();
                } catch (Throwable ex) {
                    logger.log(Level.WARNING, "Task " + t.getTaskId() + " of " + t.getOwner().getDescription().getFullName()
                            + " threw", ex);
                }
                finish(t, tick);
            } else {
                t.running = true;
                executor.execute(() -> {
                    try {
                        t.run();
                    } catch (Throwable ex) {
                        logger.log(Level.WARNING, "Async task " + t.getTaskId() + " of "
                                + t.getOwner().getDescription().getFullName() + " threw", ex);
                    } finally {
                        t.running = false;
                        finish(t, currentTick);
                    }
                });
            }
        }
    }

    private void finish(CraftTask t, long tick) {
        if (t.period > 0 && !t.isCancelled()) {
            t.nextRun = tick + t.period;
        } else {
            t.markCancelled();
            synchronized (pending) {
                pending.remove(t);
            }
        }
    }

    /** Cancels everything and stops the pool, waiting a little for running async tasks. */
    public void shutdown() {
        synchronized (pending) {
            for (CraftTask t : pending) {
                t.markCancelled();
            }
            pending.clear();
        }
        executor.shutdown();
        try {
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor.shutdownNow();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return runTaskTimerAsynchronously(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        runTask(plugin, future);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (pending) {
            for (CraftTask t : pending) {
                if (t.getTaskId() == taskId) {
                    t.markCancelled();
                }
            }
            pending.removeIf(CraftTask::isCancelled);
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        // A null plug-in matches no task and cancels nothing in this stub, while CraftBukkit
        // throws IllegalArgumentException for it.
        synchronized (pending) {
            for (CraftTask t : pending) {
                if (t.getOwner().equals(plugin)) {
                    t.markCancelled();
                }
            }
            pending.removeIf(CraftTask::isCancelled);
        }
    }
}
