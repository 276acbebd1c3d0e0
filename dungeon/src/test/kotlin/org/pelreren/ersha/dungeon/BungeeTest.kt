/*
 * Runs a server with the bungee-cord switch turned on and checks the plug-in message traffic of a
 * dungeon run started by a proxy. A JSON packet on dungeonplus:dungeon names the leader, the
 * players, the dungeon and its params. The test waits for both players to reach a dungeon_castle_
 * world. It then reads back what went out on dungeonplus:bungeecore through sent, which turns each
 * logged packet into a function name and a player list. Steve and Alex must be joined before the
 * packet arrives.
 */
package org.pelreren.ersha.dungeon

import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.util.UUID
import org.bukkit.craftbukkit.Console
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** With bungee-cord enabled: a proxy's packet starts a dungeon for a team; the leave and end packets go back to the proxy. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BungeeTest {

    private val dir: File = Files.createTempDirectory("dungeon-bungee").toFile()
    private val data = File(dir, "plugins/DungeonPlus")
    private lateinit var console: Console

    @AfterAll
    fun stop() {
        console.stop()
        dir.deleteRecursively()
    }

    @Test
    fun `a packet starts the team's dungeon, a member's leave and the end are sent, the end held until someone joins`() {
        writeFile(data, "config.yml", shipped("config.yml").replace("bungee-cord:\n      - enable: false", "bungee-cord:\n      - enable: true"))
        writeFile(data, "map/castle/level.dat", "")
        writeFile(data, "dungeon/castle/option.yml", """
            dungeon-init-script: ['${'$'}setmap{name=castle} @init', '${'$'}setspawn{location=0.5,65,0.5} @init']
            dungeon-start: {condition: [], action-script: ['${'$'}message{type=text;text=参数 <dungeon:params *2 *无>} @dungeon']}
            dungeon-reward-script: []
            """.trimIndent())
        for (file in listOf("monster.yml", "obstacle.yml")) writeFile(data, "dungeon/castle/$file", shipped("dungeon/default/$file"))
        console = startServer(dir)
        console.await("载入地牢 castle")
        for (player in listOf("Steve", "Alex")) {
            console.run("join $player")
            console.run("permission $player dungeon.user")
        }
        // The output index is taken before the packet, so the await below matches only this run's
        // line. The start script asks for the second param, so with params [a, b] Alex's line
        // reads b.
        val from = console.output().size
        console.run("plugin-message Steve dungeonplus:dungeon {\"leader\":\"${uuid("Steve")}\",\"players\":[\"${uuid("Steve")}\",\"${uuid("Alex")}\"],\"dungeon\":\"castle\",\"params\":[\"a\",\"b\"]}")
        console.awaitWorld("Steve", "dungeon_castle_")
        console.awaitWorld("Alex", "dungeon_castle_")
        console.await("[Alex] 参数 b", from)

        console.run("as Alex dp leave")
        // When Alex leaves alone, one leave packet goes out through Alex, and it carries only
        // Alex's UUID.
        assertEquals(listOf("DUNGEON-PLAYER-LEAVE [${uuid("Alex")}]"), sent("Alex"))
        console.run("as Steve dp leave")
        // The end goes through any online player.
        poll { "DUNGEON-END [${uuid("Steve")}]" in sent("Steve") + sent("Alex") }

        // Nobody online when the run ends: the packet waits for the next player to join.
        console.run("plugin-message Steve dungeonplus:dungeon {\"leader\":\"${uuid("Steve")}\",\"players\":[\"${uuid("Steve")}\"],\"dungeon\":\"castle\"}")
        console.awaitWorld("Steve", "dungeon_castle_")
        // Both players quit while the second run lasts, and the half-second pause comes before the
        // rejoin. The end packet must then come out through Alex alone, and as the only entry.
        console.run("quit Alex")
        console.run("quit Steve")
        Thread.sleep(500)
        console.run("join Alex")
        poll { sent("Alex") == listOf("DUNGEON-END [${uuid("Steve")}]") }
    }

    /** The plug-in messages sent through the player, as the proxy reads them: the function and the players. */
    private fun sent(player: String): List<String> = console.run("plugin-message $player")
        .filter { it.startsWith("$player was sent on dungeonplus:bungeecore: ") }
        .map { line ->
            val packet = JsonParser.parseString(line.substringAfter("bungeecore: ")).asJsonObject
            // The packet's data field is a JSON array of byte values. Those bytes form a string
            // that is itself JSON, and its function field is paired with the packet's players
            // list, giving for example DUNGEON-END [uuid].
            val message = String(packet["data"].asJsonArray.map { it.asByte }.toByteArray())
            JsonParser.parseString(message).asJsonObject["function"].asString + " " + packet["players"].asJsonArray.map { it.asString }
        }

    /**
     * This is the name-based UUID that Bukkit derives for offline players, from "OfflinePlayer:"
     * plus the name.
     */
    private fun uuid(name: String) = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
}
