/*
 * Adds the shared Kether action "dungeon", which runs one DungeonPlus action script line from
 * inside a Kether script. Parser reads, in order, a key action, a type action, a required "params"
 * token and an optional "area" token. run then resolves the dungeon and evaluates key, then type.
 * It builds an ActionScriptLine from these values and triggers it.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import java.util.concurrent.CompletableFuture
import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.parameter.ActionScriptLine
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.common.api.util.DungeonScriptAPI
import org.pelreren.ersha.dungeon.taboolib.library.kether.ParsedAction
import org.pelreren.ersha.dungeon.taboolib.library.kether.QuestContext
import org.pelreren.ersha.dungeon.taboolib.module.kether.KetherParser
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptAction
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptActionParser
import org.pelreren.ersha.dungeon.taboolib.module.kether.scriptParser

@Suppress("UNCHECKED_CAST")
class KetherActionHandler(val key: ParsedAction<*>, val type: ParsedAction<*>, private val params: String, private val areas: List<String> = emptyList()) : ScriptAction<Void>() {
    override fun run(frame: QuestContext.Frame): CompletableFuture<Void> {
        val trigger = frame.getPlayer()
        // An online player locates the dungeon directly. Otherwise the world named in "@dungeon"
        // is used, as set by DungeonKetherScript.
        val dungeon = if (trigger == null || !trigger.isOnline) {
            DungeonPlus.dungeonManager.getDungeon(Bukkit.getWorld(frame.getDungeon()))
        } else {
            DungeonPlus.dungeonManager.getDungeon(trigger as Entity?)
        }
        // Throws when neither lookup finds a dungeon.
        dungeon ?: throw IllegalStateException("缺少地牢对象,需要在 DungeonPlus 地牢世界内运行")

        // Type is evaluated inside the key callback, so both values are known before the line is
        // built.
        return frame.newFrame(this.key).run<String>().thenAccept { 
            val param = DungeonScriptAPI.getScriptParams(this.params, false)
            frame.newFrame(this.type).run<String>().thenAccept { typeText ->
                val type = DungeonScriptAPI.getScriptType(typeText, false)
                ActionScriptLine().also { line ->
                    line.key = it
                    line.parameter = param
                    line.type = type
                    line.area = areas
                    // The placeholder flag depends on whether the raw params text contains
                    // placeholders.
                    line.placeholder = DungeonPlaceholderAPI.contains(params)
                }.also {
                    // Only TRIGGER_SELF lines receive the player. Other types trigger on the
                    // dungeon alone.
                    if (type == ScriptType.TRIGGER_SELF) {
                        it.trigger(dungeon, trigger)
                    } else {
                        it.trigger(dungeon)
                    }
                }
            }
        }
    }

    object Parser {
        @KetherParser("dungeon", shared = true)
        fun script(): ScriptActionParser<Void> {
            return scriptParser { it ->
                var key = it.nextAction()
                var type = it.nextAction()
                var params = try {
                    // The "params" keyword is required. Without it, parsing fails with an error
                    // naming the key.
                    it.expect("params")
                    it.nextToken()
                } catch (ignored: Exception) {
                    error("§7Kether: §c$key §7No input parameter")
                }

                var area : List<String> = emptyList()
                try {
                    // With mark and reset, "area" is optional: if the keyword is missing, the
                    // reader rewinds so the next token is left for whatever follows.
                    it.mark()
                    it.expect("area")
                    // The area token is split on spaces, so "a1 a2" becomes ["a1", "a2"].
                    area = it.nextToken().split(" ")
                } catch (ignored: Exception) {
                    it.reset()
                }

                KetherActionHandler(key, type, params, area)
            }
        }
    }
}
