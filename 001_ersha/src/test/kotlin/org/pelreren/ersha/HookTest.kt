/*
 * Starts a new server for each test with the plug-in names that test passes on. Every edit to
 * attribute.yml and every file for the other plug-in is written into the temporary folder before
 * start(). Steve and Alex join every server, and the tests check the damage, health and experience
 * lines that are printed. A sword with 物理伤害 10 hits for 11.00 when nothing else changes it.
 */
package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

/** The bow and shield mechanisms and the hooks into the MythicMobs, SkillAPI and Magic stand-ins. */
class HookTest {

    @TempDir
    lateinit var dir: File

    private lateinit var console: Console

    @AfterEach
    fun stop() = console.stop()

    private fun start(vararg standIns: String) {
        console = startServer(dir, *standIns)
        console.run("join Steve")
        console.run("join Alex")
    }

    @Test
    fun `with shoot enabled shoot_speed raises the arrow's speed and so its damage`() {
        // Shooting is switched on and spread is set to 0.0 before the server reads attribute.yml.
        attributeYml(dir, "      shoot:\n        enable: false" to "      shoot:\n        enable: true", "spread: 3.0" to "spread: 0.0")
        start()
        console.give("Steve", "hand", "BOW Longbow | 射击速度: 50")
        assertHas(console.run("shoot Steve Alex"), "Steve shoots Alex (arrow speed 2.50): damage 5.00")
    }

    @Test
    fun `a shield blocks fully, then during its cooldown by shield_block, and break_shield ignores it`() {
        start()
        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 物理伤害: 10")
        console.give("Alex", "offhand", "SHIELD Guard | 盾牌格挡: 50")
        console.run("block Alex on")
        // With the shield raised, the first hit is blocked whole.
        assertHas(console.run("attack Steve Alex"), "Steve attacks Alex: damage 0.00")
        val cooling = console.run("attack Steve Alex")
        // During the cooldown, 盾牌格挡 50 takes half the hit: 11 × 50 % = 5.50.
        assertHas(cooling, "Steve attacks Alex: damage 5.50")
        assertTrue(cooling.any { it.startsWith("[Alex] 盾牌冷却中, 还需 ") }, "no cooldown message in $cooling")

        console.give("Alex", "offhand", "SHIELD Guard | 破盾几率: 100")
        // With 破盾几率 100 the shield is ignored and the full 11.00 lands.
        assertHas(console.run("attack Steve Alex"), "Steve attacks Alex: damage 11.00")
    }

    @ParameterizedTest
    @ValueSource(strings = ["MythicMobs", "MythicMobs5"])
    fun `a MythicMobs mob gets its attribute lines, its attack mechanic hits with them, a summon inherits`(mythicMobs: String) {
        attributeYml(dir, "      summon:\n        enable: false" to "      summon:\n        enable: true")
        // Brute has 物理伤害 2 and an onAttack skill with v=3; Minion's display name carries the [召唤]
        // mark used in the attack command below.
        writeFile(dir, "plugins/MythicMobs/Mobs/mobs.yml", "Brute:\n  Type: ZOMBIE\n  Display: Brute\n  attribute:\n" +
            "    - '物理伤害: 2'\n  Skills:\n    - attack{v=3} @target ~onAttack\nMinion:\n  Type: WOLF\n  Display: '[召唤]Minion'\n")
        PluginHookManager.MYTHIC_MOBS_LISTENER = false // the plug-in's classes outlive the servers of earlier tests
        start(mythicMobs)
        console.run("mm mobs spawn Brute")
        val hit = console.run("attack Brute Alex")
        // The plain attack hits for 4.00, and the mechanic's v=3 plus the 2 from the attribute
        // lines gives 5.00.
        assertHas(hit, "Brute attacks Alex: damage 4.00")
        assertHas(hit, "[Alex] Brute 对你造成 5.00 点伤害")

        console.give("Steve", "hand", "DIAMOND_SWORD Blade | 物理伤害: 10 | 召唤强度: 50")
        // The minion is summoned for Steve, whose 召唤强度 50 lets it inherit from his attributes.
        console.run("mm mobs summon Minion Steve")
        assertHas(console.run("attack [召唤]Minion Alex"), "[召唤]Minion attacks Alex: damage 7.00")
    }

    @Test
    fun `a SkillAPI skill skips the item check and the switched-off defense, exp_addition raises class exp`() {
        attributeYml(dir, "defense-attribute: true" to "defense-attribute: false")
        writeFile(dir, "plugins/SkillAPI/players/Steve.yml", "class: Warrior\nskills:\n  Strike: 6\n")
        start("SkillAPI")
        console.give("Steve", "hand", "BOW Longbow | 物理伤害: 10 | 经验加成: 50")
        console.give("Alex", "chest", "IRON_CHESTPLATE Plate | 物理防御: 4")
        // With defense switched off, the 4 of 物理防御 is not taken: the skill's 6 plus the bow's 10
        // bring health from 20.00 to 4.00.
        assertHas(console.run("as Steve class cast Strike Alex"), "[Steve] Strike hits Alex: health 20.00 -> 4.00")

        console.run("spawn zombie")
        console.run("as Steve class cast Strike Zombie")
        // Only the second cast's output is checked; 经验加成 50 adds 50 % of the 5.0 exp, which is
        // 2.5.
        assertHas(console.run("as Steve class cast Strike Zombie"), "[Steve] 获得经验 5.0 + 加成 2.5 = 7.5")
    }

    @ParameterizedTest
    @ValueSource(booleans = [false, true])
    fun `Magic spell damage is left alone unless magicDamage, then it skips the item check`(magicDamage: Boolean) {
        attributeYml(dir, "magicDamage: false" to "magicDamage: $magicDamage")
        writeFile(dir, "plugins/Magic/spells.yml", "missile: 5\n")
        start("Magic")
        console.give("Steve", "hand", "BOW Longbow | 物理伤害: 10")
        // With magicDamage on, the bow's 10 joins the spell's 5 and leaves 5.00 of 20; without it
        // only the 5 lands and 15.00 remains.
        assertHas(console.run("as Steve cast missile Alex"), "[Steve] missile hits Alex: health 20.00 -> " + if (magicDamage) "5.00" else "15.00")
    }
}
