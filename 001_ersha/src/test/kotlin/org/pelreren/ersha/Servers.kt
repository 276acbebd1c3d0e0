package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console

/**
 * Starts the stand-in server with this plug-in, as the README's start command does.
 */
fun startServer(dir: File, vararg standIns: String): Console =
    Console.start(dir, listOf(File(AttributePlus::class.java.protectionDomain.codeSource.location.toURI())), standIns.toList())

/** Waits up to ten seconds for [done] to hold, checking every 50 ms; fails when it never does. */
fun poll(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(50)
    }
}
