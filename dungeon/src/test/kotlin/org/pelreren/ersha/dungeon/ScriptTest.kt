/*
 * Runs a live server end to end. Setup writes MythicMobs mob definitions, starts the server,
 * imports a dungeon named keep, writes its option, monster, obstacle, task and action-script
 * files, reloads, and joins Steve with start and user permissions. Each test starts a fresh
 * dungeon run through run(), triggers script groups from the console, and checks chat lines,
 * blocks or entities, polling where effects land later. The console and `from` are shared across
 * tests under the PER_CLASS lifecycle: run() sets `from` so lines() sees only the current test's
 * output, and leave() sends Steve back out after every test.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import java.nio.file.Files
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The action-script keys at work in a dungeon made with `dp import`, run with MythicMobs 4 and driven by `dp script trigger`. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScriptTest {

    /**
     * Server root for the whole class; stop() deletes it after the server stops.
     */
    private val dir: File = Files.createTempDirectory("dungeon-script").toFile()
    /**
     * DungeonPlus data folder under the server root; the dungeon and action-script files are
     * written here.
     */
    private val data = File(dir, "plugins/DungeonPlus")
    private lateinit var console: Console
    /**
     * Index into console.output() where the current test's lines begin; run() sets it, and lines()
     * and the await calls read it.
     */
    private var from = 0

    @BeforeAll
    fun start() {
        // Health 1 lets a single attack kill each mob; Boss's display carries a colour code, which
        // the first test strips before comparing names.
        writeFile(dir, "plugins/MythicMobs/Mobs/mobs.yml", "Boss: {Type: ZOMBIE, Display: '&cBoss', Health: 1}\nGuard: {Type: SKELETON, Display: Guard, Health: 1}\n")
        console = startServer(dir, "MythicMobs")
        // Blocks until this log line appears, so the import and file writes run only after it.
        console.await("组件注册完成")
        // The map folder must exist before `dp import keep` picks it up.
        File(data, "map/keep").mkdirs()
        console.run("dp import keep")
        // The init script sets map, spawn and revive. The start action places STONE at 0,64,10,
        // the gate block that look() reads, then starts the wave group. The area box spans x 10 to
        // 11 at y 64, z 10, which box-set and box-remove fill and clear.
        writeFile(data, "dungeon/keep/option.yml", """
            dungeon-init-script: ['${'$'}setmap{name=keep} @init', '${'$'}setspawn{location=0.5,65,0.5} @init', '${'$'}revive-setting{revive=true;number=1} @init']
            dungeon-start: {condition: [], action-script: ['${'$'}operation-block{loc=0,64,10;mode=set;type=STONE} @dungeon', '${'$'}monstergroup{group=wave} @dungeon']}
            dungeon-area: [{box: '10,64,10/11,64,10'}]
            """.trimIndent())
        // The wave group spawns two Bosses and ends after two Boss kills; auto-start false means
        // only the start action launches it. The guards group starts by itself, spawns a Guard
        // plus a Boss with chance=0, and ends after one Guard kill.
        writeFile(data, "dungeon/keep/monster.yml", """
            groups:
              wave: [{monster: ['${'$'}mob{plugin=MythicMobs;name=Boss;location=5,65,5;amount=2} @dungeon'], condition: ['${'$'}kill{mobname=Boss;amount=2} @system'],
                start: ['${'$'}message{type=text;text=wave starts} @dungeon'], end: ['${'$'}message{type=text;text=wave cleared} @dungeon'], auto-start: false}]
              guards: [{monster: ['${'$'}mob{plugin=MythicMobs;name=Guard;location=-5,65,5} @dungeon', '${'$'}mob{plugin=MythicMobs;name=Boss;location=0,65,9;chance=0} @dungeon'],
                condition: ['${'$'}kill{mobname=Guard;amount=1} @system'], end: ['${'$'}message{type=text;text=guards cleared} @dungeon'], auto-start: true}]
            """.trimIndent())
        // The gate obstacle covers only 0,64,10, the block the start action set to STONE.
        writeFile(data, "dungeon/keep/obstacle.yml", "obstacles:\n  gate: [{obstacle-block: ['\$block{name=gate;start=0,64,10;end=0,64,10} @dungeon'], action-script: ['\$message{type=text;text=gate opened} @dungeon']}]\n")
        // Each task has one step at second 1; tasks-on starts pulse in cycle mode and clock in
        // timing mode.
        writeFile(data, "dungeon/keep/task/pulse.yml", "task:\n  - 1: ['\$message{type=text;text=pulse} @dungeon']\n")
        writeFile(data, "dungeon/keep/task/clock.yml", "task:\n  - 1: ['\$message{type=text;text=tick} @dungeon']\n")
        // Maps each group name to the body of its single action-script entry; the escaped dollar
        // signs keep Kotlin from reading them as templates.
        val groups = mapOf(
            "open" to "'true': ['\$obstacle{group=gate;operation=delete} @dungeon']",
            "open-again" to "'true': ['\$obstacle{group=gate;operation=delete;repeat=true} @dungeon']",
            "close" to "'true': ['\$obstacle{group=gate;operation=undelete} @dungeon']",
            "tasks-on" to "'true': ['\$task{name=pulse;operation=start;mode=cycle} @dungeon', '\$task{name=clock;operation=start;mode=timing} @dungeon']",
            "tasks-off" to "'true': ['\$task{name=pulse;operation=end} @dungeon']",
            "running" to "condition: ['\$taskcontain{name=pulse} @system'], 'true': ['\$message{type=text;text=running} @dungeon'], 'false': ['\$message{type=text;text=stopped} @dungeon']",
            "fill" to "'true': ['\$data{key=keys;type=list;operation=add;value=red} @dungeon', '\$data{key=count;type=value;operation=add;value=5} @dungeon']",
            "data" to "condition: ['\$data-condition{key=keys;type=list;value=red} @system', '\$data-condition{key=count;type=value;value=>3} @system', '\$js-condition{text=1 + 1 == 2} @system'], 'true': ['\$message{type=text;text=data ok} @dungeon'], 'false': ['\$message{type=text;text=data no} @dungeon']",
            "equal" to "condition: ['\$data-condition{key=count;type=value;value==5} @system'], 'true': ['\$message{type=text;text=equal} @dungeon'], 'false': ['\$message{type=text;text=unequal} @dungeon']",
            "js" to "condition: ['\$js-condition{text=1 > 2;message=js says no} @system'], 'true': ['\$message{type=text;text=js yes} @dungeon']",
            "moving" to "condition: ['\$move-status{sprinting=false;sneaking=false} @self'], 'true': ['\$message{type=text;text=standing} @self'], 'false': ['\$message{type=text;text=sneaking} @self']",
            "box-set" to "'true': ['\$operation-block{area=box;mode=set;type=GLASS} @dungeon']",
            "box-remove" to "'true': ['\$operation-block{area=box;mode=remove} @dungeon']",
            "hello" to "'true': ['\$message{type=text;text=hello} @dungeon']",
            "semicolon" to "'true': ['\$message{type=text;text=semicolon;} @dungeon']",
            "rest" to "'true': ['\$script{script=hello} @dungeon', '\$sound{type=ENTITY_PLAYER_LEVELUP} @dungeon', '\$teleport{location=3,70,3} @dungeon', '\$message{type=title;text=A,B} @dungeon', '\$command{text=deop Alex;console=true} @dungeon', '\$command{text=deop <self:player-name>;chance=0} @player', 'tell \"a Kether line\"']",
            "commands" to "'true': ['\$command{text=deop <self:player-name>} @player', '\$command{text=deop <self:player-name>;death-player=true} @player']",
        )
        // For example, hello becomes "hello:\n  async: false\n  action-script: [{'true':
        // [...]}]\n". Every group is written with async false, and the tests read results straight
        // from what console.run returns.
        writeFile(data, "actionscript/test.yml", groups.entries.joinToString("") { "${it.key}:\n  async: false\n  action-script: [{${it.value}}]\n" })
        // Reloading loads the files written above; the await holds until keep is loaded.
        console.run("dp reload")
        console.await("载入地牢 keep")
        console.run("join Steve")
        console.run("permission Steve dungeon.start")
        console.run("permission Steve dungeon.user")
    }

    @AfterAll
    fun stop() {
        // Stops the server before deleting its directory, which it still uses while running.
        console.stop()
        dir.deleteRecursively()
    }

    /** Each test plays its own run of the dungeon. */
    private fun run(): String {
        // Recorded before the start command, so the wave start message from dungeon-start falls
        // within lines().
        from = console.output().size
        console.run("as Steve dp start keep")
        // Waits for Steve to reach a world named with the dungeon_keep_ prefix and returns that
        // name for Bukkit.getWorld.
        return console.awaitWorld("Steve", "dungeon_keep_")
    }

    @AfterEach
    fun leave() {
        // Leaving after every test makes the next run() start a new run of the dungeon.
        console.run("as Steve dp leave")
        console.awaitWorld("Steve", "world ")
    }

    @Test
    fun `monsters - groups spawn MythicMobs mobs in the dungeon world, kills are counted, a group ends when its kills pass`() {
        val world = run()
        console.await("[Steve] wave starts", from)
        // The auto-start group's Guard (its chance=0 Boss never comes) and the started group's two Bosses.
        poll { Bukkit.getWorld(world)!!.livingEntities.map { ChatColor.stripColor(it.name) }.sorted() == listOf("Boss", "Boss", "Guard", "Steve") }
        // With Health 1 each attack kills one Boss; after the first, the count is 1 of 2, so the
        // wave is not yet cleared.
        console.run("attack Steve Boss")
        assertFalse(lines().contains("[Steve] wave cleared"))
        console.run("attack Steve Boss")
        console.await("[Steve] wave cleared", from)
        console.run("attack Steve Guard")
        console.await("[Steve] guards cleared", from)
    }

    @Test
    fun `obstacles - block stores its area and clears it, obstacle delete and undelete change it back and forth`() {
        run()
        // STONE comes from the dungeon-start action; open then deletes the gate to AIR, and close
        // undeletes it back to STONE.
        poll { look() == "STONE" }
        console.run("dp script trigger open Steve")
        poll { look() == "AIR" }
        console.run("dp script trigger close Steve")
        poll { look() == "STONE" }
        console.run("dp script trigger open Steve")
        poll { look() == "AIR" }
        // The group's action script runs on its first clear only, and with repeat=true on every clear.
        assertEquals(1, lines().count { it == "[Steve] gate opened" })
        console.run("dp script trigger open-again Steve")
        poll { lines().count { it == "[Steve] gate opened" } == 2 }
    }

    @Test
    fun `operation-block on an area sets and removes the blocks of its box`() {
        run()
        console.run("dp script trigger box-set Steve")
        // Both blocks of the box, x 10 and x 11, must change.
        poll { look(10) == "GLASS" && look(11) == "GLASS" }
        console.run("dp script trigger box-remove Steve")
        poll { look(10) == "AIR" && look(11) == "AIR" }
    }

    @Test
    fun `tasks - timing fires at its second once, cycle every period until ended, taskcontain sees it`() {
        run()
        // Before tasks-on, taskcontain fails, so the false branch prints stopped.
        assertTrue(console.run("dp script trigger running Steve").contains("[Steve] stopped"))
        console.run("dp script trigger tasks-on Steve")
        // Three or more pulses show the cycle repeating, while the timing task fires tick once.
        poll { lines().count { it == "[Steve] pulse" } >= 3 }
        assertEquals(1, lines().count { it == "[Steve] tick" })
        assertTrue(console.run("dp script trigger running Steve").contains("[Steve] running"))
        console.run("dp script trigger tasks-off Steve")
        assertTrue(console.run("dp script trigger running Steve").contains("[Steve] stopped"))
        val pulses = lines().count { it == "[Steve] pulse" }
        // Two seconds after pulse is ended, no new pulse lines may appear.
        Thread.sleep(2000)
        assertEquals(pulses, lines().count { it == "[Steve] pulse" })
    }

    @Test
    fun `conditions - data and data-condition, js-condition with its message, move-status`() {
        run()
        // Before fill, keys lacks red and count is unset, so the conditions fail.
        assertTrue(console.run("dp script trigger data Steve").contains("[Steve] data no"))
        console.run("dp script trigger fill Steve")
        assertTrue(console.run("dp script trigger data Steve").contains("[Steve] data ok"))
        // One fill adds 5 to count, so the equality check on 5 passes.
        assertTrue(console.run("dp script trigger equal Steve").contains("[Steve] equal"))
        // With a minimum of one pass, a later line that fails does not undo the first line's pass.
        val lines = listOf("\$data-condition{key=count;type=value;value=>3} @system", "\$data-condition{key=count;type=value;value=>9} @system")
        // Calls the handler directly with a minimum of 1: count 5 passes >3 and fails >9.
        assertTrue(DungeonPlus.actionScriptManager.conditionScriptHandle(lines, DungeonPlus.dungeonManager.getDungeon(Bukkit.getPlayer("Steve")!!)!!, 1))
        // The failing js-condition prints its message; with no false branch, js yes never appears.
        assertTrue(console.run("dp script trigger js Steve").contains("[Steve] js says no"))
        assertTrue(console.run("dp script trigger moving Steve").contains("[Steve] standing"))
        // Sneaking makes move-status fail, so the false branch prints sneaking; the flag is reset
        // afterwards for later tests.
        console.run("sneak Steve on")
        assertTrue(console.run("dp script trigger moving Steve").contains("[Steve] sneaking"))
        console.run("sneak Steve off")
    }

    @Test
    fun `script groups - script, sound, teleport, title, commands by console, chance and for the dead, a Kether line, an unknown group`() {
        run()
        val rest = console.run("dp script trigger rest Steve")
        // The title's A,B shows as A | B, the console command deops Alex, and the bare Kether line
        // prints through tell.
        for (line in listOf("[Steve] hello", "[Steve] sound: ENTITY_PLAYER_LEVELUP", "[Steve] title: A | B", "Alex is no operator now", "[Steve] a Kether line")) {
            assertTrue(rest.contains(line), line)
        }
        // A trailing semicolon in the parameters still yields the plain text.
        assertTrue(console.run("dp script trigger semicolon Steve").contains("[Steve] semicolon"))
        // The chance=0 command never runs, so Steve is not deopped in the rest group.
        assertFalse(rest.contains("[Steve] Steve is no operator now"))
        // Polls until Steve stands at the teleport target 3,70,3.
        poll { console.where("Steve").contains("at 3.0 70.0 3.0") }
        // As the player (op for the command), each for the living, the second also for the dead.
        assertEquals(2, console.run("dp script trigger commands Steve").count { it == "[Steve] Steve is no operator now" })
        console.run("kill Steve")
        // Dead, Steve receives only the command marked death-player=true.
        assertEquals(1, console.run("dp script trigger commands Steve").count { it == "[Steve] Steve is no operator now" })
        // An unknown group name gives this error line rather than running anything.
        assertTrue(console.run("dp script trigger nothing Steve").contains("Steve 触发名为 nothing 的地牢脚本组不存在"))
    }

    /**
     * Reads the block at x,64,10 as the third word of the "Steve sees" line; the default x 0 is
     * the gate block.
     */
    private fun look(x: Int = 0): String = console.run("look Steve $x 64 10").single { it.startsWith("Steve sees ") }.split(" ")[2]

    /** The lines printed since this test's run started. */
    private fun lines(): List<String> = console.output().drop(from)
}
