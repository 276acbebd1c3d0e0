/*
 * Implements the js-condition check. init stores the expression and an optional failure message.
 * conditionScript evaluates the expression through JexlHandler, either for the triggering entity
 * or for every team player, depending on the script type. For players, the expression first goes
 * through DungeonPlaceholderAPI so placeholders take that player's values. The first failing check
 * sends the message to the whole team and returns false; other script types pass.
 */
package org.pelreren.ersha.dungeon.internal.script.system

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.JexlHandler

@AutoRegister
class DungeonConditionScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.SYSTEM, ScriptType.TRIGGER_SELF)
    override val key = "js-condition"
    override val description = ActionScriptDescription("JavaScript 条件判断(支持PAPI变量),当为 @system 则判断整个地牢内的玩家,为 @self 时则判断触发者")
        .type(*type)
        .sample("${'$'}js-condition{text=表达式;leader=false;message=内容} @system")
        .append("text", "表达式 (支持PAPI变量)", true)
        .append("message", "条件不满足时全队提示", false)

    /**
     * Both fields are set only by init and reused on every later check; message stays null when
     * that parameter is absent.
     */
    private var text: String? = null
    private var message: String? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        text = parameter["text"]
        message = parameter["message"]
        return this
    }

    /**
     * Only Player entities get placeholder substitution; other entities evaluate the raw
     * expression, and the result is cast to Boolean.
     */
    private fun condition(p: Entity, dungeon: Dungeon): Boolean {
        val expr = if (p is Player) DungeonPlaceholderAPI.requestLink(
            dungeon,
            text!!,
            p,
            ScriptType.TRIGGER_SELF
        ) else (text ?: "")
        return JexlHandler.evaluate(expr) as Boolean
    }

    /**
     * Nothing is sent without a configured message; placeholders in it resolve against the given
     * trigger.
     */
    private fun send(team: Team, dungeon: Dungeon, trigger: Entity?) {
        if (message != null) {
            team.sendTeamMessage(DungeonPlaceholderAPI.requestLink(dungeon, message!!, trigger, ScriptType.TRIGGER_SELF))
        }
    }

    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        when (scriptType) {
            // A null trigger skips the check, so the condition passes.
            ScriptType.TRIGGER_SELF -> if (trigger != null) {
                if (!condition(trigger, dungeon)) {
                    send(dungeon.team, dungeon, trigger)
                    return false
                }
            }

            // Stops at the first failing player, whose values fill the message; an empty team
            // passes.
            ScriptType.SYSTEM -> for (p in dungeon.team.getPlayers(PlayerStateType.ALL)) {
                if (!condition(p, dungeon)) {
                    send(dungeon.team, dungeon, p)
                    return false
                }

            }

            else -> return true
        }
        return true
    }

}
