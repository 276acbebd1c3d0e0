// Stand-in for TabooLib's task functions: submit/submitAsync over the Bukkit scheduler.
package org.pelreren.ersha.taboolib.common.platform.function

import org.bukkit.Bukkit
import org.pelreren.ersha.taboolib.common.platform.service.PlatformExecutor
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

/**
 * This task is never linked to the Bukkit task, so nothing can cancel it through this object,
 * unlike TabooLib, whose task has cancel().
 */
private class BukkitPlatformTask : PlatformExecutor.PlatformTask

/**
 * Runs [executor] on the main thread (or a pool thread when [async]) after [delay] ticks, and again every
 * [period] ticks when [period] is above 0. With [now] (and no delay or period) it runs at once on the calling
 * thread.
 */
fun submit(
    now: Boolean = false,
    async: Boolean = false,
    delay: Long = 0,
    period: Long = 0,
    executor: PlatformExecutor.PlatformTask.() -> Unit
): PlatformExecutor.PlatformTask {
    val platformTask = BukkitPlatformTask()
    if (now && delay <= 0 && period <= 0) {
        executor(platformTask)
        return platformTask
    }
    val runnable = Runnable { executor(platformTask) }
    val plugin = BukkitPlugin.getInstance()
    val scheduler = Bukkit.getScheduler()
    when {
        period > 0 && async -> scheduler.runTaskTimerAsynchronously(plugin, runnable, delay, period)
        period > 0 -> scheduler.runTaskTimer(plugin, runnable, delay, period)
        delay > 0 && async -> scheduler.runTaskLaterAsynchronously(plugin, runnable, delay)
        delay > 0 -> scheduler.runTaskLater(plugin, runnable, delay)
        async -> scheduler.runTaskAsynchronously(plugin, runnable)
        else -> scheduler.runTask(plugin, runnable)
    }
    return platformTask
}

fun submitAsync(delay: Long = 0, period: Long = 0, executor: PlatformExecutor.PlatformTask.() -> Unit): PlatformExecutor.PlatformTask {
    return submit(async = true, delay = delay, period = period, executor = executor)
}
