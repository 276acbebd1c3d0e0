/*
 * Writes two dungeons before the server loads them. castle's start script starts ten interacts,
 * and its area hall spans 5..10 on x and z. keep spawns Citizens and Adyeshach NPCs and a
 * hologram. option and interact write option.yml and interact/<name>.yml, say builds a message
 * line for the dungeon, and start runs dp start for Steve and returns the world once he is in it.
 * Each test starts a fresh run, and leave after it takes Steve back to world and out of his team.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import java.nio.file.Files
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/**
 * Interacts, areas, NPCs and holograms of dungeons made with `dp import`, played by Steve: the dungeon castle holds an
 * interact of each type and the area hall; keep spawns NPCs and a hologram (Citizens, Adyeshach, HolographicDisplays).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InteractTest {

    private val dir: File = Files.createTempDirectory("dungeon-interact").toFile()
    private val data = File(dir, "plugins/DungeonPlus")
    private lateinit var console: Console

    @BeforeAll
    fun start() {
        // Interact particles are turned on, which the first test checks as a border around the
        // door block.
        writeFile(data, "config.yml", shipped("config.yml").replace("interact-particle:\n      - enable: false", "interact-particle:\n      - enable: true"))
        // Citizens NPC 0 exists before any run, and keep spawns it by id 0.
        writeFile(dir, "plugins/Citizens/saves.yml", "npc:\n  0: {name: Guard, type: PLAYER}\n")
        writeFile(dir, "plugins/Adyeshach/npc/porter.yml", "name: 搬运工\nlocation: world,0,64,0\n")
        // The hologram's third line carries the touch action: touching text that contains 点我 runs
        // the message line.
        writeFile(data, "extension/hologram/board.yml", "hologram: ['&6公告', '庭院 <area:player-size *yard> 人', '&f点我领取']\n" +
            "action: {'3': {contain-text: 点我, action-script: [{condition: [], 'true': ['\$message{type=text;text=领取成功} @dungeon']}]}}\n")
        console = startServer(dir, "Citizens", "Adyeshach", "HolographicDisplays")
        console.await("组件注册完成")
        for (name in listOf("castle", "keep")) {
            File(data, "map/$name").mkdirs()
            console.run("dp import $name")
        }
        // Each entry is a type and a name, mapped to a start line. For example, "Break door"
        // becomes $interact{type=Break;name=door;operation=start} @dungeon. guard is not in this
        // list because it is written with auto-start.
        val started = listOf("Break door", "Place altar", "Block_Interact lever", "Walk trap", "Area hall", "Command horn", "Kill boss",
            "Entity_Death corpse", "Player_Drop key", "Player_Death fall")
            .map { it.split(" ") }.map { (type, name) -> "\$interact{type=$type;name=$name;operation=start} @dungeon" }
        // This sets breaking off, placing on and survival mode. The first test relies on breaking
        // being refused everywhere but on the Break interact's block.
        option("castle", "\$setting{break=false;place=true;mode=SURVIVAL} @init", started, "hall: '5,60,5/10,70,10'")
        interact("castle", "door", "Break", "location: '0,65,8'", say("门开了"), first = true)
        interact("castle", "altar", "Place", "location: '3,65,8', blockType: GOLD_BLOCK", say("祭坛亮了"))
        interact("castle", "lever", "Block_Interact", "location: '-3,65,8', action: LEFT", say("拉杆"))
        // location-b is 0,0,0 here. The trap fires on the block at 3,65,3, as the Walk test shows.
        interact("castle", "trap", "Walk", "location-a: '3,65,3', location-b: '0,0,0'", say("踩到机关"), first = true)
        interact("castle", "hall", "Area", "area: hall, player-size: '1'", say("进入大厅"), first = true)
        // The second script line ends in ~hall, and the Command test sees it only once Steve
        // stands in hall.
        interact("castle", "horn", "Command", "command: horn, cancel: 'true'", say("号角 大厅 <area:player-size *hall> 人"), say("大厅广播") + " ~hall")
        interact("castle", "boss", "Kill", "mobName: Boss", say("击杀首领"))
        interact("castle", "corpse", "Entity_Death", "mobName: 'Boss,Rat'", say("怪物倒下"))
        interact("castle", "guard", "Entity_Area", "area: hall, entity-size: '1', entity-name: none", say("大厅有 <area:monster-size *hall> 个怪物"),
            first = true, autoStart = true)
        interact("castle", "key", "Player_Drop", "item-name: Key, item-remove: 'true', area: hall", say("钥匙放好了"))
        interact("castle", "fall", "Player_Death", "level: '0'", say("有人倒下"))
        option("keep", "\$setting{mode=SURVIVAL} @init", listOf("\$interact{type=Command;name=notice;operation=start} @dungeon", "\$npc{type=c;id=0;operation=spawn;location=3,65,3} @dungeon",
            "\$npc{type=a;id=guide;name=向导;operation=spawn;location=4,65,4} @dungeon", "\$npc{type=a;id=porter;operation=spawn;location=5,65,4} @dungeon",
            "\$hologram{name=board;operation=create;location=2,66,2} @dungeon"), "yard: '5,60,5/10,70,10'")
        interact("keep", "notice", "Command", "command: notice, cancel: 'true'", "\$npc{type=a;id=guide;operation=delete} @dungeon",
            "\$hologram{name=board;operation=update} @dungeon")
        // The offset is taken before the reload, so both load lines are matched from this reload
        // and not from the earlier imports.
        val from = console.output().size
        console.run("dp reload")
        console.await("载入地牢 keep", from)
        console.await("载入地牢 castle", from)
        console.run("join Steve")
        console.run("permission Steve dungeon.start")
        console.run("permission Steve dungeon.user")
    }

    @AfterAll
    fun stop() {
        console.stop()
        dir.deleteRecursively()
    }

    @AfterEach
    fun leave() {
        console.run("as Steve dp leave")
        console.awaitWorld("Steve", "world ")
        console.run("as Steve dungeon-team quit")
    }

    @Test
    fun `Break, Place and Block_Interact fire on their block only, and a started interact shows its particle border`() {
        start("castle")
        // The door block at 0,65,8 gives a border from 0,65,8 to 1,66,9, the block's one-unit box.
        poll { console.run("particles Steve").contains("Steve sees VILLAGER_HAPPY particles from 0.0 65.0 8.0 to 1.0 66.0 9.0") }
        give("STONE")
        assertTrue(console.run("place Steve 0 65 10").contains("Steve places STONE at 0 65 10"))
        // Breaking is off in this dungeon, but for a Break interact's block, which breaks without drops.
        assertTrue(console.run("break Steve 0 65 10").contains("Steve cannot break STONE at 0 65 10"))
        give("STONE")
        console.run("place Steve 0 65 8")
        assertTrue(console.run("break Steve 0 65 8").containsAll(listOf("[Steve] 门开了", "Steve breaks STONE at 0 65 8 (no drops)")))
        // first: true - it fired once, so it ended, and its border went.
        poll { console.run("particles Steve").none { it.contains("from 0.0 65.0 8.0") } }
        give("STONE")
        assertTrue(console.run("place Steve 3 65 8").contains("[Steve] [!] 你需要放置类型为 GOLD_BLOCK 的方块才可以触发"))
        give("GOLD_BLOCK")
        assertTrue(console.run("place Steve 3 65 8").contains("[Steve] 祭坛亮了"))
        assertFalse(console.run("use Steve right -3 65 8").contains("[Steve] 拉杆"))
        assertTrue(console.run("use Steve left -3 65 8").contains("[Steve] 拉杆"))
    }

    @Test
    fun `Walk fires once on its block, Area once a player stands in it`() {
        start("castle")
        // The trap block is at 3,65,3: x 2.5 stands on block 2 and x 3.5 on block 3. Stepping off
        // and back does not fire again, since the trap is first: true.
        assertFalse(console.run("move Steve 2.5 65 3.5").contains("[Steve] 踩到机关"))
        assertTrue(console.run("move Steve 3.5 65 3.5").contains("[Steve] 踩到机关"))
        console.run("move Steve 3.5 65 4.5")
        assertFalse(console.run("move Steve 3.5 65 3.5").contains("[Steve] 踩到机关"))
        // A move event sees the player where it was: Area fires at the first move inside.
        assertFalse(console.run("move Steve 6.5 65 6.5").contains("[Steve] 进入大厅"))
        assertTrue(console.run("move Steve 7.5 65 6.5").contains("[Steve] 进入大厅"))
        assertFalse(console.run("move Steve 8.5 65 6.5").contains("[Steve] 进入大厅"))
    }

    @Test
    fun `areas - Command cancels a matching command, the area placeholder, a line for the players in an area`() {
        start("castle")
        val outside = console.run("as Steve horn")
        // Outside hall the count reads 0 and the ~hall line is not sent. With cancel: true, horn
        // is not reported as an unknown command.
        assertTrue(outside.contains("[Steve] 号角 大厅 0 人"))
        assertFalse(outside.any { it.contains("大厅广播") || it.contains("No command goes by that name") })
        console.run("move Steve 6.5 65 6.5")
        assertTrue(console.run("as Steve horn").containsAll(listOf("[Steve] 号角 大厅 1 人", "[Steve] 大厅广播")))
    }

    @Test
    fun `Kill by a player, Entity_Death of a named death, Entity_Area (auto-start) when a mob is in the area`() {
        start("castle")
        val from = console.output().size
        // The summon output holds the entity's id in parentheses, and splitting on ( and ) puts it
        // at index 1.
        val rat = console.run("summon Steve zombie 1.5 65 1.5 Rat").first { it.startsWith("Summoned") }.split("(", ")")[1]
        // The rat dies to a console kill, not to a player, so only the Entity_Death line fires and
        // Kill does not.
        assertEquals(listOf("[Steve] 怪物倒下"), console.run("kill $rat").filter { it.startsWith("[Steve]") })
        console.run("summon Steve zombie 7.5 65 7.5 Boss")
        // Boss, summoned at 7.5,65,7.5 inside hall, makes the auto-started Entity_Area line show
        // 1.
        console.await("[Steve] 大厅有 1 个怪物", from)
        console.run("give Steve hand DIAMOND_SWORD Blade | 物理伤害: 100")
        console.run("close Steve")
        // A single attack by Steve with this sword kills Boss, so the Kill line and the
        // Entity_Death line both appear.
        assertTrue(console.run("attack Steve Boss").containsAll(listOf("[Steve] 击杀首领", "[Steve] 怪物倒下")))
    }

    @Test
    fun `Player_Drop of its item in its area, Player_Death`() {
        start("castle")
        val from = console.output().size
        give("STICK Key")
        console.run("drop Steve")
        console.run("move Steve 6.5 65 6.5")
        give("STICK Key")
        console.run("drop Steve")
        // A drop fires a second later: the first, outside the area, fired nothing.
        console.await("[Steve] 钥匙放好了", from)
        // The count runs over the output since from, so a line from the first drop, outside hall,
        // would make it 2.
        assertEquals(1, console.output().drop(from).count { it == "[Steve] 钥匙放好了" })
        assertTrue(console.run("kill Steve").contains("[Steve] 有人倒下"))
    }

    @Test
    fun `NPCs - Citizens and Adyeshach NPCs spawn, one is deleted, the rest go at the end`() {
        val from = console.output().size
        val world = start("keep")
        assertTrue(console.run("npc list").contains("#1 Guard (PLAYER) at $world 3.0 65.0 3.0"))
        console.await("[Steve] npc: 向导 (PLAYER) at 4.0 65.0 4.0", from)
        console.await("[Steve] npc: 搬运工 (PLAYER) at 5.0 65.0 4.0", from)
        console.run("as Steve notice")
        // The notice script deletes only the guide. The porter stays until leave removes it, and
        // the Citizens Guard ends up listed as not spawned.
        console.await("[Steve] npc removed: 向导", from)
        assertTrue(console.run("as Steve dp leave").contains("[Steve] npc removed: 搬运工"))
        assertEquals(listOf("#0 Guard (PLAYER) not spawned"), console.run("npc list"))
    }

    @Test
    fun `holograms - created with its placeholders, updated, touched, removed at the end`() {
        val from = console.output().size
        start("keep")
        // The second line's area placeholder reads 0 while Steve stands at spawn, outside yard.
        // After he moves to 6.5,65,6.5 and the update line runs, it reads 1.
        console.await("[Steve] hologram: 公告 | 庭院 0 人 | 点我领取", from)
        console.run("move Steve 6.5 65 6.5")
        console.run("as Steve notice")
        console.await("[Steve] hologram: 公告 | 庭院 1 人 | 点我领取", from)
        // Touching the first line does not fire; only the line containing 点我 does.
        assertFalse(console.run("hd touch Steve 公告").contains("[Steve] 领取成功"))
        assertTrue(console.run("hd touch Steve 点我").contains("[Steve] 领取成功"))
        assertTrue(console.run("as Steve dp leave").contains("[Steve] hologram removed: 公告 | 庭院 1 人 | 点我领取"))
    }

    /**
     * setmap and setspawn at 0.5,65,0.5 come before the given init line. Each start line is
     * single-quoted into the action-script list.
     */
    private fun option(dungeon: String, init: String, start: List<String>, area: String) = writeFile(data, "dungeon/$dungeon/option.yml",
        "dungeon-init-script: ['\$setmap{name=$dungeon} @init', '\$setspawn{location=0.5,65,0.5} @init', '$init']\n" +
            "dungeon-start: {condition: [], action-script: [${start.joinToString(", ") { "'$it'" }}]}\n" +
            "dungeon-reward-script: []\ndungeon-area: [{$area}]\n")

    /**
     * Each script line is wrapped in single quotes, so a line holding a single quote breaks the
     * YAML. parameter is written inside braces as a flow map.
     */
    private fun interact(dungeon: String, name: String, type: String, parameter: String, vararg script: String, first: Boolean = false,
                         autoStart: Boolean = false) = writeFile(data, "dungeon/$dungeon/interact/$name.yml",
        "type: $type\nfirst: $first\nauto-start: $autoStart\nparameter: {$parameter}\nscript: [${script.joinToString(", ") { "'$it'" }}]\n")

    private fun say(text: String) = "\$message{type=text;text=$text} @dungeon"

    private fun give(item: String) = console.run("give Steve hand $item")

    /** Steve starts the dungeon; returns its world's name once Steve is in it. */
    private fun start(dungeon: String): String {
        console.run("as Steve dp start $dungeon")
        return console.awaitWorld("Steve", "dungeon_${dungeon}_")
    }
}
