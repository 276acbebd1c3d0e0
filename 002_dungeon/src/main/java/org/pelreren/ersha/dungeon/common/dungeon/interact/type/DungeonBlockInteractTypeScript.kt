/*
 * Matches a block click against a configured location and click side, then gates player triggers
 * on permission, experience level and held item. init turns the string parameters into typed
 * fields once. condition reads the click action and block location from args and applies the
 * checks in order, stopping at the first failure.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonBlockInteractTypeScript : BasicInteractScript() {

    override val interactType = "Block_Interact"

    override val description = "玩家与方块交互时触发(交互玩家为触发者)"

    override val parameter = listOf(
        "location" to "方块位置(X,Y,Z)",
        "action" to "动作 LEFT[左键]/RIGHT[右键] (RIGHT)",
        "level" to "等级要求 (0)",
        "permission" to "权限要求 (none)",
        "hand" to "手持物品名 (none)",
        "type" to "手持物物品类型 (none)"
    )

    override var location: Location? = null

    var action = Action.RIGHT_CLICK_BLOCK

    var hand = "none"

    var type = "none"

    var level = 0

    var permission = "none"

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        location = getParameter<String>("location").toLocation(dungeon.dungeonWorld)
        level = getParameter<String>("level").toIntOrNull() ?: 0
        hand = getParameter("hand", "none")
        type = getParameter("type", "none")
        permission = getParameter("permission", "none")
        // Only the exact string "LEFT" selects a left click; any other value, including "left",
        // means right click.
        action = when (getParameter<String>("action")) {
            "LEFT" -> Action.LEFT_CLICK_BLOCK
            else -> Action.RIGHT_CLICK_BLOCK
        }
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        // Expects args[0] to be an Action and args[1] a Location; other types make these casts
        // throw.
        val actionType = args[0] as Action
        var result = location == args[1] as Location && action == actionType
        // Non-player triggers pass on location and action alone. Permission and level failures
        // return false silently, while item type and item name failures also message the player.
        if (result && trigger is Player) {
            // Any permission text containing "none" disables this check.
            if (!permission.contains("none")) result = trigger.hasPermission(permission)
            if (result) result = trigger.level >= level
            if (result && !type.contains("none")) {
                // Compares the held material's enum name exactly, so type must be written like
                // DIAMOND_SWORD.
                result = trigger.itemInHand.type.name == type
                if (!result) trigger.sendMessage("§f[§c!§f] §f你需要手持物品类型为 §6$type §f才可以触发")
            }
            if (result && !hand.contains("none")) {
                // An item with no meta or no display name fails this check.
                result = trigger.itemInHand.itemMeta?.displayName?.contains(hand) ?: false
                if (!result) trigger.sendMessage("§f[§c!§f] §f你需要手持 §6$hand §f才可以触发")
            }
        }
        return result
    }
}
