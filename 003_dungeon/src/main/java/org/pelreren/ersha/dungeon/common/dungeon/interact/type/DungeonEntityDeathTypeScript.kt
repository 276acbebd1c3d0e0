/*
 * Fires when a dying entity's name contains any configured keyword. init builds the keyword list,
 * falling back to a placeholder name when the parameter is null, and condition reads the entity
 * from args[0].
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

/**
 * 怪物死亡时触发
 */
@AutoRegister
class DungeonEntityDeathTypeScript : BasicInteractScript() {
    override val interactType = "Entity_Death"
    override val description = "怪物死亡时触发(无触发者)"
    override val parameter = listOf(
        "mobName" to "怪物名(模糊匹配,支持','隔开)"
    )
    
    lateinit var mobName: List<String>
    
    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        mobName = (getParameter<String?>("mobName") ?: "怪物名").toList(true)
        return this
    }
    
    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        // The regex strips every run of § signs plus the following letter or digit, so §c§lBoss
        // becomes Boss before the substring test.
        return (args[0] as Entity).name.replace("§+[a-zA-Z0-9]".toRegex(),"").let { name ->
            mobName.any { name.contains(it) }
        }
    }
}
