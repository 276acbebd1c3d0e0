/*
 * Starts a fresh server for each test in a temporary folder, joins Steve and Alex, gives them
 * items through the console and checks the damage lines and messages each attack prints. A bare
 * hand deals 1.00, so a sword with 物理伤害 10 hits for 11.00 before defense or crit changes it.
 */
package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Attacks between two players (and a mob) holding items whose lore carries the shipped attribute keys. */
class AttackTest {

    @TempDir
    lateinit var dir: File

    private lateinit var console: Console

    /**
     * Each test has its own server, so the server is stopped after every test.
     */
    @AfterEach
    fun stop() = console.stop()

    /**
     * Extra names are passed on to startServer, such as HolographicDisplays below.
     */
    private fun start(vararg standIns: String) {
        console = startServer(dir, *standIns)
        console.run("join Steve")
        console.run("join Alex")
    }

    @Test
    fun `attack adds, defense subtracts with its message, pve attack only against a mob`() {
        start()
        console.run("spawn zombie")
        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 物理伤害: 10 | PVE伤害: 5")
        console.give("Alex", "chest", "IRON_CHESTPLATE Plate | 物理防御: 4")

        // 11 minus the 4 of 物理防御 gives 7.00, and Alex's 20 health drops to 13.00.
        val hit = console.run("attack Steve Alex")
        assertHas(hit, "Steve attacks Alex: damage 7.00")
        assertTrue(hit.any { it.startsWith("  Alex: health 13.00/") }, "Alex's health in $hit")
        assertHas(hit, "[Alex] 你抵消了来自 Steve 的 4.00 点伤害,最终于伤害 7.00")
        // Against the zombie the PVE伤害 5 counts as well: 11 + 5 = 16.00.
        assertHas(console.run("attack Steve Zombie"), "Steve attacks Zombie: damage 16.00")
    }

    @Test
    fun `a sure crit adds crit_rate less crit_damage_resist, crit_dodge stops it`() {
        start()
        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 物理伤害: 10 | 暴击几率: 100 | 暴伤倍率: 50")
        console.give("Alex", "chest", "IRON_CHESTPLATE Plate | 暴伤抵抗: 10")
        val crit = console.run("attack Steve Alex")
        // The crit adds 11 × (50 − 10) % = 4.40, which gives 15.40.
        assertHas(crit, "Steve attacks Alex: damage 15.40")
        assertHas(crit, "[Steve] 暴击! 对 Alex 额外造成 4.40 点暴击伤害,最终伤害 15.40")

        // Giving the chest slot again replaces the plate, so 暴伤抵抗 is gone and 暴击闪避 100 stops the
        // crit, leaving 11.00.
        console.give("Alex", "chest", "IRON_CHESTPLATE Plate | 暴击闪避: 100")
        assertHas(console.run("attack Steve Alex"), "Steve attacks Alex: damage 11.00")
    }

    @Test
    fun `a sure dodge cancels the attack`() {
        start()
        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 物理伤害: 10")
        console.give("Alex", "chest", "IRON_CHESTPLATE Plate | 闪避几率: 100")
        val dodge = console.run("attack Steve Alex")
        assertHas(dodge, "Steve attacks Alex: cancelled")
        assertHas(dodge, "[Alex] 你避开了 Steve 的攻击")
    }

    @Test
    fun `remote immune cancels an arrow, and the bow is refused for melee`() {
        start()
        console.give("Steve", "hand", "BOW Longbow | 物理伤害: 10")
        console.give("Alex", "chest", "IRON_CHESTPLATE Plate | 远程免疫: 100")
        val shot = console.run("shoot Steve Alex")
        assertHas(shot, "Steve shoots Alex (arrow speed 3.00): cancelled")
        assertHas(shot, "[Alex] 你免疫了对方此处远程伤害!")

        val melee = console.run("attack Steve Alex")
        assertHas(melee, "[Steve] BOW 无法用于近战攻击")
        // Refused for melee, the bow's lore counts for nothing, and the hit is the bare 1.00.
        assertHas(melee, "Steve attacks Alex: damage 1.00")
    }

    @Test
    fun `a formula in attribute yml is evaluated by the JavaScript engine`() {
        // The formula returns max(3, 8) = 8, and the expected 9.00 is the bare 1.00 plus that 8.
        attributeYml(dir, "  key:\n" to "  formula:\n    crit: 'Math.max({entityA:暴伤倍率}, 8)'\n  key:\n")
        start()
        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 暴击几率: 100 | 暴伤倍率: 3")
        assertHas(console.run("attack Steve Alex"), "Steve attacks Alex: damage 9.00")
    }

    @Test
    fun `with HolographicDisplays the attacker sees a hologram for two seconds`() {
        start("HolographicDisplays")
        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 物理伤害: 10")
        console.run("attack Steve Alex")
        // The removal is awaited first; by then the line shown before it must already be in the
        // output.
        poll("the hologram's removal") { console.output().contains("[Steve] hologram removed: [!] Steve [!] | 物理伤害 11.00") }
        assertHas(console.output(), "[Steve] hologram: [!] Steve [!] | 物理伤害 11.00")
    }
}
