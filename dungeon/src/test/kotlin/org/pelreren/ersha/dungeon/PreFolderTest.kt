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

/** dungeon-pre-folder: folders kept for the next run, instance-keep pools of loaded worlds; ItemsAdder's error-folder clean. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PreFolderTest {

    /**
     * The server's root folder; DungeonPlus keeps its data under plugins/DungeonPlus. With
     * PER_CLASS, one server serves the whole class.
     */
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
        // The replace must match the shipped config's text exactly, or pre-folder silently stays
        // off. The new text keeps a pool of 2 castle folders.
        val config = shipped("config.yml")
            .replace("dungeon-pre-folder:\n  enable: false\n  instance-keep: false\n  start-interval: true",
                "dungeon-pre-folder:\n  enable: true\n  instance-keep: false\n  start-interval: false\n  castle:\n    castle: 2")
        writeFile(data, "config.yml", config)
        writeFile(data, "map/castle/level.dat", "")
        writeFile(data, "dungeon/castle/option.yml", "dungeon-init-script: ['\$setmap{name=castle} @init']\n")
        for (file in listOf("monster.yml", "obstacle.yml")) writeFile(data, "dungeon/castle/$file", shipped("dungeon/default/$file"))
        // A dungeon folder left in the world container, which the ItemsAdder clean should remove.
        File(dir, "dungeon_broken").mkdirs()
        console = startServer(dir, "ItemsAdder")
        console.await("载入地牢 castle")
        // The stand-in server is neither Paper nor Purpur: unloadSaveState is true, so nothing is made ahead.
        assertTrue(console.output().any { it.contains("CatServer/Mohist 核心无法使用预缓存功能") })
        assertTrue(caches.list()!!.isEmpty())
        // With ItemsAdder, dungeon folders left in the world container are cleaned away.
        poll { !File(dir, "dungeon_broken").exists() }
        console.run("join Steve")
        console.run("permission Steve dungeon.start")
        console.run("permission Steve dungeon.user")

        val first = run()
        // An ended run's world leaves the server and its folder is moved to dungeon-caches, so the
        // next run reuses the same world name.
        poll { Bukkit.getWorld(first) == null && File(caches, first).isDirectory }
        assertEquals(first, run())
        poll { Bukkit.getWorld(first) == null }

        // This is built from the edited `config`, so pre-folder stays enabled while instance-keep
        // turns on.
        writeFile(data, "config.yml", config.replace("instance-keep: false", "instance-keep: true"))
        console.run("dp reload")
        val kept = run()
        // Five seconds after the end the world leaves the server but stays loaded in the pool.
        poll { Bukkit.getWorld(kept) == null }
        // Only lines printed from here on are checked, so the message must come from the kept
        // world's reuse.
        val from = console.output().size
        assertEquals(kept, run())
        assertTrue(console.output().drop(from).any { it.contains("使用 世界空闲缓存") })
    }

    /** Steve starts castle and leaves it; returns the world's name. */
    private fun run(): String {
        console.run("as Steve dp start castle")
        val world = console.awaitWorld("Steve", "dungeon_castle_")
        console.run("as Steve dp leave")
        console.awaitWorld("Steve", "world ")
        return world
    }
}
