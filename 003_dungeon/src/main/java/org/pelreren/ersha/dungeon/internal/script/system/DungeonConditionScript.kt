/*
 * Evaluates a JavaScript boolean expression as a dungeon condition, after filling in placeholders
 * for the entity being checked. init keeps the text and message parameters, and conditionScript
 * later runs the expression either for the trigger alone or for every team player, depending on
 * the script type it is called with. The first failure sends the optional message to the whole
 * team and makes the condition fail.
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
import org.pelreren.ersha.dungeon.internal.manager.PluginManager

@AutoRegister
class DungeonConditionScript : BasicActionScript() {

    private val type = arrayOf(ScriptType.SYSTEM, ScriptType.TRIGGER_SELF)
    private val key = "js-condition"
    private val description = ActionScriptDescription("JavaScript 条件判断(支持PAPI变量),当为 @system 则判断整个地牢内的玩家,为 @self 时则判断触发者")
        .type(*type)
        .sample("\$js-condition{text=表达式;message=内容} @system")
        .append("text", "表达式 (支持PAPI变量)", true)
        .append("message", "不通过时全队提示", false)
    /**
     * Both stay null until init runs; text is needed before any player is checked, while a null
     * message just means nothing is sent.
     */
    private var text: String? = null
    private var message: String? = null

    override fun getType() = this.type
    override fun getKey() = this.key
    override fun getDescription() = this.description

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.text = parameter["text"]
        this.message = parameter["message"]
        return this
    }

    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        when (scriptType) {
            ScriptType.TRIGGER_SELF -> {
                // A null trigger passes without evaluating anything.
                if (trigger != null && !condition(trigger, dungeon)) {
                    send(dungeon.team, dungeon, trigger)
                    return false
                }
            }
            ScriptType.SYSTEM -> {
                // Players are checked in the order the team returns them; an empty team never
                // enters the loop, so the condition passes.
                for (player in dungeon.team.getPlayers(PlayerStateType.ALL)) {
                    if (condition(player, dungeon)) continue
                    send(dungeon.team, dungeon, player)
                    return false
                }
            }
            else -> {}
        }
        // Script types other than these two always pass.
        return true
    }

    private fun send(team: Team, dungeon: Dungeon, trigger: Entity?) {
        // The message is resolved with the failing entity as its subject, then sent to the whole
        // team.
        message?.let {
            team.sendTeamMessage(
                DungeonPlaceholderAPI.requestLink(
                    dungeon,
                    it,
                    trigger,
                    ScriptType.TRIGGER_SELF
                )
            )
        }
    }

    private fun condition(entity: Entity, dungeon: Dungeon): Boolean {
        // Only players get placeholders filled in; any other entity evaluates the raw text.
        val newText = if (entity is Player) {
            DungeonPlaceholderAPI.requestLink(
                dungeon,
                text!!,
                entity,
                ScriptType.TRIGGER_SELF
            )
        } else text
        // The engine's result is cast, so the expression has to yield a Boolean.
        return PluginManager.SCRIPT_ENGINE.eval(newText) as Boolean
    }
}
