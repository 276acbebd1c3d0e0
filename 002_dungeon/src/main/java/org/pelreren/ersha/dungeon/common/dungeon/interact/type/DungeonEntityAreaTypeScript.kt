/*
 * Counts living entities inside a named dungeon area, optionally only those whose custom name
 * contains one of the configured fragments, and can remove the counted entities once the threshold
 * is met. init parses the parameters into fields, and condition counts and returns whether the
 * threshold was reached.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonEntityAreaTypeScript : BasicInteractScript() {

    override val interactType = "Entity_Area"

    override val description = "怪物进入地牢区域时触发(无触发者)"

    override val parameter = listOf(
        "area" to "地牢区域名",
        "entity-size" to "区域实体数量满足时触发 (1)",
        "entity-name" to "实体名称(模糊匹配 none 则无限制,可使用 ',' 隔开) (none)",
        "entity-clear" to "实体清除(true/false) (false)"
    )

    var area: CuboidArea? = null

    var size = 1

    private var names = emptyList<String>()

    var clear = false

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        // An unknown area name or missing dungeon area leaves area null, so condition returns
        // false.
        area = dungeon.dungeonArea?.getDungeonArea(getParameter("area"))
        size = getParameter<String>("entity-size").toIntOrNull() ?: 1
        getParameter<String>("entity-name").apply {
            // Any value containing "none" disables the name filter.
            names = if (this.contains("none")) emptyList() else this.toList(true)
        }
        // Only "true", in any letter case, enables clearing; anything else leaves it off.
        clear = getParameter<String>("entity-clear").toBoolean()
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        val area = area ?: return false
        val entities = area.livingEntities
        // With no name filter every entity in the area counts toward entity-size.
        if (names.isEmpty()) {
            if (clear && entities.size >= size) entities.forEach(Entity::remove)
            return entities.size >= size
        }
        // Matching entities count toward the size and are removed when clear is set
        // and the size is met.
        entities.filter {
            // Entities without a custom name never match. With names [Zombie] and entity-size 2,
            // entities named Zombie Lord and Zombie Guard satisfy the condition.
            names.any { name -> it.customName?.contains(name) ?: false }
        }.run {
            if (clear && this.size >= this@DungeonEntityAreaTypeScript.size) this.forEach(Entity::remove)
            return this.size >= this@DungeonEntityAreaTypeScript.size
        }
    }
}
