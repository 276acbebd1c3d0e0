/*
 * Action script that fires named script groups. It chooses each group's target from the script
 * type it was called with: the triggering entity, every team player, or the dungeon alone.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptGroup
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonActionScriptGroupScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val key: String = "script"
    override val description: ActionScriptDescription =
        ActionScriptDescription("触发 ActionScript 脚本组").type(*type)
            .sample("\$script{script=脚本组,...} @player")
            .append("script", "脚本组名称,对个可用','隔开", true)

    /**
     * Group names taken from the script parameter. This stays null when the parameter is absent,
     * and then script does nothing.
     */
    private var script: List<String>? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        script = parameter["script"]?.toList()
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        script?.forEach { script ->
            DungeonPlus.actionScriptManager.actionScriptGroup.getGroup(script)?.run {
                // TRIGGER_SELF without a trigger entity falls through to the dungeon-only branch,
                // as do DUNGEON and any other type.
                when {
                    // - 玩家
                    scriptType == ScriptType.TRIGGER_SELF && trigger != null -> {
                        trigger(dungeon, trigger)
                    }
                    // - 地牢内的所有玩家
                    scriptType == ScriptType.PLAYER -> {
                        // Each player the team returns for ALL gets a separate trigger call for
                        // this group.
                        dungeon.team.getPlayers(PlayerStateType.ALL).forEach {
                            trigger(dungeon, it)
                        }
                    }
                    // - 地牢
                    else -> {
                        trigger(dungeon, null)
                    }
                }
            }
        }
    }

}
