/*
 * Loads named cuboid regions for one dungeon from its options under the "dungeon-area" key and
 * looks them up by name or by entity position. loadArea must run before the other methods, since
 * the map is lateinit and reading it earlier throws.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

class DungeonArea(val dungeon: Dungeon) {

    lateinit var area: MutableMap<String, CuboidArea>
        private set

    internal fun loadArea(): DungeonArea {
        // Replaced on every call, so reloading drops regions removed from the options.
        this.area = mutableMapOf()
        if (!dungeon.dungeonContent.options.contains("dungeon-area")) {
            // A missing key is written as a list holding one empty map and saved, so later loads
            // take the else branch.
            dungeon.dungeonContent.options["dungeon-area"] = listOf(emptyMap<String, Any>())
            dungeon.dungeonContent.options.saveToFile()
        } else {
            val mapList = dungeon.dungeonContent.options.getMapList("dungeon-area")
            if (mapList.isNotEmpty()) {
                // Only the first map in the list is read; any further maps are ignored.
                val map = mapList.first()
                for (entry in map.entries) {
                    val name = entry.key as String
                    // Each value is expected as two location texts joined by "/", parsed in the
                    // dungeon world; a non-string key or value fails the cast, and fewer than two
                    // parts fails the index at location[1].
                    val location = (entry.value as String).split("/").map {
                        with(DungeonComponent) { it.textLocation(dungeon.dungeonWorld) }
                    }
                    // Built without blockRead, so these regions hold no block snapshot and only
                    // answer position queries.
                    this.area[name] = CuboidArea(location[0], location[1])
                }
            }
        }
        return this
    }

    fun getDungeonArea(name: String): CuboidArea? {
        return this.area[name]
    }

    // Returns the first region, in the map's insertion order, that contains the entity, so with
    // overlapping regions the one loaded earlier wins; null when none match.
    fun getEntityArea(entity: Entity): SourcePair<String, CuboidArea>? {
        for (entry in this.area.entries) {
            val name = entry.key
            val area = entry.value
            if (area.containsLoc(entity.location)) return name to area
        }
        return null
    }
}
