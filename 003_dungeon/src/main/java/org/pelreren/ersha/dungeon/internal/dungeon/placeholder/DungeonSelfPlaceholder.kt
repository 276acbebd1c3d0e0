/*
 * Resolves the "self" placeholder in dungeon scripts, answering with details about the entity that
 * triggered the script: its name, or the name of the dungeon area it stands in. The getters only
 * supply fixed registration metadata, and onRequest does the lookup, reading just the first
 * parameter as the key.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister(registerMessage = false)
class DungeonSelfPlaceholder : DungeonPlaceholder {
    override val head: String
        get() = "self"
    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val clickOpenUrl: String
        get() = "https://docs.example/dungeon/placeholder/script"
    override val plugin: String
        get() = "DungeonPlus"
    override val supportType: Array<ScriptType>
        get() = arrayOf(ScriptType.TRIGGER_SELF, ScriptType.DUNGEON, ScriptType.PLAYER)

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String? {
        if (trigger == null) return "触发者不存在"
        // Unknown keys yield null, and for area-name both a dungeon with no area set and an entity
        // outside every area fall back to the fixed text.
        return when (params[0]) {
            "player-name" -> trigger.name
            "area-name" -> dungeon.dungeonArea?.getEntityArea(trigger)?.first ?: "不在任何区域"
            else -> null
        }
    }
}
