/*
 * Action script that runs configured commands after resolving placeholders per dungeon and player,
 * either through the console sender or as the player. script picks the targets from the script
 * type and rolls chance() to decide whether each target runs. It then hands the command list to
 * runCommand, which resolves and dispatches every command in order.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonCommandScript : BasicActionScript(mandatorySync = false) {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val key: String = "command"
    override val description: ActionScriptDescription =
        ActionScriptDescription("执行命令").type(*type)
            .sample("\$command{text=命令,...;console=false;death-player=false} @player")
            .append("text", "命令内容可用 ',' 符号分隔", true)
            .append("console", "是否以后台方式执行", false)
            .append("death-player", "是否奖励已死亡的队员,默认 (false)", false)
            .append("chance", "触发概率", false)

    /**
     * Null when no text parameter was given, which makes script return at once.
     */
    private var commands: List<String>? = null
    private var console: Boolean = false
    private var death: Boolean = false
    /**
     * Trigger probability checked through chance(). It defaults to 100.0 when the parameter is
     * missing.
     */
    private var chance: Double = 100.0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        commands = parameter["text"]?.toList()
        console = parameter["console"]?.toBoolean() ?: false
        death = parameter["death-player"]?.toBoolean() ?: false
        chance = parameter["chance"]?.toDouble() ?: 100.0
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        val commands = commands ?: return
        when (scriptType) {
            // - 玩家
            ScriptType.TRIGGER_SELF -> {
                // Only Player triggers qualify, and one roll decides the whole command list for
                // that player.
                if (trigger is Player && chance.chance()) {
                    runCommand(commands, dungeon, console, trigger)
                }
            }
            // - 地牢
            ScriptType.DUNGEON -> {
                // The dungeon case ignores the console flag. It always dispatches from the
                // console, with no player for placeholders.
                if (chance.chance()) {
                    runCommand(commands, dungeon, true)
                }
            }
            // - 地牢内的所有玩家
            ScriptType.PLAYER -> {
                // death-player picks ALL over NO_DEATH. Each player rolls separately, so with
                // chance 50 and four players, anywhere from none to all four may run the commands.
                if (death) {
                    dungeon.team.getPlayers(PlayerStateType.ALL).forEach {
                        if (chance.chance()) {
                            runCommand(commands, dungeon, console, it)
                        }
                    }
                } else {
                    dungeon.team.getPlayers(PlayerStateType.NO_DEATH).forEach {
                        if (chance.chance()) {
                            runCommand(commands, dungeon, console, it)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Each command text is resolved through requestLink with the player, or null in the dungeon
     * case, before dispatch. The non-console path does nothing without a player.
     */
    private fun runCommand(commands: List<String>, dungeon: Dungeon, console: Boolean, trigger: Player? = null) {
        commands.forEach {
            if (console) {
                Bukkit.dispatchCommand(
                    Bukkit.getConsoleSender(),
                    DungeonPlaceholderAPI.requestLink(dungeon, it, trigger, ScriptType.TRIGGER_SELF, true)
                )
            } else {
                if (trigger != null) {
                    // The player's own op flag is saved, forced to true for the dispatch and
                    // restored in finally even if dispatching throws. The exception is swallowed,
                    // so the remaining commands still run.
                    val isOp = trigger.isOp
                    try {
                        trigger.isOp = true
                        Bukkit.dispatchCommand(
                            trigger,
                            DungeonPlaceholderAPI.requestLink(
                                dungeon,
                                it,
                                trigger,
                                ScriptType.TRIGGER_SELF,
                                true
                            )
                        )
                        trigger.isOp = isOp
                    } catch (ignored: Exception) {
                    } finally {
                        trigger.isOp = isOp
                    }
                }
            }
        }
    }

}
