/*
 * Checks script attributes on one server: the shipped script loads at start, and a reload picks up
 * script files written into the plug-in's script folder. Each script that loads prints a
 * registration line with its name, type and priority.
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

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScriptAttributeTest {

    private lateinit var dir: File

    private lateinit var console: Console

    @BeforeAll
    fun start(@TempDir dir: File) {
        this.dir = dir
        console = startServer(dir, "PlaceholderAPI")
    }

    @AfterAll
    fun stop() = console.stop()

    @Test
    fun `the shipped script attribute loads with its placeholder and adds its damage in an attack`() {
        // The start-up output already carries this registration line, because the shipped script
        // loads with the plug-in.
        assertTrue(console.output().any { it.contains("附加伤害 (ATTACK) 注册成功, 优先级 12") })
        console.run("join Steve")
        val steve = console.player("Steve")
        console.hold(steve, item("附加伤害: 5"))
        assertEquals("5.00-5.00", console.run("papi parse Steve %ap_extra_damage%").last())
        // The bare 1 plus the script's 5 makes 6.0.
        assertEquals(6.0, console.hit(steve, console.mob(steve)))
    }

    @Test
    fun `on reload a broken script is reported, the others load with the script tools bound`() {
        val scripts = File(dir, "plugins/AttributePlus/script")
        // A syntax error in one script must not stop the others from loading on reload.
        File(scripts, "broken.js").writeText("var priority = ;")
        File(scripts, "guard.js").writeText("""
            var priority = 20; var combatPower = 1.0; var attributeName = "格挡值"; var attributeType = "DEFENSE"; var placeholder = "guard";
            function onLoad(attr) { return attr; }
            function runDefense(attr, entity, killer) { attr.takeDamage(killer, AttrScriptUtils.getAttrData(entity).getRandomValue("格挡值") * 2); return true; }
        """)
        val reload = console.run("ap reload")
        assertTrue(reload.any { it.contains("脚本属性 broken.js 的 eval() 方法出错") })
        assertTrue(reload.any { it.contains("格挡值 (DEFENSE) 注册成功, 优先级 20") })
        assertTrue(reload.any { it.contains("附加伤害 (ATTACK) 注册成功") })

        console.run("join Alex")
        val alex = console.player("Alex")
        val mob = console.mob(alex)
        console.hold(alex, item("附加伤害: 5"))
        console.hold(mob, item("格挡值: 2"))
        // Alex hits for 1 + 5 = 6, and the mob's guard script takes 格挡值 2 × 2 = 4, which leaves
        // 2.0.
        assertEquals(2.0, console.hit(alex, mob))
    }
}
