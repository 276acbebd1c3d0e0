/*
 * Starts one server for the whole class and makes six dungeons. Each is made by copying a bundled
 * level.dat into a map folder and running dp import. Five operators are joined, and each test
 * drives the editor through console commands as its own player on its own dungeon. run and edit
 * fail the test when output holds an exception or a SEVERE entry. answer handles the editor's chat
 * prompts, and world and file read back a player's world and a saved dungeon file.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir

/** The dungeon editor, driven as an admin does: each test edits a dungeon of its own on one server. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EditorTest {

    private lateinit var dir: File

    private lateinit var console: Console

    /**
     * The tests use keep and castle, cave, tower and crypt. vault is only named as a dungeon that
     * is never opened for editing.
     */
    private val dungeons = listOf("castle", "keep", "cave", "tower", "crypt", "vault")

    @BeforeAll
    fun start(@TempDir tempDir: File) {
        dir = tempDir
        console = startServer(dir)
        console.await("组件注册完成")
        // A dungeon is made as a user makes one: a map folder, then dp import.
        for (name in dungeons) {
            // level.dat is read from the plug-in jar's defaultDungeon resource, and the !! fails
            // setup if that resource is absent.
            File(dir, "plugins/DungeonPlus/map/$name/level.dat").apply { parentFile.mkdirs() }
                .writeBytes(DungeonPlus::class.java.getResource("/map/defaultDungeon/level.dat")!!.readBytes())
            assertTrue(run("dp import $name").any { it.contains("地图 $name 导入成功") })
        }
        // There is one admin per test, so an edit world or a pending chat prompt from one test is
        // never held by a player of another.
        for (admin in listOf("Steve", "Alex", "Bob", "Eve", "Dan")) run("join $admin", "op $admin")
    }

    @AfterAll
    fun stop() = console.stop()

    @Test
    fun `dp editor edits, sets the spawn, shows the overview, saves back over the map, and cancels`() {
        edit("Steve", "keep")
        answer("Steve", "d-e create obstacle", "wall")
        assertTrue(run("as Steve dp editor cancel keep").any { it.contains("已取消编辑地牢 keep") })
        // Cancel must put Steve back in world and remove the edit cache folder. The obstacle
        // created before the cancel must not reach obstacle.yml.
        poll { world("Steve") == "world" && !File(dir, "plugins/DungeonPlus/dungeon-caches/dungeon_keep_edit").exists() }
        assertFalse(file("keep", "obstacle.yml").contains("wall"))

        edit("Steve", "castle")
        run("move Steve 10 65 20")
        assertTrue(run("as Steve dp editor spawn").any { it.contains("已设置默认出生点") })
        assertTrue(run("as Steve dp editor info").any { it.contains("castle 全局设置") && it.contains("[/dp editor save castle]") })
        assertTrue(run("as Steve dp editor save").any { it.contains("地牢 castle 已保存") })
        poll { world("Steve") == "world" && !File(dir, "plugins/DungeonPlus/dungeon-caches/dungeon_castle_edit").exists() }
        // The spawn set at 10 65 20 is saved as a setspawn init line written with decimals,
        // 10.0,65.0,20.0.
        assertTrue(file("castle", "option.yml").contains("\$setspawn{location=10.0,65.0,20.0} @init"))
        poll { File(dir, "plugins/DungeonPlus/map/castle/level.dat").exists() }
    }

    @Test
    fun `dungeon-editor views and changes each part, the next chat line answering, cancel aborting`() {
        edit("Alex", "cave")
        answer("Alex", "d-e create monster", "boss")
        answer("Alex", "d-e add monster boss actionScriptStart DUNGEON", "\$message{text=go} @dungeon")
        assertTrue(run("as Alex d-e monsterAutoStart boss true").any { it.contains("自动启动(开启)") })
        answer("Alex", "d-e create obstacle", "door")
        assertFalse(run("as Alex d-e delete obstacle door").any { it.startsWith("[Alex]") && it.contains("door") })
        answer("Alex", "d-e add option all dungeonRewardScript DUNGEON", "\$message{text=won} @dungeon")
        answer("Alex", "d-e add option all dungeonRewardScript DUNGEON", "\$message{text=lost} @dungeon")
        answer("Alex", "d-e edit option all dungeonRewardScript 0", "\$message{text=well done} @dungeon")
        // A line equal to the list's size is past its end: nothing is edited, and nothing fails.
        answer("Alex", "d-e edit option all dungeonRewardScript 2", "\$message{text=past} @dungeon")
        // The list went [won, lost], then [well done, lost] after editing index 0, and after
        // removing index 1 it is [well done]. The assertion on option.yml below relies on that.
        run("as Alex d-e remove option all dungeonRewardScript 1")
        // Answering cancel aborts the prompt, so startActionScript gains no line and is saved as
        // action-script: [].
        answer("Alex", "d-e add option all startActionScript DUNGEON", "cancel")
        answer("Alex", "d-e create interact BREAK", "gate")
        answer("Alex", "d-e interact BREAK gate location", "1,64,1")
        assertTrue(run("as Alex d-e interact BREAK gate first true").any { it.contains("单局地牢仅触发一次") })
        assertTrue(run("as Alex d-e get option").any { it.contains("Script: \$message{text=well done} @dungeon") })

        assertTrue(run("dp editor save cave").any { it.contains("地牢 cave 已保存") })
        poll { !File(dir, "plugins/DungeonPlus/dungeon-caches/dungeon_cave_edit").exists() }
        val monster = file("cave", "monster.yml")
        assertTrue("\$message{text=go} @dungeon" in monster && "auto-start: true" in monster, monster)
        assertFalse("door" in file("cave", "obstacle.yml"))
        val option = file("cave", "option.yml")
        assertTrue("well done" in option && "won" !in option && "lost" !in option && "action-script: []" in option, option)
        val gate = file("cave", "interact/gate.yml")
        assertTrue("location: 1,64,1" in gate && "first: true" in gate, gate)
    }

    @Test
    fun `the spade prints the position, the hoe picks two corners into a block line, the sword a mob line from the bound monster`() {
        edit("Bob", "tower")
        run("give Bob hand WOOD_SPADE")
        assertTrue(run("use Bob right 7 64 7").contains("[Bob] 位置: 7.0,64.0,7.0"))

        answer("Bob", "d-e create obstacle", "door")
        run("as Bob d-e add obstacle door obstacleBlock DUNGEON", "give Bob hand WOOD_HOE")
        assertTrue(run("use Bob left 1 64 1").contains("[Bob] 已选择第 1 个点"))
        // The left click takes the first corner and the right click the second. With door bound by
        // the add command, a block line from 1,64,1 to 3,66,3 comes back.
        assertTrue(run("use Bob right 3 66 3").any { it.contains("\$block{name=door;start=1.0,64.0,1.0;end=3.0,66.0,3.0} @dungeon") })

        answer("Bob", "d-e create monster", "boss")
        run("as Bob d-e add monster boss monsterScript DUNGEON", "give Bob hand WOOD_SWORD")
        // Before d-e monster binds a mob, the sword only reports that none is bound. Binding
        // Zombie with 2 and 3 makes them the amount and the scattered value of the mob line.
        assertTrue(run("use Bob right 5 64 5").contains("[Bob] 你还没有绑定怪物"))
        assertTrue(run("as Bob d-e monster Zombie 2 3").contains("[Bob] 已绑定怪物 Zombie"))
        assertTrue(run("use Bob right 5 64 5").any {
            it.contains("\$mob{plugin=MythicMobs;name=Zombie;location=5.0,64.0,5.0;amount=2;scattered=3} @dungeon")
        })
    }

    @Test
    fun `refused outside an edit world, for an unknown dungeon, and for an edit already open`() {
        assertTrue(run("as Eve d-e get option").contains("[Eve] 你不在地牢编辑模式中"))
        assertTrue(run("as Eve dp editor spawn").contains("[Eve] 你不在地牢编辑模式中"))
        assertTrue(run("as Eve dp editor edit nosuch").any { it.startsWith("[Eve] Incorrect command argument: nosuch") })
        assertTrue(run("as Eve dp editor cancel vault").contains("[Eve] 未在编辑的地牢"))
        edit("Eve", "crypt")
        // While Eve edits crypt, Dan is refused the same dungeon, and Eve is refused a second
        // edit.
        assertTrue(run("as Dan dp editor edit crypt").contains("[Dan] Dan, 地牢 crypt 正在被其他队伍编辑"))
        assertTrue(run("as Eve dp editor edit crypt").contains("[Eve] 你不在可编辑的状态"))
    }

    /** Runs console lines; none may log an error. */
    private fun run(vararg lines: String): List<String> = lines.flatMap { console.run(it) }.also { out ->
        assertFalse(out.any { "Exception" in it || "[SEVERE]" in it }, out.joinToString("\n"))
    }

    /** Opens the dungeon's edit world for the player and waits until it stands there; nothing logged an error so far. */
    private fun edit(player: String, dungeon: String) {
        run("as $player dp editor edit $dungeon")
        poll { world(player) == "dungeon_${dungeon}_edit" }
        // This checks the whole console log, not only this command's output, so an error logged
        // while the edit world was built fails here.
        assertFalse(console.output().any { "Exception" in it || "[SEVERE]" in it }, "the edit world is made without an error")
    }

    /** Runs an editor command that asks for a chat line, then answers it. */
    private fun answer(player: String, command: String, chat: String) {
        // The assertion stops the test before the chat line is sent if the command gave no prompt.
        assertTrue(run("as $player $command").contains("[$player] 请在聊天栏输入内容, 输入 cancel 取消"))
        run("chat $player $chat")
    }

    /**
     * The world is read fresh on each call, which lets the poll conditions see the player's world
     * change.
     */
    private fun world(player: String): String = console.player(player).world.name

    private fun file(dungeon: String, path: String) = File(dir, "plugins/DungeonPlus/dungeon/$dungeon/$path").readText()
}
