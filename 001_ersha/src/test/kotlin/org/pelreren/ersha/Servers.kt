package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.Assertions.assertTrue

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

/** Writes a file of the server folder (before the start), e.g. a stand-in plug-in's data. */
fun writeFile(dir: File, path: String, text: String) = File(dir, path).apply { parentFile.mkdirs() }.writeText(text)

/** Writes the shipped attribute.yml into the server folder (before the start) with each replacement made. */
fun attributeYml(dir: File, vararg edits: Pair<String, String>) = writeFile(dir, "plugins/AttributePlus/attribute.yml",
    edits.fold(AttributePlus::class.java.getResource("/attribute.yml")!!.readText()) { text, (from, to) -> text.replace(from, to) })

/** Gives the item, closes the inventory and waits until the player's attributes hold the item's first lore key. */
fun Console.give(player: String, slot: String, item: String) {
    run("give $player $slot $item")
    run("close $player")
    val key = item.substringAfter("| ").substringBefore(":")
    val uuid = player(player).uniqueId
    val until = System.currentTimeMillis() + 5000
    while (AttributePlus.attributeManager.entityAttributeData[uuid]?.attributeValue?.containsKey(key) != true) {
        assertTrue(System.currentTimeMillis() < until, "$player's attributes never read $key")
        Thread.sleep(20)
    }
}

fun assertHas(lines: List<String>, line: String) = assertTrue(lines.contains(line), "no '$line' in $lines")
