/*
 * Runs the sub-commands on one server started with PlaceholderAPI. Results are read from the lines
 * each command prints and from the player's max health, where 生命力 shows up on top of the base 100.
 * Effects that arrive later, such as persistent sources and updates, are awaited with poll. The
 * reload test writes stats.yml back and reloads again, so the tests after it see the GUI again.
 */
package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir

/** The /ap sub-commands, run as the console or as a player; one server, a player per test. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CommandTest {

    private lateinit var dir: File

    private lateinit var console: Console

    @BeforeAll
    fun start(@TempDir dir: File) {
        this.dir = dir
        console = startServer(dir, "PlaceholderAPI")
    }

    @AfterAll
    fun stop() = console.stop()

    /** A new player, op unless [op] is false. */
    private fun join(name: String, op: Boolean = true) {
        console.run("join $name")
        if (op) console.run("op $name")
    }

    /**
     * Max health is 100 with nothing added, so 生命力: 20 shows as 120.
     */
    private fun maxHealth(name: String) = console.player(name).maxHealth

    @Test
    fun `stats opens the GUI with PlaceholderAPI values and cancels clicks in it`() {
        join("Gus")
        val menu = console.run("as Gus ap stats")
        assertTrue(menu.contains("[Gus] menu Gus 属性面板:"), menu.toString())
        assertTrue(menu.any { it.contains("slot 15: 其他属性 [战斗力: 0.00 | 生命力: 100.00-100.00]") }, menu.toString())
        // Slot 15 holds the 其他属性 item; a click on it must be cancelled so the item stays.
        assertTrue(console.run("click Gus 15").any { it.contains("cancelled: 其他属性 stays") })
    }

    @Test
    fun `reload takes a stats yml change - BOOK sends the index, whose buttons open the pages`() {
        join("Bea")
        val stats = File(dir, "plugins/AttributePlus/stats.yml")
        val gui = stats.readText()
        // Switches the menu to book form; the next stats call still shows the menu because the
        // change is read only on reload.
        stats.writeText(gui.replace("options: GUI", "options: BOOK"))
        assertTrue(console.run("as Bea ap stats").any { it.contains("menu") })
        assertTrue(console.run("ap reload").contains("[AttributePlus] Plugin reload."))
        val index = console.run("as Bea ap stats").single { it.contains("book page 1") }
        listOf("attack", "defense", "other").forEach { assertTrue(index.contains("[ OPEN ] [/ap stats $it]"), index) }
        assertTrue(console.run("as Bea ap stats defense").any { it.contains("book page 1: 防御属性 | 物理防御: 0.00-0.00") })
        // Restoring the file and reloading keeps the GUI form for the other tests on this shared
        // server.
        stats.writeText(gui)
        console.run("ap reload")
    }

    @Test
    fun `source shows each API source with values, percentages and expiry, nothing for an unknown player`() {
        join("Sam")
        // A time of -1 makes the source permanent, and it is listed as 永久生效.
        console.run("ap persistent Sam test 物理伤害:10 -1")
        poll {
            console.run("as Sam ap source Sam").any {
                it.contains("test (属性值) (hover: 物理伤害 10.0 - 10.0) (加成值) (hover: []) (失效时间) (hover: 永久生效)")
            }
        }
        // For an unknown player, no line with "sources" is printed.
        assertFalse(console.run("ap source Nobody").any { it.contains("sources") })
    }

    @Test
    fun `persistent takes effect at once and ends after its seconds, del-persistent removes it`() {
        join("Pam")
        assertTrue(console.run("ap persistent Pam hp 生命力:20 2").any { it.contains("hp 持久属性源增加成功") })
        // The 20 shows at once as 120; after 2 seconds the max health falls back to 100.
        poll { maxHealth("Pam") == 120.0 }
        poll { maxHealth("Pam") == 100.0 }
        // Re-adding hp with 30 and -1 makes it last until del-persistent removes it.
        console.run("ap persistent Pam hp 生命力:30 -1")
        poll { maxHealth("Pam") == 130.0 }
        assertTrue(console.run("ap del-persistent Pam hp").contains("hp 持久属性源已失效"))
        poll { maxHealth("Pam") == 100.0 }
    }

    @Test
    fun `persistent with a time that is not a number fails and adds nothing`() {
        join("Tim")
        assertTrue(console.run("ap persistent Tim hp 生命力:20 soon").contains("hp 持久属性源增加失败,时间参数存在问题"))
        assertFalse(console.run("as Tim ap source Tim").any { it.contains(" hp ") })
    }

    @Test
    fun `update reads the player's equipment again`() {
        join("Uma")
        console.run("give Uma hand IRON_SWORD Sword | 生命力: 20")
        // Right after the give, the sword's 生命力 has not been read; ap update brings max health to
        // 120.
        assertEquals(100.0, maxHealth("Uma"))
        assertTrue(console.run("ap update Uma").contains("Uma Player attributes updated completely."))
        poll { maxHealth("Uma") == 120.0 }
    }

    @Test
    fun `admin sub-commands refuse a player who is neither op nor holds ap_admin`() {
        join("Alex", op = false)
        // Each of the five admin sub-commands must answer a non-op Alex with the permission
        // message.
        listOf("reload", "update Alex", "source Alex", "persistent Alex a 生命力:1 -1", "del-persistent Alex a").forEach {
            assertTrue(console.run("as Alex ap $it").any { line -> line.startsWith("[Alex] You lack the permission") }, it)
        }
    }
}
