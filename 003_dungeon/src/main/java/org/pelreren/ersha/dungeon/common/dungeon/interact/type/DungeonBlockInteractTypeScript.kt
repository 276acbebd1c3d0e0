/*
 * Matches a player's block click against a configured block position and mouse button, then
 * applies optional permission, experience level and held-item requirements. init parses each
 * parameter into fields. condition reads the click action from args[0] and the clicked location
 * from args[1], then narrows the result step by step, so a failed earlier check skips the later
 * ones.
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

/**
 * 玩家与方块交互时触发
 */
@AutoRegister
class DungeonBlockInteractTypeScript : BasicInteractScript() {
    override val interactType = "Block_Interact"
    override val description = "玩家与方块交互时触发(交互玩家为触发者)"
    override val parameter = listOf(
        to("location", "方块位置(X,Y,Z)"),
        to("action","动作 LEFT[左键]/RIGHT[右键] 默认 RIGHT"),
        to("level", "等级要求 (默认0)"),
        to("permission", "权限要求 none 为无 (默认无)"),
        to("hand", "手持物品名,设 none 为无 (默认无)")
    )
    
    override var location: Location? = null
    
    var action = Action.RIGHT_CLICK_BLOCK
    
    var hand = "none"
    
    var level = 0
    
    var permission = "none"
    
    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        location = getParameter<String>("location").toLocation(dungeon.dungeonWorld)
        
        level = getParameter<String>("level").toIntOrNull() ?: 0
        hand = getParameter("hand")
        permission = getParameter("permission")
        // Any value other than exactly LEFT selects right click, so a lowercase "left" also means
        // right click.
        action = if (getParameter<String>("action") == "LEFT") Action.LEFT_CLICK_BLOCK else Action.RIGHT_CLICK_BLOCK
        
        return this
    }
    
    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        val actionType = args[0] as Action
        // Location equality in Bukkit also compares world, yaw and pitch, not just the block
        // coordinates.
        var condition = location == args[1] as Location && action == actionType
        // A trigger that is not a player skips the extra requirements and passes on position and
        // action alone.
        if (condition && trigger != null && trigger is Player) {
            // This is a substring test, so any value containing "none" turns the permission
            // requirement off.
            if (condition && !permission.contains("none")) {
                condition = trigger.hasPermission(permission)
            }
            if (condition) {
                // Compares the player's experience level, so the default of 0 lets everyone pass.
                condition = trigger.level >= level
            }
            if (condition && !hand.contains("none")) {
                // Substring match on the held item's display name. An item without meta or without
                // a display name fails, and the player is told what to hold.
                condition = trigger.itemInHand.itemMeta?.displayName?.contains(hand) ?: false
                if (!condition) trigger.sendMessage("§f[§c!§f] §f你需要手持 §6$hand §f才可以触发")
            }
        }
        
        return condition
    }
}
