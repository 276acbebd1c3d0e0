/*
 * Shares one server, started with PlaceholderAPI among its plug-ins, across four tests on a castle
 * dungeon. Its start condition, start script, Kether groups and action-script groups are written
 * in setup and loaded by dp reload. Steve and Alex hold the start and user permissions. After each
 * test, leave makes Steve leave and waits for his world, so each test begins in the main world.
 * The tests cover script placeholders, Kether output, PlaceholderAPI parsing, dp import, the saved
 * pre-dungeon location in data.db, and the save-region and reset commands.
 */
package org.pelreren.ersha.dungeon

import java.io.File
import java.nio.file.Files
import java.sql.DriverManager
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.craftbukkit.Console
import org.bukkit.entity.EntityType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Placeholders, Kether, PlaceholderAPI, import, reload, the saved location and the admin commands, with PlaceholderAPI's stand-in. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ExtensionTest {

    private val dir: File = Files.createTempDirectory("dungeon-extension").toFile()
    private val data = File(dir, "plugins/DungeonPlus")
    private lateinit var console: Console

    @BeforeAll
    fun start() {
        console = startServer(dir, "PlaceholderAPI")
        console.await("组件注册完成")
        // An empty map folder is enough for dp import. The option.yml it writes is overwritten
        // below, before the reload reads it.
        File(data, "map/castle").mkdirs()
        console.run("dp import castle")
        writeFile(data, "dungeon/castle/option.yml", """
            dungeon-init-script: ['${'$'}setmap{name=castle} @init', '${'$'}setspawn{location=0.5,65,0.5} @init']
            dungeon-start:
              condition: ['${'$'}kether-condition{name=allow;players=true} @system']
              action-script:
                - '${'$'}data{key=kills;type=value;operation=add;value=3} @dungeon'
                - '${'$'}message{type=text;text=名字 <dungeon:name> 参数 <dungeon:params *2 *无> 数据 <data:value *kills> 随机 <random:value *2 *2> 如果 <if:2==2 *是 *否> 物品 <item:Key *1 *false> 区域 <area:player-size *a1>} @dungeon'
                - '${'$'}kether{group=show} @player'
                - '${'$'}kether{group=values} @dungeon'
            dungeon-reward-script: []
            dungeon-area: [{a1: "0,60,0/10,70,10"}]
            """.trimIndent())
        // Group allow passes for every player but Alex, and it gates both the dungeon start and
        // the self group. Group three passes only while the kills data equals 3, which the start
        // script sets by adding 3.
        writeFile(data, "extension/kethers/test.yml", """
            allow: check player name != Alex
            show: |-
              tell dungeon-data data kills
              dungeon "message" "player" params "type=text;text=Kether <dungeon:name>"
            values: |-
              tell dungeon-data data kills
              tell dungeon-data players
              tell dungeon-data dungeon name
            three: check dungeon-data data kills == 3
            """.trimIndent())
        writeFile(data, "actionscript/test.yml", """
            self:
              async: false
              action-script:
                - condition: ['${'$'}kether-condition{name=allow} @self']
                  'true': ['${'$'}message{type=text;text=自己 <self:player-name> 在 <self:area-name> 击杀 <mob:kill-amount *Zombie>} @self', '${'$'}kether{group=show} @self']
                  'false': []
            three:
              async: false
              action-script:
                - condition: ['${'$'}kether-condition{name=three} @system']
                  'true': ['${'$'}message{type=text;text=三次} @dungeon']
            """.trimIndent())
        console.run("dp reload")
        console.await("载入地牢 castle")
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

    @AfterEach
    fun leave() {
        console.run("as Steve dp leave")
        console.awaitWorld("Steve", "world ")
    }

    @Test
    fun `dp import - a map's uid files removed and its content made, a name with Chinese characters refused`() {
        writeFile(data, "map/tower/level.dat", "")
        writeFile(data, "map/tower/uid.dat", "")
        File(data, "map/城堡").mkdirs()
        assertTrue(console.run("dp import tower").contains("DungeonPlus 地图 tower 导入成功"))
        assertFalse(File(data, "map/tower/uid.dat").exists())
        assertTrue(File(data, "dungeon/tower/option.yml").readText().contains("\$setmap{name=tower} @init"))
        assertTrue(console.run("dp import 城堡").contains("DungeonPlus 地图名 城堡 不能含有中文"))
        assertFalse(File(data, "dungeon/城堡").exists())
    }

    @Test
    fun `placeholders in script lines, the PlaceholderAPI expansions, Kether groups and actions, a reload`() {
        val from = console.output().size
        console.run("give Steve 3 STICK Key")
        console.run("as Steve dp start castle x;y")
        val world = console.awaitWorld("Steve", "dungeon_castle_")
        // The expected line, traced: params x;y gives y as the second param, and kills is 3 after
        // the add. random with bounds 2 and 2 gives 2, and 2==2 picks 是. Three STICK named Key
        // cover one Key, which gives true. Steve alone at 0.5,65,0.5 inside a1 (0..10 on x and z)
        // gives 1.
        console.await("[Steve] 名字 castle 参数 y 数据 3 随机 2 如果 是 物品 true 区域 1", from)
        // $kether @player: dungeon-data reads the dungeon's data, the dungeon action runs a script line.
        console.await("[Steve] 3", from)
        console.await("[Steve] Kether castle", from)
        // $kether @dungeon: no player, so tell prints to the console; dungeon-data reads the group's dungeon.
        poll { console.output().drop(from).containsAll(listOf("3", "[Steve]", "castle")) }
        assertTrue(console.run("papi parse Steve %dungeon_name% %dungeon_player_size% %dungeon_placeholder_<dungeon:name>% %team_leader% %team_is_leader%")
            .contains("castle 1 castle Steve true"))
        // A kill in the dungeon, then a group run for Steve: self and mob placeholders, kether-condition @self.
        val zombie = Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin) {
            Bukkit.getWorld(world)!!.spawnEntity(Location(Bukkit.getWorld(world), 1.0, 65.0, 1.0), EntityType.ZOMBIE)
        }.get()
        console.run("kill ${zombie.uniqueId}")
        // One Zombie killed inside a1 makes the mob placeholder read 1 and the area placeholder
        // read a1.
        assertTrue(console.run("dp script trigger self Steve").contains("[Steve] 自己 Steve 在 a1 击杀 1"))
        // kether-condition @system without players=true asks the group once, for the dungeon.
        assertTrue(console.run("dp script trigger three Steve").contains("[Steve] 三次"))
        // Kether groups are read again by dp reload.
        writeFile(data, "extension/kethers/test.yml", "allow: check player name != Alex\nshow: tell 重载后\n")
        console.run("dp reload")
        assertTrue(console.run("dp script trigger self Steve").contains("[Steve] 重载后"))
        // The start condition's kether-condition refuses Alex.
        console.run("as Alex dp start castle")
        // No output marks a refused start, so the test waits a second and then checks that Alex is
        // still in world.
        Thread.sleep(1000)
        assertTrue(console.where("Alex").startsWith("Alex is in world world "))
        console.run("as Alex dungeon-team quit")
    }

    @Test
    fun `the location before a dungeon is saved in data_db and given back on the next join`() {
        console.run("tp Steve 10 70 10")
        console.run("as Steve dp start castle")
        val world = console.awaitWorld("Steve", "dungeon_castle_")
        console.run("quit Steve")
        // The test waits until the dungeon world is gone before it reads the database.
        poll { Bukkit.getWorld(world) == null }
        DriverManager.getConnection("jdbc:sqlite:" + File(data, "data.db")).use {
            val rows = it.createStatement().executeQuery("SELECT location FROM dungeonplus_location")
            assertTrue(rows.next())
            // The stored value is world,x,y,z,yaw,pitch, taken from the tp before the start.
            assertEquals("world,10.0,70.0,10.0,0.0,0.0", rows.getString(1))
        }
        console.run("join Steve")
        assertTrue(console.where("Steve").startsWith("Steve is in world world at 10.0 70.0 10.0"))
    }

    @Test
    fun `dp save-region records the loaded chunks, dp reset drops a player's dungeon`() {
        console.run("join Bob")
        console.run("op Bob")
        console.run("as Bob dp start castle")
        console.awaitWorld("Bob", "dungeon_castle_")
        assertTrue(console.run("as Bob dp save-region").contains("[Bob] DungeonPlus: 成功记录保存 castle 地牢地图区块共 1 个"))
        // Bob's spawn at 0.5,65,0.5 lies in chunk 0,0. The region file records it as 0t0, the one
        // chunk counted.
        assertTrue(File(data, "dungeon-region/castle.region").readText().contains("0t0"))
        assertTrue(console.run("dp reset Bob").contains("成功重置 Bob 玩家地牢数据"))
        // After the reset Bob counts as being in no dungeon, so leave is refused.
        assertTrue(console.run("as Bob dp leave").contains("[Bob] 你不在地牢中"))
        console.run("quit Bob")
    }
}
