package org.pelreren.ersha.dungeon

import java.io.File
import java.nio.file.Files
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.pelreren.ersha.AttributePlus

/** dungeon-pre-folder: folders kept for the next run, instance-keep pools of loaded worlds; ItemsAdder's error-folder clean. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PreFolderTest {

    private val dir: File = Files.createTempDirectory("dungeon-prefolder").toFile()
    private val data = File(dir, "plugins/DungeonPlus")
    private val caches = File(data, "dungeon-caches")
    private lateinit var console: Console

    @AfterAll
    fun stop() {
        console.stop()
        dir.deleteRecursively()
    }

    @Test
    fun `a run's world folder is kept and used again, with instance-keep its world stays loaded apart from the server`() {
        val plugins = listOf(AttributePlus::class.java, DungeonPlus::class.java).map { File(it.protectionDomain.codeSource.location.toURI()) }
        val config = File(plugins[1], "config.yml").readText()
            .replace("dungeon-pre-folder:\n  enable: false\n  instance-keep: false\n  start-interval: true",
                "dungeon-pre-folder:\n  enable: true\n  instance-keep: false\n  start-interval: false\n  castle:\n    castle: 2")
        write("config.yml", config)
        write("map/castle/level.dat", "")
        write("dungeon/castle/option.yml", "dungeon-init-script: ['\$setmap{name=castle} @init']\n")
        for (file in listOf("monster.yml", "obstacle.yml")) write("dungeon/castle/$file", File(plugins[1], "dungeon/default/$file").readText())
        File(dir, "dungeon_broken").mkdirs()
        console = Console.start(dir, plugins, listOf("ItemsAdder"))
        await("载入地牢 castle")
        // The stand-in server is neither Paper nor Purpur: unloadSaveState is true, so nothing is made ahead.
        assertTrue(console.output().any { it.contains("CatServer/Mohist 核心无法使用预缓存功能") })
        assertTrue(caches.list()!!.isEmpty())
        // With ItemsAdder, dungeon folders left in the world container are cleaned away.
        poll { !File(dir, "dungeon_broken").exists() }
        console.run("join Steve")
        console.run("permission Steve dungeon.start")
        console.run("permission Steve dungeon.user")

        val first = run()
        poll { Bukkit.getWorld(first) == null && File(caches, first).isDirectory }
        assertEquals(first, run())
        poll { Bukkit.getWorld(first) == null }

        write("config.yml", config.replace("instance-keep: false", "instance-keep: true"))
        console.run("dp reload")
        val kept = run()
        // Five seconds after the end the world leaves the server but stays loaded in the pool.
        poll { Bukkit.getWorld(kept) == null }
        val from = console.output().size
        assertEquals(kept, run())
        assertTrue(console.output().drop(from).any { it.contains("使用 世界空闲缓存") })
    }

    /** Steve starts castle and leaves it; returns the world's name. */
    private fun run(): String {
        console.run("as Steve dp start castle")
        poll { console.run("where").any { it.startsWith("Steve is in world dungeon_castle_") } }
        val world = console.run("where").single { it.startsWith("Steve is in world ") }.split(" ")[4]
        console.run("as Steve dp leave")
        poll { console.run("where").any { it.startsWith("Steve is in world world ") } }
        return world
    }

    private fun write(path: String, text: String) = File(data, path).apply { parentFile.mkdirs() }.writeText(text)

    private fun await(text: String) = poll { console.output().any { it.contains(text) } }

    private fun poll(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(100)
        }
    }
}
