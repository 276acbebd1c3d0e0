/*
 * Limits player-death triggers by an optional permission and a minimum experience level. init
 * reads both from string parameters.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonPlayerDeathTypeScript : BasicInteractScript() {

    override val interactType: String = "Player_Death"
    override val description: String = "玩家死亡时触发(玩家为触发者)"
    override val parameter: List<SourcePair<String, String>> = listOf(
            "level" to "等级要求 (默认0)",
            "permission" to "none"
    )

    var level = 0
    var permission = "none"

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        // A non-numeric value such as "ten" falls back to 0, which any player at level 0 or above
        // meets.
        level = (getParameter("level") as String).toIntOrNull() ?: 0
        permission = getParameter("permission") as String
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        var condition = true
        if (trigger is Player) {
            // A permission string that contains none anywhere in it skips the permission check.
            // The level check runs only if the permission check passed. A trigger that is not a
            // Player always passes.
            if (!permission.contains("none")) condition = trigger.hasPermission(permission)
            if (condition) condition = trigger.level >= level
        }
        return condition
    }

}
