/*
 * Defines the MythicMobs 4.x "attack" skill mechanic (alias "d"). It damages a target by the
 * line's value times the skill power. Living targets are damaged through Bukkit with the caster as
 * the source, and other targets through the MythicMobs entity adapter.
 */
package org.pelreren.ersha.listener.manager.mythic

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity
import io.lumine.xikage.mythicmobs.io.MythicLineConfig
import io.lumine.xikage.mythicmobs.skills.ITargetedEntitySkill
import io.lumine.xikage.mythicmobs.skills.SkillCaster
import io.lumine.xikage.mythicmobs.skills.SkillMechanic
import io.lumine.xikage.mythicmobs.skills.SkillMetadata
import io.lumine.xikage.mythicmobs.skills.placeholders.parsers.PlaceholderDouble
import io.lumine.xikage.mythicmobs.util.annotations.MythicMechanic
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity

@MythicMechanic(
    name = "attack",
    aliases = ["d"],
    author = "ExampleAuthor",
    description = "Attack Target (AttributePlus) 4.X"
)
class MythicAttackMechanic4(line: String?, mlc: MythicLineConfig) : SkillMechanic(line, mlc), ITargetedEntitySkill {

    /**
     * Read from "value" or "v", defaulting to 1, and resolved on each cast, since it may hold
     * placeholders.
     */
    private val value: PlaceholderDouble =
        PlaceholderDouble.of(mlc.getString(arrayOf("value", "v"), "1"))

    override fun castAtEntity(data: SkillMetadata, target: AbstractEntity): Boolean {
        // A dead or zero-health target, or a caster that reports isUsingDamageSkill, returns false
        // and takes no damage.
        if (!target.isDead && !data.caster.isUsingDamageSkill && target.health > 0.0) {
            // For example, value 10 at power 1.5 deals 15.
            val damage: Double = value[data, target] * data.power
            val caster: SkillCaster = data.caster
            val entity: Entity = target.bukkitEntity
            if (entity is LivingEntity) {
                entity.damage(damage, caster.entity.bukkitEntity)
            } else {
                target.damage(damage.toFloat())
            }
            return true
        }
        return false
    }
}
