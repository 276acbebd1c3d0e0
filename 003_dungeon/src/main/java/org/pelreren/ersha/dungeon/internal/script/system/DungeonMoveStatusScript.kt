/*
 * Passes a self-triggered condition only when the triggering player's sprinting and sneaking flags
 * both equal the configured ones; init parses the two flags once, and conditionScript compares
 * them on each call.
 */
package org.pelreren.ersha.dungeon.internal.script.system

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonMoveStatusScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.TRIGGER_SELF)
    override val key = "move-status"
    override val description = ActionScriptDescription("移动状态判断")
        .type(*type)
        .sample("\$move-status{sprinting=true;sneaking=false} @self")
        .append("sprinting", "疾跑状态(true/false)", true)
        .append("sneaking", "潜行状态(true/false)", true)

    /**
     * Both default to false, which matches what a missing parameter parses to.
     */
    private var sprinting = false
    private var sneaking = false


    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // Only a case-insensitive "true" gives true; a missing or any other value reads as false.
        this.sprinting = parameter["sprinting"].toBoolean()
        this.sneaking = parameter["sneaking"].toBoolean()
        return this
    }

    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        // Non-player triggers, including null, and any other script type pass without a check.
        if (trigger !is Player || scriptType != ScriptType.TRIGGER_SELF) return true
        // Both flags must match exactly, e.g. sprinting=true;sneaking=false fails for a player who
        // sprints while sneaking.
        return trigger.isSprinting == sprinting && trigger.isSneaking == sneaking
    }
}
