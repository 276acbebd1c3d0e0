package org.pelreren.ersha

import java.io.File
import org.bukkit.Material
import org.bukkit.craftbukkit.Console
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The /ap sub-commands, run as the console or as a player. */
class CommandTest {

    @TempDir
    lateinit var dir: File

    private lateinit var console: Console

    @AfterEach
    fun stop() = console.stop()

    private fun start(vararg standIns: String) {
        console = startServer(dir, *standIns)
        console.run("join Steve")
        console.run("op Steve")
    }

    private fun maxHealth() = console.player("Steve").maxHealth

    @Test
    fun `stats opens the GUI with PlaceholderAPI values and cancels clicks in it`() {
        start("PlaceholderAPI")
        val menu = console.run("as Steve ap stats")
        assertTrue(menu.contains("[Steve] menu Steve 属性面板:"), menu.toString())
        assertTrue(menu.any { it.contains("slot 15: 其他属性 [战斗力: 0.00 | 生命力: 100.00-100.00]") }, menu.toString())
        assertTrue(console.run("click Steve 15").any { it.contains("cancelled: 其他属性 stays") })
    }

    @Test
    fun `reload takes a stats yml change - BOOK sends the index, whose buttons open the pages`() {
        start("PlaceholderAPI")
        val stats = File(dir, "plugins/AttributePlus/stats.yml")
        stats.writeText(stats.readText().replace("options: GUI", "options: BOOK"))
        assertTrue(console.run("as Steve ap stats").any { it.contains("menu") })
        assertTrue(console.run("ap reload").contains("[AttributePlus] Plugin reload."))
        val index = console.run("as Steve ap stats").single { it.contains("book page 1") }
        listOf("attack", "defense", "other").forEach { assertTrue(index.contains("[ OPEN ] [/ap stats $it]"), index) }
        assertTrue(console.run("as Steve ap stats defense").any { it.contains("book page 1: 防御属性 | 物理防御: 0.00-0.00") })
    }

    @Test
    fun `source shows each API source with values, percentages and expiry, nothing for an unknown player`() {
        start()
        console.run("ap persistent Steve test 物理伤害:10 -1")
        poll {
            console.run("as Steve ap source Steve").any {
                it.contains("test (属性值) (hover: 物理伤害 10.0 - 10.0) (加成值) (hover: []) (失效时间) (hover: 永久生效)")
            }
        }
        assertFalse(console.run("ap source Nobody").any { it.contains("sources") })
    }

    @Test
    fun `persistent takes effect at once and ends after its seconds, del-persistent removes it`() {
        start()
        assertTrue(console.run("ap persistent Steve hp 生命力:20 2").any { it.contains("hp 持久属性源增加成功") })
        poll { maxHealth() == 120.0 }
        poll { maxHealth() == 100.0 }
        console.run("ap persistent Steve hp 生命力:30 -1")
        poll { maxHealth() == 130.0 }
        assertTrue(console.run("ap del-persistent Steve hp").contains("hp 持久属性源已失效"))
        poll { maxHealth() == 100.0 }
    }

    @Test
    fun `persistent with a time that is not a number fails and adds nothing`() {
        start()
        assertTrue(console.run("ap persistent Steve hp 生命力:20 soon").contains("hp 持久属性源增加失败,时间参数存在问题"))
        assertFalse(console.run("as Steve ap source Steve").any { it.contains(" hp ") })
    }

    @Test
    fun `update reads the player's equipment again`() {
        start()
        console.player("Steve").inventory.setItemInMainHand(ItemStack(Material.IRON_SWORD).apply {
            itemMeta = itemMeta!!.apply { lore = listOf("生命力: 20") }
        })
        assertEquals(100.0, maxHealth())
        assertTrue(console.run("ap update Steve").contains("Steve Player attributes updated completely."))
        poll { maxHealth() == 120.0 }
    }

    @Test
    fun `admin sub-commands refuse a player who is neither op nor holds ap_admin`() {
        start()
        console.run("join Alex")
        listOf("reload", "update Alex", "source Alex", "persistent Alex a 生命力:1 -1", "del-persistent Alex a").forEach {
            assertTrue(console.run("as Alex ap $it").any { line -> line.startsWith("[Alex] I'm sorry, but you do not have permission") }, it)
        }
    }
}
