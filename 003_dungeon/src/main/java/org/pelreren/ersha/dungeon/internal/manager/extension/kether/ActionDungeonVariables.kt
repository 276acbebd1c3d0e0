/*
 * Registers a Kether script action, "dungeon-data", that reads values from the dungeon a script is
 * running in. The parser reads the keyword tokens, plus one name or index token for some branches,
 * and turns them into a lambda held by Base. At run time Base finds the Dungeon and applies that
 * lambda. The result comes back as an already completed future, so every lookup runs synchronously
 * on the calling thread.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import java.util.concurrent.CompletableFuture
import java.util.function.Function
import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.kether.QuestContext
import org.pelreren.ersha.dungeon.taboolib.module.kether.KetherParser
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptAction
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptActionParser
import org.pelreren.ersha.dungeon.taboolib.module.kether.expects
import org.pelreren.ersha.dungeon.taboolib.module.kether.script
import org.pelreren.ersha.dungeon.taboolib.module.kether.scriptParser

@Suppress("unused", "UNCHECKED_CAST", "DEPRECATION")
class ActionDungeonVariables {

    companion object {

        @KetherParser(["dungeon-data"], shared = true)
        fun parser(): ScriptActionParser<Any> = scriptParser {
            // Tokens are read at parse time, so the name or index is fixed for each script line.
            // For example, "dungeon-data mob amount zombie" picks the mob branch, then "amount",
            // with name "zombie". The area branches throw a NullPointerException through "!!" when
            // the dungeon has no area set or has no area by that name.
            when (it.expects("area", "players", "data", "mob", "world", "dungeon", "player")) {
                "players" -> Base { dungeon: Dungeon ->
                    dungeon.team.getPlayers(PlayerStateType.ALL).map { player -> player.name }.toList()
                }

                "area" -> when (it.expects("players", "size")) {
                    "players" -> it.nextToken().let { name -> Base { dungeon: Dungeon ->
                        dungeon.dungeonArea!!.getDungeonArea(name)?.players!!
                    } }

                    "size" -> it.nextToken().let { name -> Base { dungeon: Dungeon ->
                        dungeon.dungeonArea!!.getDungeonArea(name)?.players!!.size
                    } }

                    else -> error("out of case")
                }

                "dungeon" -> when (it.expects("name", "options")) {
                    "name" -> Base { dungeon: Dungeon ->
                        dungeon.dungeonName
                    }

                    "options" -> it.nextToken().let { index -> Base { dungeon: Dungeon ->
                        val options = dungeon.dungeonMeta.data.computeIfAbsent("start-params") { arrayOf<String>() } as Array<String>
                        // The index is parsed only at run time, so a non-numeric token or an index
                        // out of range throws here. A missing "start-params" entry is stored as an
                        // empty array, so any index then fails. For example, with ["a","b"],
                        // "options 1" gives "b".
                        options[index.toInt()]
                    } }

                    else -> error("out of case")
                }

                "data" -> it.nextToken().let { key -> Base { dungeon: Dungeon ->
                    dungeon.dungeonMeta.data[key]!!
                } }

                "mob" -> when (it.expects("amount", "contain")) {
                    "amount" -> it.nextToken().let { name -> Base { dungeon: Dungeon ->
                        val monsterAnnal: MutableMap<String, Int> = dungeon.dungeonMeta.monsterAnnal
                        // Returns a String, and an unknown name gives "0" rather than null.
                        val entity = monsterAnnal[name]
                        (entity ?: 0).toString()
                    } }

                    "contain" -> it.nextToken().let { name -> Base { dungeon: Dungeon ->
                        val monsterAnnal: MutableMap<String, Int> = dungeon.dungeonMeta.monsterAnnal
                        // This checks only for the key, so a recorded count of 0 still gives true.
                        monsterAnnal.containsKey(name)
                    } }

                    else -> error("out of case")
                }

                "world" -> Base { dungeon: Dungeon -> dungeon.dungeonWorld.name }
                else -> error("out of case")
            }
        }
    }

    /**
     * Holds the lambda built by the parser and applies it to the resolved dungeon.
     */
    class Base(val action: Function<Dungeon, Any>) : ScriptAction<Any>() {
        override fun run(frame: QuestContext.Frame): CompletableFuture<Any> = frame.run {
            // The script's "dungeon" comes first, then the online trigger player, then the
            // script's world.
            val player = getPlayer()
            // Without an online trigger player, resolve the dungeon from the script's world
            val dungeon = script().get<Dungeon>("dungeon") ?:
                (if (player != null && player.isOnline) DungeonPlus.dungeonManager.getDungeon(player)
                else DungeonPlus.dungeonManager.getDungeon(Bukkit.getWorld(getDungeon())))
                    ?: error("缺少地牢对象,需要在 DungeonPlus 地牢世界内运行")
            // Because apply runs before the future is built, an exception from the lambda escapes
            // run instead of completing the future exceptionally.
            CompletableFuture.completedFuture(action.apply(dungeon))
        }
    }

}
