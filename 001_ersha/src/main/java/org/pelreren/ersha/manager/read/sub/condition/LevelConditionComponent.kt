/*
 * Blocks equipment whose lore carries the configured level keyword when the player's level misses
 * the required value. The level comes from the SkillAPI main class when that level hook flag is
 * set, and otherwise from the PlaceholderAPI level placeholder. The lore yields a minimum and a
 * maximum: a true range needs the level inside it, otherwise it is a plain minimum. On failure the
 * player gets a language message naming the item and its bounds.
 */
package org.pelreren.ersha.manager.read.sub.condition

import com.sucy.skill.SkillAPI
import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoIncreaseKey
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.pelreren.ersha.manager.read.fromFormatOrNull
import org.pelreren.ersha.manager.read.getItemName
import org.pelreren.ersha.manager.read.convertToData
import org.pelreren.ersha.manager.read.regexes
import org.pelreren.ersha.taboolib.platform.util.sendLang

@AutoRegister
class LevelConditionComponent :
    DescriptionRead(DescriptionRead.ReadPriority.BEFORE, DescriptionRead.AttributeReadType.BOOLEAN, true) {
    /**
     * Keyword searched for in lore; defaults to 装备等级 when the setting is absent.
     */
    @AutoIncreaseKey
    var level = AttributePlus.attribute.getString("setting.level") ?: "装备等级"

    override fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean {
        if (!lore.contains(level)) {
            return true
        }
        if (entity !is Player) {
            return true
        }
        val name = source.itemStack.getItemName()
        var playerLevel = 0
        // If the level flag is set but SKILL_API is not, or the player has no class, playerLevel
        // stays 0, so any requirement above 0 fails.
        if (PluginHookManager.SKILL_API_LEVEL) {
            if (PluginHookManager.SKILL_API) {
                val playerData = SkillAPI.getPlayerData(entity)
                if (playerData.hasClass()) {
                    playerLevel = SkillAPI.getPlayerData(entity).mainClass.level
                }
            }
        } else {
            // Falls back to the vanilla experience level when the placeholder is not numeric
            var string = PlaceholderAPI.setPlaceholders(entity, AttributePlus.configurationManager.levelLabelPlaceholder)
            // A placeholder result of 12.7 becomes 12, because toInt truncates.
            string = string.toDoubleOrNull()?.toInt()?.toString() ?: "${entity.level}"
            playerLevel = string.toInt()
        }
        val extractedContentList = lore.fromFormatOrNull(level, regexes("condition-read-format-level"))
        // A line that contains the keyword but fails the level format passes.
        val extractedContent = extractedContentList?.first()?.convertToData() ?: return true
        val playerLevelRight = extractedContent.first().toInt()
        val levelMax = extractedContent.last().toInt()
        // Range mode needs max strictly above min: with 10 and 20, a level-25 player fails with
        // the scope message.
        if (levelMax != playerLevelRight && levelMax > playerLevelRight) {
            val condition = playerLevel in playerLevelRight..levelMax
            if (!condition) {
                entity.sendLang("equipment_level_scope_not_meet", name, playerLevelRight, levelMax)
            }
            return condition
        }
        // Equal bounds mean a minimum only: with 10 and 10, level 10 passes and level 9 fails.
        val condition = playerLevel >= playerLevelRight
        if (!condition) {
            entity.sendLang("equipment_level_not_meet", name, playerLevelRight, levelMax)
        }
        return playerLevel >= playerLevelRight
    }
}
