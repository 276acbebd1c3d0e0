/*
 * Drives the plug-in's Kotlin API and its Java facade inside one server shared by all tests. Each
 * test joins its own player, so sources added in one test leave the others' numbers alone. Attack
 * is read either from a real hit on a mob through the console or from the lower end of 物理伤害 in the
 * player's attribute data. Additions that arrive asynchronously are awaited with poll, while every
 * removal is asserted at once.
 */
package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.attribute.data.task.TaskFunction
import org.pelreren.ersha.jd.AttributeAPI as JavaAPI

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ApiTest {

    private lateinit var dir: File

    private lateinit var console: Console

    @BeforeAll
    fun start(@TempDir dir: File) {
        this.dir = dir
        console = startServer(dir)
    }

    @AfterAll
    fun stop() = console.stop()

    /**
     * Joins through the console command, then looks the player up by name, so the result is the
     * live player object.
     */
    private fun join(name: String) = console.run("join $name").let { console.player(name) }

    /**
     * Index 0 of the value array is the lower end of a min-max pair; it is taken here as the
     * attack.
     */
    private fun attack(name: String) = AttributeAPI.getAttrData(console.player(name)).getAttributeValue("物理伤害")[0].toDouble()

    @Test
    fun `a source another plug-in adds changes the attack until it takes it`() {
        val steve = join("Steve")
        val mob = console.mob(steve)
        // A bare-handed hit on the mob deals 1.0, so the source's 10 shows as 11.0, and taking the
        // source brings it back to 1.0.
        AttributeAPI.addSourceAttribute(AttributeAPI.getAttrData(steve), "MyPlugin", mutableListOf("物理伤害: 10"))
        assertEquals(11.0, console.hit(steve, mob))
        AttributeAPI.takeSourceAttribute(AttributeAPI.getAttrData(steve), "MyPlugin")
        assertEquals(1.0, console.hit(steve, mob))
    }

    @Test
    fun `sources from an item, a value map and several items add up`() {
        val data = AttributeAPI.getAttrData(join("Alex"))
        AttributeAPI.addSourceAttribute(data, "item", item("物理伤害: 1"))
        // The map gives 2 as both min and max; with the item's 1 and the two items' 3 and 4, the
        // total is 10.
        AttributeAPI.addSourceAttribute(data, "map", hashMapOf("物理伤害" to arrayOf<Number>(2, 2)))
        AttributeAPI.addSourceAttributeFromItems(data, "items", listOf(item("物理伤害: 3"), item("物理伤害: 4")))
        assertEquals(10.0, attack("Alex"))
        // Adding under the existing name "item" replaces its 1 with 5 rather than adding to it, so
        // 10 - 1 + 5 = 14.
        AttributeAPI.addSourceAttribute(data, "item", AttributeAPI.getAttributeSource(mutableListOf("物理伤害: 5")))
        assertEquals(14.0, attack("Alex"))
    }

    @Test
    fun `a persistent source outlasts a rejoin until it is taken`() {
        // The value shows up only after polling, so this add is not visible on the next line.
        AttributeAPI.addPersistentSourceAttribute(AttributeAPI.getAttrData(join("Notch")), "vip", listOf("物理伤害: 7"), 600.0)
        poll("the persistent source") { attack("Notch") == 7.0 }
        console.run("quit Notch")
        join("Notch")
        poll("the persistent source after rejoining") { attack("Notch") == 7.0 }
        AttributeAPI.takePersistentSourceAttribute(AttributeAPI.getAttrData(console.player("Notch")), "vip")
        // Taking the persistent source applies at once and leaves 0.0, since the player holds
        // nothing.
        assertEquals(0.0, attack("Notch"))
    }

    @Test
    fun `data, names and conditions`() {
        val player = join("Dinnerbone")
        console.hold(player, item("物理伤害: 6"))
        assertEquals(6.0, attack("Dinnerbone"))
        // The Kotlin and Java APIs hand out the very same data object for a player.
        assertSame(AttributeAPI.getAttrData(player), JavaAPI.getAttrData(player))
        assertEquals("物理伤害", AttributeAPI.getServerAttributeName("物理伤害"))
        assertEquals("attack", AttributeAPI.getAttribute("物理伤害")!!.placeholder)
        assertTrue(AttributeAPI.allServerKey().contains("暴击几率"))
        val item = item("物理伤害: 6", "装备等级: 10")
        // The item needs 装备等级 10, so the check fails until the player's level is set to 10.
        assertFalse(AttributeAPI.checkCondition(player, item))
        player.level = 10
        assertTrue(AttributeAPI.checkCondition(player, item))
    }

    @Test
    fun `entity tasks run once their time is up`() {
        val player = join("Jeb")
        var kotlinTask = false
        var javaTask = false
        AttributeAPI.runEntityTask(100, "kotlin", player) { kotlinTask = true }
        // The Java path takes a TaskFunction object instead of a Kotlin lambda; both tasks are
        // awaited together.
        AttributeAPI.runJvmEntityTask(100, "java", player, false, object : TaskFunction {
            override fun invoke() {
                javaTask = true
            }
        })
        poll("both tasks") { kotlinTask && javaTask }
    }

    @Test
    fun `the Java facade adds later, deletes at once and names sources by class`() {
        val player = join("Grumm")
        // The facade's add is asynchronous, hence the poll, while its delete takes effect before
        // the next line.
        JavaAPI.addAttribute(player, "Old", listOf("物理伤害: 3"))
        poll("the asynchronous add") { attack("Grumm") == 3.0 }
        assertEquals(AttributeAPI.getAttrData(player).combatPower, JavaAPI.getCombatPower(player))
        JavaAPI.deleteAttribute("Grumm", "Old")
        assertEquals(0.0, attack("Grumm"))
        // Passing a class names the source after that class, and saveAttribute returns the class's
        // name.
        JavaAPI.addAttribute("Grumm", ApiTest::class.java, listOf("物理伤害: 4"))
        poll("the add by class") { attack("Grumm") == 4.0 }
        JavaAPI.removeAttribute("Grumm", ApiTest::class.java)
        assertEquals(0.0, attack("Grumm"))
        assertEquals(ApiTest::class.java.name, JavaAPI.saveAttribute("Grumm", ApiTest::class.java))
        assertEquals("物理伤害", JavaAPI.getPluginAttributeList()["物理伤害"])
    }
}
