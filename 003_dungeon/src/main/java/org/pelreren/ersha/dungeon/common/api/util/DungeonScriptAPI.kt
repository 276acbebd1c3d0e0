/*
 * Parses dungeon script strings and runs player action scripts. A complete line can hold four
 * parts: a key, a trigger type after the last '@', an area list after " ~", and a "{k=v;...}"
 * parameter block. Each getScript* helper extracts one part and falls back to DUNGEON or an empty
 * result. PlayerScript checks the condition of every loaded component before it runs any of their
 * scripts.
 */
package org.pelreren.ersha.dungeon.common.api.util

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.PlayerActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.api.component.script.parameter.ActionScriptLine
import org.pelreren.ersha.dungeon.common.api.component.script.parameter.ActionScriptParameter
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.StringUtil

object DungeonScriptAPI {
    fun loadScript(list: List<String>): ActionScriptParameter {
        return ActionScriptParameter(list)
    }

    fun loadScript(line: String): ActionScriptLine {
        return ActionScriptLine(line)
    }

    /**
     * Null gives "null-script". Text starting with '$' yields the StringUtil.get result for the
     * part between '$' and the first '{'. Any other text becomes "kether:" plus the unchanged
     * text.
     */
    fun getScriptKey(text: String?): String {
        return if (text == null) {
            "null-script"
        } else {
            if (text.first() == '$') {
                StringUtil.get(text, "\\\$(.*?)\\{", 1)
            } else {
                "kether:${text}"
            }
        }
    }

    /**
     * With complete set, the type is the text after the last '@' and before " ~", so "x@self ~a"
     * gives "self", which maps to TRIGGER_SELF. Other names go through valueOf in upper case, and
     * an unknown name or null or empty text gives DUNGEON.
     */
    fun getScriptType(text: String?, complete: Boolean = true): ScriptType {
        return if (text.isNullOrEmpty()) {
            ScriptType.DUNGEON
        } else {
            val eventTemp = if (complete) {
                text.split("@").last().split(" ~")[0]
            } else {
                text
            }
            try {
                if (eventTemp.uppercase() == "SELF") {
                    ScriptType.TRIGGER_SELF
                } else {
                    ScriptType.valueOf(eventTemp.uppercase())
                }
            } catch (evt: Exception) {
                ScriptType.DUNGEON
            }
        }
    }

    /**
     * A complete line yields areas only when it contains '@' with " ~" after it. The result is the
     * text after the last " ~", split on commas, so "x@JOIN ~a,b" gives ["a","b"].
     */
    fun getScriptArea(text: String?, complete: Boolean = true): List<String> {
        return if (text == null) {
            listOf()
        } else {
            if (!complete) {
                text.split(",")
            } else {
                val regex = Regex("@(.*?) ~")
                if (regex.containsMatchIn(text)) {
                    text.split(" ~").last().split(",")
                } else listOf()
            }
        }
    }

    /**
     * Entries are split on ';' and then on the first '=' only, so "a=1;b=x=y;c" gives a→1 and
     * b→"x=y", and c is dropped. A repeated key keeps its last value.
     */
    fun getScriptParams(text: String?, complete: Boolean = true): Map<String, String> {
        return if (text == null) {
            mapOf()
        } else {
            val temp = if (complete) {
                StringUtil.get(text, "\\{(.*?)}", 1)
            } else {
                text
            }
            // {var=6;var2=5}
            temp.split(";").map { it.split(Regex("="), 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
        }
    }

    object PlayerScript {
        fun runScript(player: Player, line: String, value: Array<out Any?>): Boolean {
            return runScript(player, listOf(line), value)
        }

        /**
         * Each action is queued rather than run, so a failed condition returns false before any
         * script has run.
         */
        fun runScript(player: Player, list: List<String>, value: Array<out Any?>): Boolean {
            val temp = mutableListOf<() -> Unit>()
            val script = loadScript(list)
            var throughSize = 0
            script.scripts.forEach {
                val component: PlayerActionScript? =
                    try {
                        // The simpleName of PlayerActionScript is "PlayerActionScript", so the
                        // lookup goes to the playerActionScript registry under the line's key.
                        when (PlayerActionScript::class.java.simpleName) {
                            "DungeonInteractScript", "BasicInteractScript" -> (DungeonPlus.componentManager.interactScriptComponent[it.key.toString().uppercase()] as BasicInteractScript).clone() as PlayerActionScript
                            "BasicActionScript", "DungeonActionScript" -> (DungeonPlus.componentManager.actionScriptComponent[it.key.toString()] as BasicActionScript).clone() as PlayerActionScript
                            "PlayerActionScript" -> DungeonPlus.componentManager.playerActionScript[it.key.toString()] as PlayerActionScript
                            "DungeonPlaceholder" -> DungeonPlus.componentManager.placeholderComponent[it.key.toString()] as PlayerActionScript
                            else -> null
                        }
                    } catch (e: NullPointerException) {
                        // A missing key makes the cast throw NullPointerException. The message is
                        // logged, and the null component then ends the run with false.
                        console().sendMessage("[DungeonPlus] 获取 ${PlayerActionScript::class.java.simpleName} 类组件ID [${it.key}] 不存在")
                        null
                    }

                if (component?.condition(player, it.parameter, value) == true) {
                    temp.add { component.script(player, it.parameter, value) }
                    throughSize++
                } else {
                    return false
                }
            }
            // The queued actions run in line order only when the count of passed entries equals
            // the number of input lines.
            return if (throughSize == list.size) {
                temp.forEach(Function0<Unit>::invoke)
                true
            } else false
        }
    }
}
