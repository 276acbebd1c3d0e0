/*
 * Checks a dropped item entity against a configured name and an optional area, and can delete the
 * matching item. init reads item-name and item-remove, and looks up the named cuboid area in the
 * dungeon. condition needs a Player trigger. It compares the item's name with colour codes
 * filtered out, then tests where the drop landed.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.nms.getName
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonPlayerDropTypeScript : BasicInteractScript() {

    override val interactType: String = "Player_Drop"
    override val description: String = "玩家丢弃物品时触发,丢弃后延迟一秒触发(玩家为触发者)"
    override val parameter: List<SourcePair<String, String>> = listOf(
            "item-name" to "物品名(过滤颜色)",
            "item-remove" to "是否清除满足条件的物品(默认 'FALSE')",
            "area" to "物品掉落的区域名('NONE' 为无区域限制,丢弃即触发)"
    )

    var itemName = "物品名"
    var itemRemove = false
    var area: CuboidArea? = null

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        itemName = getParameter("item-name") as String
        // Kotlin's nullable String.toBoolean is true only for "true" in any letter case. Null or
        // any other text gives false.
        itemRemove = (getParameter("item-remove") as String?).toBoolean()
        // A null result, as when dungeonArea is null, lifts the area limit, and condition then
        // accepts a drop at any location.
        area = dungeon.dungeonArea?.getDungeonArea(getParameter("area") as String)
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        var condition = false
        val player = trigger as? Player
        if (player != null) {
            val dropItem = args[0] as Item
            val itemStack = dropItem.itemStack
            val dropItemName = itemStack.getName().filterColor()
            if (dropItemName == itemName) {
                // Removal happens only when both the name and the area match, so calling condition
                // deletes the dropped entity as a side effect.
                condition = area?.containsLoc(dropItem.location) ?: true
                if (condition) {
                    if (itemRemove) {
                        dropItem.remove()
                    }
                }
            }
        }
        return condition
    }

}
