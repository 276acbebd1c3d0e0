// Stand-in for TabooLib's task functions: submit/submitAsync over the Bukkit scheduler.
package org.pelreren.ersha.taboolib.common.platform.function

import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

/** A scheduled task; the submitted block runs with it as receiver so it can cancel itself. */
class PlatformTask {

    @Volatile
    internal var task: BukkitTask? = null

    @Volatile
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
        task?.cancel()
    }
}

/**
 * Runs [executor] on the main thread (or a pool thread when [async]) after [delay] ticks, and again every
 * [period] ticks when [period] is above 0.
 */
fun submit(async: Boolean = false, delay: Long = 0, period: Long = 0, executor: PlatformTask.() -> Unit): PlatformTask {
    val platformTask = PlatformTask()
    val runnable = Runnable { if (!platformTask.isCancelled) executor(platformTask) }
    val plugin = BukkitPlugin.getInstance()
    val scheduler = Bukkit.getScheduler()
    platformTask.task = when {
        period > 0 && async -> scheduler.runTaskTimerAsynchronously(plugin, runnable, delay, period)
        period > 0 -> scheduler.runTaskTimer(plugin, runnable, delay, period)
        delay > 0 && async -> scheduler.runTaskLaterAsynchronously(plugin, runnable, delay)
        delay > 0 -> scheduler.runTaskLater(plugin, runnable, delay)
        async -> scheduler.runTaskAsynchronously(plugin, runnable)
        else -> scheduler.runTask(plugin, runnable)
    }
    if (platformTask.isCancelled) platformTask.task?.cancel()
    return platformTask
}

fun submitAsync(delay: Long = 0, period: Long = 0, executor: PlatformTask.() -> Unit): PlatformTask {
    return submit(async = true, delay = delay, period = period, executor = executor)
}
