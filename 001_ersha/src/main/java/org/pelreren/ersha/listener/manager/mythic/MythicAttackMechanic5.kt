/*
 * Defines the MythicMobs 5.x version of the "attack" mechanic, built with the SkillExecutor that
 * 5.x mechanics take. It deals value times skill power to the target. Living entities are hit
 * through Bukkit with the caster as source, and others through the adapter. It reports a
 * SkillResult instead of a boolean.
 */
package org.pelreren.ersha.listener.manager.mythic

import io.lumine.mythic.api.adapters.AbstractEntity
import io.lumine.mythic.api.config.MythicLineConfig
import io.lumine.mythic.api.skills.ITargetedEntitySkill
import io.lumine.mythic.api.skills.SkillCaster
import io.lumine.mythic.api.skills.SkillMetadata
import io.lumine.mythic.api.skills.SkillResult
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble
import io.lumine.mythic.core.skills.SkillExecutor
import io.lumine.mythic.core.skills.SkillMechanic
import io.lumine.mythic.core.utils.annotations.MythicMechanic
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity

@MythicMechanic(
    name = "attack",
    aliases = ["d"],
    author = "ExampleAuthor",
    description = "Attack Target (AttributePlus) 5.X"
)
class MythicAttackMechanic5(manager: SkillExecutor, line: String?, mlc: MythicLineConfig) : SkillMechanic(manager, line, mlc), ITargetedEntitySkill {

    /**
     * Read from "value" or "v" with a default of 1, and evaluated per cast against the skill data
     * and target.
     */
    private val value: PlaceholderDouble =
        PlaceholderDouble.of(mlc.getString(arrayOf("value", "v"), "1"))

    override fun castAtEntity(data: SkillMetadata, target: AbstractEntity): SkillResult {
        // A dead or zero-health target, or a caster already using a damage skill, yields
        // INVALID_TARGET with no damage.
        if (!target.isDead && !data.caster.isUsingDamageSkill && target.health > 0.0) {
            // For example, value 4 at power 2.5 deals 10.
            val damage: Double = value[data, target] * data.power
            val caster: SkillCaster = data.caster
            val entity: Entity = target.bukkitEntity
            if (entity is LivingEntity) {
                entity.damage(damage, caster.entity.bukkitEntity)
            } else {
                // Non-living targets get the damage narrowed to Float.
                target.damage(damage.toFloat())
            }
            return SkillResult.SUCCESS
        }
        return SkillResult.INVALID_TARGET
    }
}
