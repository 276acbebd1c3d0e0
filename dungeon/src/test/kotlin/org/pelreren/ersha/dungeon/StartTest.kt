/*
 * Starts a fresh server in a JUnit temp folder for each test and checks that a clean start logs no
 * exception or SEVERE line. It then checks that the named components register and that the
 * plug-in's placeholders are listed. The help is read twice: from the console it shows the admin
 * line save-region, while a player with no permissions sees leave but not reload.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StartTest {

    @TempDir
    lateinit var dir: File

    private lateinit var console: Console

    @AfterEach
    fun stop() = console.stop()

    @Test
    fun `starts next to the attribute plug-in, registers its components and prints the help, admin lines only to an admin`() {
        // Both plug-ins, as ./start loads them.
        console = startServer(dir)
        // Components register on the first tick after the start.
        console.await("组件注册完成")
        val started = console.output()
        // "Exception" and "[SEVERE]" are checked across every line printed up to the registration
        // line.
        assertFalse(started.any { "Exception" in it || "[SEVERE]" in it }, "no exception at the start")
        for (component in listOf("DungeonTeleportScript", "TeamKickOfflinePlayerCondition", "DungeonBreakTypeScript")) {
            assertTrue(started.any { it.contains("注册组件 $component") }, "$component registered")
        }
        // Placeholders register without a message; the plug-in lists them per registering plug-in.
        assertTrue(console.run("dp placeholder DungeonPlus").any { it.contains("random") })

        val help = console.run("dp")
        assertTrue(help.any { it.contains("DungeonPlus v") })
        assertTrue(help.any { it.contains("save-region") })

        console.run("join Steve")
        // Only lines sent to Steve count; the console's own lines are dropped. Steve was given no
        // permissions, so reload must be missing.
        val steve = console.run("as Steve dp").filter { it.startsWith("[Steve]") }
        assertTrue(steve.any { it.contains("leave") })
        assertFalse(steve.any { it.contains("reload") })
    }
}
