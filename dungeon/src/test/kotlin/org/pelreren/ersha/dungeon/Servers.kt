package org.pelreren.ersha.dungeon

import java.io.File
import org.bukkit.craftbukkit.Console
import org.pelreren.ersha.AttributePlus

/** Starts the stand-in server with both plug-ins, as the README's start command loads them. */
fun startServer(dir: File, vararg standIns: String): Console = Console.start(dir,
    listOf(AttributePlus::class.java, DungeonPlus::class.java).map { File(it.protectionDomain.codeSource.location.toURI()) }, standIns.toList())

/** A file DungeonPlus ships, e.g. config.yml. */
fun shipped(path: String) = File(File(DungeonPlus::class.java.protectionDomain.codeSource.location.toURI()), path).readText()

/** Writes a file under [dir] (the server or the DungeonPlus data folder), its folders made. */
fun writeFile(dir: File, path: String, text: String) = File(dir, path).apply { parentFile.mkdirs() }.writeText(text)

/** Waits up to 20 seconds for [done] to hold, checking every 100 ms; fails when it never does. */
fun poll(done: () -> Boolean) {
    // 20-second deadline, checked before each 100 ms sleep.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        // check throws IllegalStateException, which fails the calling test.
        check(System.currentTimeMillis() < end) { "Timed out waiting" }
        Thread.sleep(100)
    }
}

/** Waits until a line printed since line [from] contains [text]. */
fun Console.await(text: String, from: Int = 0) = poll { output().drop(from).any { it.contains(text) } }

/** The player's line of the console's `where`. */
fun Console.where(player: String): String = run("where").single { it.startsWith("$player is in world ") }

/** Waits until the player is in a world whose name starts with [prefix]; returns the world's name. */
fun Console.awaitWorld(player: String, prefix: String): String {
    // A prefix of "world " with its trailing space matches only the world named world, not others
    // starting with "world".
    poll { run("where").any { it.startsWith("$player is in world $prefix") } }
    // "Steve is in world NAME ..." splits so that NAME is word 4.
    return where(player).split(" ")[4]
}
