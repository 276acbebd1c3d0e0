/*
 * Fires when a block is placed at one configured spot using an item with a configured display
 * name. init resolves the location parameter against the dungeon world and reads blockName.
 * condition compares the placed location and the item against them, and tells the trigger which
 * block is needed when only the spot matches. init must run before condition, because location is
 * asserted non-null and blockName is lateinit.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonPlaceTypeScript : BasicInteractScript(false) {

    override val interactType: String = "Place"
    override val description: String = "放置方块时触发(放置玩家为触发者)"
    override val parameter: List<SourcePair<String, String>> = listOf(
            "location" to "放置位置(X,Y,Z)",
            "blockName" to "放置方块物品名(过滤颜色)"
    )

    override var interactParticle: Boolean = true
    override var location: Location? = null

    lateinit var blockName: String
    var filterColor: Boolean = true

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        location = toLocation(getParameter("location") as String, dungeon.dungeonWorld)
        blockName = getParameter("blockName") as String? ?: "放置方块物品名"
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        val l1 = args[0] as Location
        val l2 = location!!
        // Compares the raw double coordinates and ignores the world, so both locations must carry
        // exactly the same x, y and z values.
        val locations = l1.x == l2.x && l1.y == l2.y && l1.z == l2.z
        val placeBlockName = isPlaceBlockName(args[1] as ItemStack)
        if (locations && !placeBlockName) {
            trigger?.sendMessage("§f[§c!§f] §f你需要放置 §6$blockName §f才可以触发")
        }
        return locations && placeBlockName
    }

    private fun isPlaceBlockName(item: ItemStack): Boolean {
        if (item.hasItemMeta() && item.itemMeta.hasDisplayName()) {
            // strip colour codes before comparing
            val name = item.itemMeta.displayName.replace(Regex("§+[a-zA-Z0-9]"), "")
            // This is an exact, case-sensitive equality after colour codes are removed. An item
            // with no meta or no display name never matches.
            return name == blockName
        }
        return false
    }

}
