/*
 * Gates a dungeon on its team size. init reads the team, min, max and message parameters into
 * fields, and conditionScript compares the current player count against them, messaging the whole
 * team when the check fails. init must run first, because the check reads only those stored
 * fields.
 */
package org.pelreren.ersha.dungeon.internal.script.system

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonTeamConditionScript : BasicActionScript() {
    
    override val type = arrayOf(ScriptType.SYSTEM)
    override val key = "team-condition"
    override val description = ActionScriptDescription("是否需要组队挑战")
        .type(*type)
        .sample("\$team-condition{team=true;min=3;max=5;message=队伍必须3人以上才可挑战,当前队伍人数 (<size>)} @system")
        .append("team", "是否需要组队[true/false]", true)
        .append("message", "不通过时全队提示 <size> 为队伍人数", true)
        .append("min", "队伍下限人数", false)
        .append("max", "队伍上限人数", false)
    
    
    private var team: Boolean = false
    private var message: String? = null
    private var min: Int = 3
    private var max: Int = 5
    
    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // A missing value, or anything other than "true", parses to false and switches the check
        // to solo mode.
        this.team = parameter["team"].toBoolean()
        this.message = parameter["message"]
        // Absent bounds fall back to 3 and 5, and a non-numeric value throws from toInt.
        this.min = parameter["min"]?.toInt() ?: 3
        this.max = parameter["max"]?.toInt() ?: 5
        return this
    }
    
    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        val size = dungeon.team.players.size
        // Team mode accepts an inclusive range and solo mode exactly one player. For example,
        // min=3 and max=5 with 2 players fails.
        val condition = if (team) size in min..max else size == 1
        if (!condition) {
            // The message must be set whenever the check can fail, since it is dereferenced with
            // !!. The <size> placeholder becomes the player count, here 2.
            dungeon.team.sendTeamMessage(message!!.replace("<size>", size.toString()))
        }
        return condition
    }
    
}
