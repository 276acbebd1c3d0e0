/*
 * Team commands and menus are tested on one server shared by the class. Before the tests, team.yml
 * is patched so each menu shows one entry per page, and a MONITOR listener records each team event
 * as a short string such as "JOIN Bea". Each test uses its own player names, so teams and players
 * left by one test do not meet those of another. Tests send commands as players, compare whole
 * printed lines, and where events matter they clear the list first and compare it after.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.Console
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.pelreren.ersha.dungeon.common.api.event.DungeonTeamEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamLeaderChangedEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamPlayerChangedEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamStateEvent

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TeamTest {

    private lateinit var dir: File

    private lateinit var console: Console

    /** The team events seen, e.g. "CREATE", "JOIN Bea", "LEADER Bea". */
    private val events = CopyOnWriteArrayList<String>()

    @BeforeAll
    fun start(@TempDir dir: File) {
        this.dir = dir
        // The shipped team menus with one member (or team) slot a page, so that two fill two pages.
        writeFile(dir, "plugins/DungeonPlus/team.yml", shipped("team.yml")
            .replace("- '#@@@@@@@#'\n    - '#@@@@@@@#'", "- '#@#######'\n    - '#########'"))
        console = startServer(dir)
        console.await("组件注册完成")
        // The listener unwraps the inner event of DungeonTeamEvent. A null new leader records
        // "LEADER null", and any other event type records its class name, so an unexpected event
        // still shows up in the asserts.
        Bukkit.getPluginManager().registerEvent(DungeonTeamEvent::class.java, object : Listener {}, EventPriority.MONITOR, { _, e ->
            events += when (val event = (e as DungeonTeamEvent).event) {
                is TeamStateEvent -> "${event.type}"
                is TeamPlayerChangedEvent -> "${event.type} ${Bukkit.getOfflinePlayer(event.uniqueId).name}"
                is TeamLeaderChangedEvent -> "LEADER ${event.new?.name}"
                else -> event.javaClass.simpleName
            }
        }, Bukkit.getPluginManager().getPlugin("DungeonPlus"), false)
    }

    @AfterAll
    fun stop() = console.stop()

    /**
     * Only dungeon.user is granted, which is enough for the team commands.
     */
    private fun join(vararg names: String) = names.forEach {
        console.run("join $it")
        console.run("permission $it dungeon.user")
    }

    /**
     * A wanted line must equal a whole printed line, not just part of one. On failure the message
     * lists all the lines.
     */
    private fun assertHas(lines: List<String>, vararg wanted: String) = wanted.forEach { assertTrue(it in lines, "no '$it' in $lines") }

    @Test
    fun `create, invite, accept, transfer, kick, quit and disband through the team command fire the team events`() {
        join("Ann", "Bea", "Cid")
        // Joining players may already have added events, so the list starts empty here.
        events.clear()
        assertHas(console.run("as Ann dungeon-team create"), "[Ann] 队伍创建成功")
        // Without a name, a clickable list of the other players.
        assertTrue(console.run("as Ann dungeon-team invite").any { it.startsWith("[Ann] 玩家列表") && "[Bea]  [/dungeon-team invite Bea]" in it })
        assertHas(console.run("as Ann dungeon-team invite Bea"), "[Bea] Ann 邀请你加入队伍, 点击加入 [/dungeon-team request join Ann]")
        // Bea was invited, so her request joins at once and Ann sees her join.
        assertHas(console.run("as Bea dungeon-team request join Ann"), "[Ann] Bea 加入了队伍", "[Bea] Ann 同意了你的入队申请")
        // A request without an invite waits for the leader.
        assertHas(console.run("as Cid dungeon-team request join Ann"),
            "[Ann] Cid 申请加入队伍 [同意] [/dungeon-team request accept Cid] [拒绝] [/dungeon-team request unaccept Cid]")
        // The refused request fires no event, so the expected list holds JOIN Cid only once.
        assertHas(console.run("as Ann dungeon-team request unaccept Cid"), "[Cid] Ann 拒绝了你的入队申请")
        console.run("as Cid dungeon-team request join Ann")
        assertHas(console.run("as Ann dungeon-team request accept Cid"), "[Bea] Cid 加入了队伍", "[Cid] Ann 同意了你的入队申请")
        assertHas(console.run("as Ann dungeon-team transfer Bea"), "[Cid] Ann 将队长转让给了 Bea")
        assertHas(console.run("as Bea dungeon-team kick Cid"), "[Cid] Cid 被踢出了队伍")
        // The leader quitting passes the lead to the first member left.
        assertHas(console.run("as Bea dungeon-team quit"), "[Ann] Bea 退出了队伍", "[Ann] Bea 将队长转让给了 Ann")
        assertHas(console.run("as Ann dungeon-team disband"), "[Ann] Ann 解散了队伍")
        assertEquals(listOf("CREATE", "JOIN Bea", "JOIN Cid", "LEADER Bea", "KICK Cid", "LEADER Ann", "QUIT Bea", "DISBAND"), events)
    }

    @Test
    fun `the team menus list teams by page, take requests and let the leader transfer, kick and disband`() {
        join("Dan", "Eve", "Fay")
        // Without a team, the teams menu: C creates one and opens its infos menu.
        assertHas(console.run("as Dan dp team"), "[Dan] menu 队伍列表:", "[Dan]   slot 31: 创建队伍")
        // Slot 31 creates the team and opens the team's info menu in its place.
        assertHas(console.run("click Dan 31"), "[Dan] 队伍创建成功", "[Dan] menu 队伍信息:")
        console.run("as Fay dungeon-team create")
        // One team a page: N and P turn them; a click on a team asks to join it.
        assertHas(console.run("as Eve dp team"), "[Eve]   slot 10: Dan 的队伍 [人数: 1/20 |  - Dan (队长) | 点击申请加入]")
        // Slot 35 turns to the next page, where Fay's team now holds slot 10. Slot 27 turns back.
        assertTrue(console.run("click Eve 35").any { it.startsWith("[Eve]   slot 10: Fay 的队伍") })
        assertTrue(console.run("click Eve 27").any { it.startsWith("[Eve]   slot 10: Dan 的队伍") })
        assertTrue(console.run("click Eve 10").any { it.startsWith("[Dan] Eve 申请加入队伍") })
        console.run("as Dan dungeon-team request accept Eve")
        // Fay leaves her own team so that she can be invited into Dan's, which then holds Dan, Eve
        // and Fay.
        console.run("as Fay dungeon-team disband")
        console.run("as Dan dungeon-team invite Fay")
        console.run("as Fay dungeon-team request join Dan")

        // The infos menu: only the leader transfers (shift-right) and kicks (right).
        console.run("as Eve dp team")
        // A right click on a member is a kick, and only the leader may do it.
        assertHas(console.run("click Eve 10 right"), "[Eve] 你不是队长无法这么做")
        console.run("as Dan dp team")
        // The second page shows Eve, the first member after the leader.
        assertTrue(console.run("click Dan 35").any { it.startsWith("[Dan]   slot 10: Eve [身份: 队员") })
        // Transferring reopens the menu of each member who has it open.
        assertHas(console.run("click Dan 10 shift_right"), "[Eve] Dan 将队长转让给了 Eve")
        console.run("click Eve 35")
        // After the transfer Eve's menu was reopened. On its second page slot 10 then held Dan, so
        // the right click kicks him.
        assertHas(console.run("click Eve 10 right"), "[Dan] Dan 被踢出了队伍")
        // Slot 32 is quit, which the leader cannot use. Slot 30 is disband, used below.
        assertHas(console.run("click Eve 32"), "[Eve] 你是队长无法退出队伍")
        console.run("as Fay dp team")
        assertHas(console.run("click Fay 32"), "[Eve] Fay 退出了队伍")
        assertHas(console.run("click Eve 30"), "[Eve] Eve 解散了队伍")
        // With the team gone, `dp team` opens the teams list again.
        assertHas(console.run("as Eve dp team"), "[Eve] menu 队伍列表:")
    }

    @Test
    fun `team operations are refused to a player in a team, alone, inviting himself, in a full team or in a dungeon world`() {
        join("Gus", "Hal", "Ivy", "Jon")
        assertHas(console.run("as Gus dungeon-team invite"), "[Gus] 你没有队伍")
        assertHas(console.run("as Hal dungeon-team request join Gus"), "[Hal] Gus 没有队伍")
        console.run("as Gus dungeon-team create")
        assertHas(console.run("as Gus dungeon-team create"), "[Gus] 你已经在一个队伍中")
        assertHas(console.run("as Gus dungeon-team invite Gus"), "[Gus] 你不能邀请自己")
        // An unknown player is no argument the command takes.
        assertFalse(console.run("as Gus dungeon-team invite Nobody").any { "邀请" in it })
        console.run("as Gus dungeon-team invite Hal")
        console.run("as Hal dungeon-team request join Gus")
        assertHas(console.run("as Hal dungeon-team request join Gus"), "[Hal] 你已经在一个队伍中")
        // A member who left the server cannot take the lead.
        console.run("quit Hal")
        console.run("as Gus dp team")
        console.run("click Gus 35")
        assertHas(console.run("click Gus 10 shift_right"), "[Gus] 该队员不在线无法转让队长")

        // dungeon-team-player-limit bounds invites and accepts.
        val config = File(dir, "plugins/DungeonPlus/config.yml")
        val shipped = config.readText()
        // With the limit at 2, Gus and the offline Hal already fill the team, so the invite of Ivy
        // is refused to both players.
        config.writeText(shipped.replace("dungeon-team-player-limit: 20", "dungeon-team-player-limit: 2"))
        console.run("dp reload")
        assertHas(console.run("as Gus dungeon-team invite Ivy"), "[Gus] 队伍人数已满", "[Ivy] 队伍人数已满")
        // dungeon-team-command off: the menu, the requests and every team command do nothing.
        config.writeText(shipped.replace("dungeon-team-command: true", "dungeon-team-command: false"))
        console.run("dp reload")
        // Hal joins again, so the kick and transfer below name an online player.
        console.run("join Hal")
        events.clear()
        for (command in listOf("Ivy dungeon-team request join Gus", "Ivy dp team", "Ivy dungeon-team create", "Gus dungeon-team invite",
                "Gus dungeon-team invite Ivy", "Gus dungeon-team kick Hal", "Gus dungeon-team transfer Hal", "Gus dungeon-team quit", "Gus dungeon-team disband")) {
            // No line may go to Gus or Ivy, and the event list must stay empty.
            assertTrue(console.run("as $command").none { it.startsWith("[Gus]") || it.startsWith("[Ivy]") }, command)
        }
        assertEquals(emptyList<String>(), events)
        // The shipped config is restored and reloaded before the last checks.
        config.writeText(shipped)
        console.run("dp reload")

        // No team operation in a dungeon world.
        console.run("permission Jon dungeon.teleport")
        // Jon, given dungeon.teleport, is moved to a world named dungeon_team, which the plug-in
        // treats as a dungeon world in the next check.
        console.run("world Jon dungeon_team")
        assertHas(console.run("as Jon dungeon-team create"), "[Jon] 地牢中不能操作队伍")
        // Gus's disband removes the team this test made.
        assertHas(console.run("as Gus dungeon-team disband"), "[Gus] Gus 解散了队伍")
    }
}
