/*
 * Dungeons are built the way a user builds them and then played to their end on one server shared
 * by the whole class. start() writes the config, with the revive timeout cut to 2 seconds, and a
 * five-entry dungeon view. It imports two maps while the server runs, overwrites their option
 * files, reloads, and gives Steve and Alex the permissions to start and use dungeons. Each test
 * sends console commands as a player and waits on printed lines or on the world `where` reports.
 * leave() runs after every test and puts both players back in the main world with no team, so the
 * tests do not depend on their order.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import java.nio.file.Files
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Dungeons made as a user makes them (a map folder, `dp import`, the dungeon's files), then played from start to end. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RunTest {

    /**
     * The server's root folder; the plug-in's data folder sits under it, and stop() deletes it
     * all.
     */
    private val dir: File = Files.createTempDirectory("dungeon-run").toFile()
    private val data = File(dir, "plugins/DungeonPlus")
    /**
     * Cutting the death and revive timeout from 10 to 2 seconds is what makes the "2 秒" lines
     * asserted in the death test appear. If the shipped line differs, String.replace leaves the
     * text as it was.
     */
    private val config = shipped("config.yml")
        .replace("dungeon-timeout-revive: 10", "dungeon-timeout-revive: 2")
    private lateinit var console: Console

    @BeforeAll
    fun start() {
        writeFile(data, "config.yml", config)
        // The five names map to "  castle:\n    - text: castle\n      dungeon: castle\n" and so
        // on. Five entries are enough to fill a second page of the choose book, where the page
        // test finds e.
        writeFile(data, "dungeon-view.yml", "dungeon-list:\n" + listOf("castle", "tower", "c", "d", "e").joinToString("") { "  $it:\n    - text: $it\n      dungeon: $it\n" })
        console = startServer(dir)
        // Components register on the first tick, so `dp import` is sent only after their line has
        // been printed.
        console.await("组件注册完成")
        // Maps put in while the server runs: an empty folder and a world folder with a level.dat.
        File(data, "map/castle").mkdirs()
        writeFile(data, "map/tower/level.dat", "")
        // An empty folder still imports, and the import writes an option.yml holding the $setmap
        // line that is checked below.
        assertTrue(console.run("dp import castle").any { it.contains("地图 castle 导入成功") })
        console.run("dp import tower")
        assertTrue(File(data, "dungeon/castle/option.yml").readText().contains("\$setmap{name=castle} @init"))
        // Inside a raw string `${'$'}` gives a literal $. number=1 allows one self-revive, which
        // is why the revive test sees 0 left after the first one.
        writeFile(data, "dungeon/castle/option.yml", """
            dungeon-init-script: ['${'$'}setmap{name=castle} @init', '${'$'}setspawn{location=0.5,65,0.5} @init', '${'$'}revive-setting{revive=true;number=1} @init']
            dungeon-start: {condition: [], action-script: []}
            dungeon-reward-script: []
            """.trimIndent())
        // team=false with <size> makes a two-member team see "只能单人挑战 (2)". Starting the run also
        // starts the timer task in timing mode.
        writeFile(data, "dungeon/tower/option.yml", """
            dungeon-init-script: ['${'$'}setmap{name=tower} @init', '${'$'}setspawn{location=5.5,70,5.5} @init', '${'$'}setting{mode=SURVIVAL} @init']
            dungeon-start:
              condition: ['${'$'}team-condition{team=false;message=只能单人挑战 (<size>)} @system']
              action-script: ['${'$'}task{name=timer;operation=start;mode=timing} @dungeon']
            dungeon-reward-script: ['${'$'}message{type=text;text=奖励已发放} @dungeon']
            """.trimIndent())
        // The entry under key 2 ends the run with the text 通关, which is the line the first test
        // waits for before the reward line.
        writeFile(data, "dungeon/tower/task/timer.yml", "task:\n  - 2: ['\$end{type=text;text=通关} @dungeon']\n")
        // Files written after the server started are loaded only by this reload.
        reload()
        for (player in listOf("Steve", "Alex")) {
            console.run("join $player")
            console.run("permission $player dungeon.start")
            console.run("permission $player dungeon.user")
        }
    }

    @AfterAll
    fun stop() {
        console.stop()
        dir.deleteRecursively()
    }

    /** Whatever a test left: both players out of any dungeon and team, back in the main world. */
    @AfterEach
    fun leave() {
        // Everyone leaves first and waits for the main world before quitting the team. Team
        // commands are refused in a dungeon world. The prefix "world " with its trailing space
        // matches "Steve is in world world ..." but not a dungeon world's name.
        for (player in listOf("Steve", "Alex")) console.run("as $player dp leave")
        for (player in listOf("Steve", "Alex")) {
            console.awaitWorld(player, "world ")
            console.run("as $player dungeon-team quit")
        }
    }

    @Test
    fun `a timing task's end wins the run - reward, dungeon items taken, back, world unloaded and deleted`() {
        // Waits look only at lines printed from here on, so an 通关 from an earlier run cannot
        // satisfy them.
        val from = console.output().size
        console.run("as Steve dp start tower")
        val world = console.awaitWorld("Steve", "dungeon_tower_")
        // The spawn of $setspawn, then the game mode of $setting.
        assertTrue(console.where("Steve").contains("at 5.5 70.0 5.5"))
        // The item put in Steve's hand is the one that must be gone on return: `status` then shows
        // slot 0 as AIR.
        console.run("give Steve hand STICK Key | 无法携带出地牢")
        // Polled because the game mode is set by an @init script and may not be in place yet when
        // the teleport is seen.
        poll { console.where("Steve").endsWith("survival") }
        console.await("[Steve] 通关", from)
        console.await("[Steve] 奖励已发放", from)
        console.awaitWorld("Steve", "world ")
        assertTrue(console.run("status Steve").any { it.endsWith("slot 0: AIR") })
        // A won run both unloads the world and leaves no folder of that name under dungeon-caches.
        poll { Bukkit.getWorld(world) == null && !File(data, "dungeon-caches/$world").exists() }
    }

    @Test
    fun `when everyone is dead the run ends after the death timeout`() {
        val from = console.output().size
        console.run("as Steve dp start castle")
        console.awaitWorld("Steve", "dungeon_castle_")
        // Both lines carry the 2 seconds taken from the changed config.
        val death = console.run("kill Steve")
        assertTrue(death.contains("[Steve] 你死了, 2 秒内可复活 [复活] [/dungeon revive] (hover: 点击复活)"), "$death")
        assertTrue(death.contains("[Steve] 队伍全员阵亡, 2 秒后结束地牢"))
        // A dead player waits as a spectator until a revive or the end of the run.
        assertTrue(console.where("Steve").endsWith("spectator"))
        console.await("[Steve] 队伍全员阵亡 2 秒, 地牢结束", from)
        console.awaitWorld("Steve", "world ")
    }

    @Test
    fun `revive - yourself while revives are left, then only by an admin`() {
        console.run("as Steve dp start castle")
        val world = console.awaitWorld("Steve", "dungeon_castle_")
        console.run("kill Steve")
        // This uses the single revive allowed by number=1.
        assertTrue(console.run("as Steve dp revive").contains("[Steve] 复活成功, 剩余复活次数 0"))
        // The revive stopped the all-dead timeout.
        Thread.sleep(3000)
        assertTrue(console.where("Steve").let { it.contains(world) && it.endsWith("survival") })
        console.run("kill Steve")
        assertTrue(console.run("as Steve dp revive").contains("[Steve] 没有复活次数了"))
        // From the console the revive goes through even though Steve has no revives left.
        console.run("dp revive Steve false true")
        assertTrue(console.where("Steve").let { it.contains(world) && it.endsWith("survival") })
    }

    @Test
    fun `a member's start asks the leader, a member leaves alone, the leader's leave ends the run`() {
        console.run("as Steve dungeon-team create")
        console.run("as Steve dungeon-team invite Alex")
        // The invite comes first, so this request joins at once instead of waiting for the leader.
        console.run("as Alex dungeon-team request join Steve")
        // A member's start does not begin the run: it sends the leader a clickable request
        // instead.
        val ask = console.run("as Alex dp start castle")
        assertTrue(ask.contains("[Alex] 已向队长发送开始请求"))
        assertTrue(ask.contains("[Steve] Alex 请求开始地牢 castle, 点击开始 [/dp start castle]"))
        console.run("as Steve dp start castle")
        val world = console.awaitWorld("Alex", "dungeon_castle_")
        // The leader's start takes the whole team into the same world.
        console.awaitWorld("Steve", world)
        assertTrue(console.run("as Steve dp start castle").contains("[Steve] 队伍中有玩家已在地牢中"))
        assertTrue(console.run("attack Alex Steve").contains("[Alex] 不能攻击队友"))
        console.run("as Alex dp leave")
        console.awaitWorld("Alex", "world ")
        // A member leaving does not end the run for the others.
        assertTrue(console.where("Steve").contains(world))
        console.run("as Steve dp leave")
        console.awaitWorld("Steve", "world ")
        // The leader leaving ends the run, and its world is then unloaded.
        poll { Bukkit.getWorld(world) == null }
    }

    @Test
    fun `refusals - unknown dungeon, start condition, a dungeon being saved, the start queue`() {
        assertTrue(console.run("as Steve dp start nothing").contains("[Steve] [!] 'nothing' 地牢不存在"))
        console.run("as Steve dungeon-team create")
        console.run("as Steve dungeon-team invite Alex")
        console.run("as Alex dungeon-team request join Steve")
        // The start condition on tower refuses a two-player team, and <size> becomes 2.
        assertTrue(console.run("as Steve dp start tower").contains("[Steve] 只能单人挑战 (2)"))
        console.run("as Alex dungeon-team quit")
        console.run("join Bob")
        console.run("permission Bob dungeon.admin")
        console.run("as Bob dp editor edit castle")
        console.awaitWorld("Bob", "dungeon_castle_edit")
        // The save keeps castle blocked for a while, so the start right after it is refused.
        console.run("as Bob dp editor save castle")
        assertTrue(console.run("as Steve dp start castle").contains("[Steve] 地牢 castle 正在保存中"))
        // Each retry is itself a start, so the first one that is not refused puts Steve into the
        // dungeon that is awaited next.
        poll { !console.run("as Steve dp start castle").contains("[Steve] 地牢 castle 正在保存中") }
        console.awaitWorld("Steve", "dungeon_castle_")
        // Called here by hand because the test goes on and needs Steve back in the main world
        // first.
        leave()
        // Switches on the start queue with 30-second waits. reload() applies it.
        writeFile(data, "config.yml", config.replace("  - enable: false\n        wait-time: 5", "  - enable: true\n        wait-time: 30"))
        reload()
        // The queue takes its first teams a second after it starts, then every wait-time seconds.
        Thread.sleep(1500)
        // Steve is first in the queue and the wait shown is the configured 30 seconds.
        assertTrue(console.run("as Steve dp start castle").contains("[Steve] 排队中, 位置 1, 约 30 秒后开始 castle"))
        assertTrue(console.run("as Steve dp leave").contains("[Steve] 排队中不能使用命令, 输入 cancel 取消排队"))
        assertTrue(console.run("chat Steve cancel").contains("[Steve] Steve 取消了排队"))
        // The shipped config is put back so any later test runs without the queue.
        writeFile(data, "config.yml", config)
        reload()
    }

    @Test
    fun `dp start alone opens the choose book, page-N turns its pages`() {
        // With no dungeon named, `dp start` sends the choose book. Its links name dungeons or
        // page-N.
        val first = console.run("as Steve dp start")
        assertTrue(first.any { it.contains("挑战 [/dp start castle]") })
        assertTrue(first.any { it.contains("下一页 [/dp start page-1]") })
        val second = console.run("as Steve dp start page-1")
        assertTrue(second.any { it.contains("挑战 [/dp start e]") })
        assertTrue(second.any { it.contains("上一页 [/dp start page-0]") })
    }

    /** `dp reload`, then until the dungeons' tasks and interacts are loaded again. */
    private fun reload() {
        val from = console.output().size
        console.run("dp reload")
        // await scans every line since from, so the two load lines may be printed in either order.
        console.await("载入地牢 tower", from)
        console.await("载入地牢 castle", from)
    }
}
