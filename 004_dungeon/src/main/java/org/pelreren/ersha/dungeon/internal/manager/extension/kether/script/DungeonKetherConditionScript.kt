/*
 * Provides the kether-condition action script, which decides a dungeon condition by running a
 * named Kether group through KetherHandler. init stores the group name, the arguments and the
 * players flag from the script parameters, and conditionScript reads them each time the condition
 * is checked. The script type decides whether the group runs for the triggering player, once for
 * the dungeon, or once per team member.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether.script

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.extension.kether.KetherHandler

@AutoRegister
class DungeonKetherConditionScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.SYSTEM, ScriptType.TRIGGER_SELF)
    override val key = "kether-condition"
    override val description = ActionScriptDescription("利用 Kether 组,进行条件判断")
        .type(*type)
        .sample("\$kether-condition{name=组名} @system")
        .append("name", "组名", true)
        .append("args", "参数", false)
        .append("players", "是否需要所有队员满足条件", false)

    /**
     * Null when the name parameter is absent, in which case the condition passes without running
     * anything.
     */
    private var name: String? = null
    private var playerState: Boolean = false
    private var args: Array<String> = arrayOf()

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        name = parameter["name"]
        args = parameter["args"]?.toList()?.toTypedArray() ?: arrayOf()
        // toBoolean on a nullable string gives true only for "true" in any letter case, so a
        // missing or misspelled players value leaves per-player checking off.
        playerState = parameter["players"].toBoolean()
        return this
    }

    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        val n = name ?: return true
        return when {
            scriptType == ScriptType.TRIGGER_SELF && trigger is Player -> {
                KetherHandler.runToDungeon(n, dungeon, listOf(trigger), args)
            }
            scriptType == ScriptType.SYSTEM -> when {
                !playerState -> {
                    KetherHandler.runToDungeon(n, dungeon, null, args)
                }
                else -> {
                    val players = dungeon.team.getPlayers(PlayerStateType.ALL)
                    // filter runs the group for every player with no early stop, and the condition
                    // holds only when every run returned true; an empty team gives 0 >= 0, so it
                    // passes.
                    players.filter {
                        KetherHandler.runToDungeon(n, dungeon, listOf(it), args)
                    }.size >= players.size
                }
            }
            else -> {
                throw NullPointerException("地牢 kether-condition 脚本执行类型错误,仅支持 @SYSTEM/@SELF 类型")
            }
        }
    }
}
