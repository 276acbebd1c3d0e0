/*
 * Registers a shared Kether action `dungeon` that runs one dungeon script line from inside another
 * script. The Parser reads a key action, a type action, a required `params` token and an optional
 * `area` token, then builds a DungeonActionHandler from them. When the action runs, the handler
 * finds the target dungeon and evaluates the key and type to Strings. It then fills an
 * ActionScriptLine with them and fires it, either for the triggering player or for the dungeon as
 * a whole.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import java.util.concurrent.CompletableFuture

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.parameter.ActionScriptLine
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.common.api.util.DungeonScriptAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.kether.ParsedAction
import org.pelreren.ersha.dungeon.taboolib.library.kether.QuestContext
import org.pelreren.ersha.dungeon.taboolib.module.kether.KetherParser
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptAction
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptActionParser
import org.pelreren.ersha.dungeon.taboolib.module.kether.script
import org.pelreren.ersha.dungeon.taboolib.module.kether.scriptParser

class DungeonActionHandler(
    val key: ParsedAction<*>,
    val type: ParsedAction<*>,
    private val params: String,
    private val areas: List<String> = emptyList()
) : ScriptAction<Void>() {
    override fun run(frame: QuestContext.Frame): CompletableFuture<Void> {
        val trigger = frame.getPlayer()
        val scriptContext = frame.script()
        // The dungeon comes first from the script's "dungeon" variable, as set by
        // DungeonKetherGroup.runToDungeon, and otherwise from the frame player's current dungeon;
        // with neither, run throws.
        val dungeon = scriptContext.get<Dungeon>("dungeon") ?: trigger?.let { DungeonPlus.dungeonManager.getDungeon(it) }
        ?: throw IllegalStateException("Kether 语句缺少 DungeonPlus 地牢对象")
        return frame.newFrame(key).run<String>().thenAccept { key ->
            val param = DungeonScriptAPI.getScriptParams(params, false)
            frame.newFrame(type).run<String>().thenAccept { type ->
                val scriptType = DungeonScriptAPI.getScriptType(type, false)
                val line = ActionScriptLine().apply {
                    this.key = key
                    this.parameter = param
                    this.type = scriptType
                    this.area = areas
                    // The placeholder flag is checked against the raw params text, not the parsed
                    // parameter.
                    this.placeholder = DungeonPlaceholderAPI.contains(params)
                }
                // TRIGGER_SELF needs a player, so without one the line is skipped; every other
                // type triggers on the dungeon alone.
                if (scriptType == ScriptType.TRIGGER_SELF) {
                    if (trigger != null) {
                        line.trigger(dungeon, trigger)
                    }
                } else {
                    line.trigger(dungeon)
                }
            }
        }
    }

    object Parser {

        @KetherParser(["dungeon"], shared = true)
        fun script(): ScriptActionParser<Void> {
            return scriptParser {
                var area: List<String> = emptyList()
                val key = it.nextAction()
                val type = it.nextAction()
                // The `params` keyword and its token are required; any failure to read them
                // becomes a parse error that names the key action.
                val params = try {
                    it.expect("params")
                    it.nextToken()
                } catch (ignored: Exception) {
                    error("§7Kether: §c$key §7No input parameter")
                }
                // mark/reset makes `area` optional: if the next token is not `area`, the reader
                // rewinds so that token stays unread. For example, `area "a b"` gives ["a", "b"].
                try {
                    it.mark()
                    it.expect("area")
                    val s = it.nextToken()
                    area = s.split(" ")
                } catch (ignored: Exception) {
                    it.reset()
                }
                DungeonActionHandler(key, type, params, area)
            }
        }
    }
}
