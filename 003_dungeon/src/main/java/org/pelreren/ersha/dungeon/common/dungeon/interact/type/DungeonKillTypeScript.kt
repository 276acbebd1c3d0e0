/*
 * Checks a killed entity's name against the name fragments in the mobName parameter. init turns
 * that parameter into the mobName list through toList(true), and condition strips colour codes
 * from the first argument's name before testing it against the list. init must run before
 * condition, because mobName is lateinit.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonKillTypeScript : BasicInteractScript() {

    override val interactType: String = "Kill"
    override val description: String = "击杀怪物时触发(击杀玩家为触发者)"
    override val parameter: List<SourcePair<String, String>> = listOf(
            "mobName" to "怪物名(模糊匹配,支持','隔开)"
    )

    lateinit var mobName: List<String>

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        mobName = (getParameter("mobName") as String? ?: "怪物名").toList(true)
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        // strip colour codes before matching
        val name = (args[0] as Entity).name.replace(Regex("§+[a-zA-Z0-9]"), "")
        // This is a substring match, so a fragment Zombie also matches a name like Zombie King. An
        // empty list never passes.
        return mobName.any {
            name.contains(it)
        }
    }

}
