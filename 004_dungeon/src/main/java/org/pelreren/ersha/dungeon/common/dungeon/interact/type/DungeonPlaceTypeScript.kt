/*
 * Defines the "Place" interaction. init empties the target block to air and reads optional item
 * name and type filters. condition accepts a place event only at that exact spot and with an item
 * that passes the filters. Filtering runs only after the position matches, so players placing
 * elsewhere get no warning messages.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Entity
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonPlaceTypeScript : BasicInteractScript() {
    override val interactType = "Place"
    override val description = "放置方块时触发(放置玩家为触发者)"
    override val parameter = listOf(
        "location" to "放置位置(X,Y,Z)",
        "blockName" to "放置方块物品名,过滤颜色 (none)",
        "blockType" to "放置方块物品类型 (none)",
    )
    override var interactParticle: Boolean = true
    override var location: Location? = null
    private lateinit var blockName: String
    private lateinit var blockType: String


    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        location = (getParameter("location") as String).toLocation(dungeon.dungeonWorld)
        // Both filters default to "none", which switches them off in isPlaceBlockCondition.
        blockName = getParameter("blockName", "none")
        blockType = getParameter("blockType", "none")
        location?.block?.type = Material.AIR
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        var location = false
        var blockType = false

        // Events whose arguments are not a Location followed by an ItemStack pass unconditionally
        // through the else branch.
        if (args[0] is Location && args[1] is ItemStack) {
            location = (args[0] as Location).x == this.location!!.x
                    && (args[0] as Location).y == this.location!!.y
                    && (args[0] as Location).z == this.location!!.z
            blockType = location && isPlaceBlockCondition(args[1] as ItemStack, trigger)
        } else {
            return true
        }

        return location && blockType
    }

    private fun isPlaceBlockCondition(itemStack: ItemStack, trigger: Entity?): Boolean {

        // The type filter is off for any value containing "none". Otherwise the item's Material
        // name must match exactly, so "STONE" matches only STONE and not "stone".
        if (!blockType.contains("none") && (itemStack.type.name != blockType)) {
            trigger?.sendMessage("§f[§c!§f] §f你需要放置类型为 §6$blockType §f的方块才可以触发")
            return false
        }

        if (!blockName.contains("none")) {
            if (itemStack.hasItemMeta() && itemStack.itemMeta.hasDisplayName()) {
                // The regex strips § followed by one letter or digit, so "§6§lGate Key" becomes
                // "Gate Key". A name mismatch returns false with no message, unlike a missing
                // display name.
                val name = itemStack.itemMeta.displayName.replace("§+[a-zA-Z0-9]".toRegex(), "")
                return name == blockName
            } else {
                trigger?.sendMessage("§f[§c!§f] §f你需要放置物品名为 §6$blockName §f的方块才可以触发")
                return false
            }
        }

        return true
    }

}
