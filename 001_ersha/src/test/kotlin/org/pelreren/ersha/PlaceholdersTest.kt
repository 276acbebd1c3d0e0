/*
 * Parses PlaceholderAPI text for players on one server. Each test joins its own player, adds an
 * API source named test and compares the printed result. parse runs the papi parse command and
 * keeps only the last output line.
 */
package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.pelreren.ersha.api.AttributeAPI

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PlaceholdersTest {

    private lateinit var dir: File

    private lateinit var console: Console

    @BeforeAll
    fun start(@TempDir dir: File) {
        this.dir = dir
        console = startServer(dir, "PlaceholderAPI")
    }

    @AfterAll
    fun stop() = console.stop()

    private fun parse(player: String, text: String) = console.run("papi parse $player $text").last()

    @Test
    fun `ap answers min-max, min, max, random, health with the default health, and combat power`() {
        console.run("join Steve")
        val data = AttributeAPI.getAttrData(console.player("Steve"))
        AttributeAPI.addSourceAttribute(data, "test", mutableListOf("物理伤害: 10 - 20", "生命力: 50"))
        // The %ap_health% range is the default 100 plus the source's 50; min and max can be picked
        // with : or #.
        assertEquals("10.00-20.00 10.00 20.00 150.00-150.00", parse("Steve", "%ap_attack% %ap_attack:min% %ap_attack#max% %ap_health%"))
        // random returns a number between the min of 10 and the max of 20.
        assertTrue(parse("Steve", "%ap_attack:random%").toDouble() in 10.0..20.0)
        assertEquals("%.2f".format(data.combatPower), parse("Steve", "%ap_combatPower%"))
        assertTrue(data.combatPower > 0)
    }

    @Test
    fun `a cached placeholder shows its value from the last session once after login`() {
        console.run("join Alex")
        val data = AttributeAPI.getAttrData(console.player("Alex"))
        AttributeAPI.addSourceAttribute(data, "test", mutableListOf("物理伤害: 10"))
        val power = parse("Alex", "%ap_combatPower%")
        val uuid = console.player("Alex").uniqueId
        console.run("quit Alex")
        // The quit's inventory close starts an async refresh that may make data for the player just gone
        // (without its stored values); drop it as the next quit would, so the join reads the stored row.
        console.run("wait 0.3")
        AttributePlus.attributeManager.remove(uuid)
        console.run("join Alex")
        // The first read gives the stored value from before the quit; the second gives the current
        // 0.00, since the new data has no source.
        assertEquals("$power 0.00", parse("Alex", "%ap_combatPower% %ap_combatPower%"))
    }

    @Test
    fun `apcentral answers a source's value, equipment slots included, and the percentage sum`() {
        console.run("join Herobrine")
        val player = console.player("Herobrine")
        console.hold(player, item("物理伤害: 10", "物理伤害: 5(%)"))
        AttributeAPI.addSourceAttribute(AttributeAPI.getAttrData(player), "test", mutableListOf("物理伤害: 10 - 20", "物理伤害: 10(%)"))
        // HAND gives the held item's flat 10 and test gives 20 for its 10 - 20 line, while PERCENT
        // sums the 5 and the 10. A missing attribute or source reads 0.0.
        assertEquals("10.0 20.0 15.0 0.0 0.0", parse("Herobrine",
            "%apcentral_SOURCE_HAND_物理伤害% %apcentral_SOURCE_test_物理伤害% %apcentral_PERCENT_物理伤害% %apcentral_SOURCE_test_护甲% %apcentral_SOURCE_none_物理伤害%"))
    }
}
