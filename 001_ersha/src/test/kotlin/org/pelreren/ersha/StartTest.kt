/*
 * Boots a fresh server in a temporary folder for each test, then checks from the console output
 * that the plug-in registers its attributes and read components, that the console's help lists the
 * admin subcommands, and that a joined player's help leaves out reload.
 */
package org.pelreren.ersha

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
    fun `starts, registers the built-in attributes and prints the help, admin lines only to an admin`() {
        console = startServer(dir)
        val started = console.output()
        assertTrue(started.any { it.contains("物理伤害 (ATTACK)") }, "built-in attributes registered")
        assertTrue(started.any { it.contains("AdvancedAttributeValueRead") }, "read components registered")

        val help = console.run("ap")
        assertTrue(help.any { it.contains("AttributePlus v") })
        assertTrue(help.any { it.contains("del-persistent") })

        console.run("join Steve")
        // Keeps only the lines addressed to Steve, so help printed to the console cannot satisfy
        // these checks.
        val steve = console.run("as Steve ap").filter { it.startsWith("[Steve]") }
        assertTrue(steve.any { it.contains("stats") })
        assertFalse(steve.any { it.contains("reload") })
    }
}
