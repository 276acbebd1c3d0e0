/*
 * Runs one server for the whole class, started with a shipped attribute.yml whose
 * healthRestoreTime is lowered to 1, and drives it through console commands such as give, close,
 * hold, drop, pickup and mob. Each test joins its own player, so items and health from one test do
 * not carry into another. Changes show up only after the command returns, so values are polled
 * instead of read once.
 */
package org.pelreren.ersha

import java.io.File
import java.util.UUID
import org.bukkit.craftbukkit.Console
import org.bukkit.entity.LivingEntity
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.enums.AttributeName

/** Update attributes, health restore, refresh triggers, the rate-limit kick and mob attributes; one server, a player per test. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class UpdateAttributeTest {

    private lateinit var console: Console

    @BeforeAll
    fun start(@TempDir dir: File) {
        // With the restore interval cut from 10 to 1 second, the restore test sees two heals well
        // inside poll's ten-second limit.
        val attribute = AttributePlus::class.java.getResource("/attribute.yml")!!.readText()
        File(dir, "plugins/AttributePlus").mkdirs()
        File(dir, "plugins/AttributePlus/attribute.yml").writeText(attribute.replace("healthRestoreTime: 10", "healthRestoreTime: 1"))
        console = startServer(dir)
    }

    @AfterAll
    fun stop() = console.stop()

    @Test
    fun `health sets max health to defaultHealth plus value and moving the walk speed, back to defaults without the item`() {
        console.run("join Hana")
        val hana = console.player("Hana")
        console.run("give Hana hand DIAMOND_SWORD Blade | 生命力: 50 | 移速加成: 50")
        console.run("close Hana")
        // defaultHealth 100 plus 生命力 50 gives 150.
        poll("max health 150") { hana.maxHealth == 150.0 }
        poll("walk speed 0.35") { hana.walkSpeed == 0.35f }
        // The health bar stays scaled to 40 whatever the max health is.
        assertEquals(40.0, hana.healthScale)

        // Switching to slot 1 empties the main hand, so both values must fall back to 100 and
        // 0.25.
        console.run("hold Hana 1")
        poll("max health 100") { hana.maxHealth == 100.0 }
        poll("walk speed 0.25") { hana.walkSpeed == 0.25f }
    }

    @Test
    fun `restore and restore_ratio heal every healthRestoreTime seconds`() {
        console.run("join Remy")
        val remy = console.player("Remy")
        // past the stored-health sync 30 ticks after join
        console.server().awaitTicks(40)
        console.run("give Remy hand GOLDEN_APPLE | 生命恢复: 3 | 恢复比例: 10")
        console.run("close Remy")
        // Records each new health value, starting with the current one, so three entries mean two
        // restores were seen.
        val seen = mutableListOf(remy.health)
        poll("two restores") {
            if (remy.health != seen.last()) seen.add(remy.health)
            seen.size == 3
        }
        // 3 restore + 10 % of the max health 100, once a second
        assertEquals(listOf(20.0, 33.0, 46.0), seen)
    }

    @Test
    fun `dropping the held item and picking it up into the empty hand refresh the attributes`() {
        console.run("join Dora")
        val dora = console.player("Dora")
        console.run("give Dora hand GOLDEN_APPLE | 生命力: 20")
        console.run("close Dora")
        poll("max health 120") { dora.maxHealth == 120.0 }
        // Dropping empties the hand, so the 生命力 bonus must go away with no close or hold command.
        console.run("drop Dora")
        poll("max health 100 after the drop") { dora.maxHealth == 100.0 }
        // The pickup lands in the now empty main hand, which is what brings 120 back.
        assertTrue(console.run("pickup Dora").any { it.contains("Dora picks up GOLDEN_APPLE") })
        poll("max health 120 after the pickup") { dora.maxHealth == 120.0 }
    }

    @Test
    fun `toggling or closing too fast kicks the player`() {
        console.run("join Tom")
        console.run("give Tom 1 STICK")
        // 26 repetitions of " 1 0" send 52 slot changes in one command, just over the 50 named in
        // the kick message.
        val toggles = console.run("hold Tom" + " 1 0".repeat(26))
        assertTrue(toggles.contains("Tom was cut off: Packets too many (Fast Toggle > 50)"), toggles.toString())

        console.run("join Cleo")
        // 101 closes leave Cleo online while 102 kick Carl, so the Fast Close limit lies between
        // those two counts.
        console.run("close Cleo 101")
        assertNotNull(console.player("Cleo"), "101 closes in one window stay under the limit")
        console.run("join Carl")
        assertTrue(console.run("close Carl 102").contains("Carl was cut off: Packets too many (Fast Close > 100)"))
    }

    @Test
    fun `a spawned mob passing the name filter gets its equipment's attributes, dropped on death`() {
        val plain = console.run("mob ZOMBIE Zombie ; hand DIAMOND_SWORD | 物理伤害: 10")
        val tagged = console.run("mob ZOMBIE [怪物]Zombie ; hand DIAMOND_SWORD | 物理伤害: 10 ; head IRON_HELMET | 物理防御: 4")
        // This relies on one Spawned line per command, each with the UUID in parentheses, so
        // mobs[0] is the plain zombie and mobs[1] the [怪物] one.
        val mobs = (plain + tagged).mapNotNull { Regex("Spawned ZOMBIE .*\\((.+)\\)").find(it) }
            .map { console.server().getEntity(UUID.fromString(it.groupValues[1])) as LivingEntity }
        val data = AttributePlus.attributeManager.entityAttributeData
        poll("the tagged mob's attributes") {
            // Waits for the helmet's 物理防御 4 as the first DEFENSE value, then checks the sword's
            // 物理伤害 10 through the API.
            data[mobs[1].uniqueId]?.getAttributeValue(AttributeName.DEFENSE.toServerName())?.get(0) == 4.0
        }
        assertEquals(10.0, AttributeAPI.getAttrData(mobs[1]).getRandomValue(AttributeName.ATTACK.toServerName()))
        assertFalse(data.containsKey(mobs[0].uniqueId), "a mob outside the filter gets no attributes")

        console.run("kill ${mobs[1].uniqueId}")
        // Checked straight after the kill with no poll, so the entry must already be gone once the
        // kill command returns.
        assertFalse(data.containsKey(mobs[1].uniqueId), "dropped on death")
    }
}
