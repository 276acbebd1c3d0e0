/*
 * Restricts items whose lore carries the profession keyword to players holding a matching
 * permission. The extracted text is split by the configured separator, and each entry is tested as
 * a permission, both bare and with an ap. prefix. A player who holds none of them is told the
 * item's name and the required text, and the line fails.
 */
package org.pelreren.ersha.manager.read.sub.condition

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoIncreaseKey
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.fromFormatOrNull
import org.pelreren.ersha.manager.read.getItemName
import org.pelreren.ersha.manager.read.regexes
import org.pelreren.ersha.taboolib.platform.util.sendLang

@AutoRegister
class ProfessionalConditionComponent :
    DescriptionRead(DescriptionRead.ReadPriority.BEFORE, DescriptionRead.AttributeReadType.BOOLEAN, true) {
    @AutoIncreaseKey
    var professional = AttributePlus.attribute.getString("setting.permission.key") ?: "职业"
    /**
     * Separator between allowed professions; defaults to / when unset.
     */
    var split = AttributePlus.attribute.getString("setting.permission.split") ?: "/"

    override fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean {
        if (!lore.contains(professional)) {
            return true
        }
        if (entity !is Player) {
            return true
        }
        val name = source.itemStack.getItemName()
        val extractedContentList = lore.fromFormatOrNull(professional, regexes("condition-read-format-professional"))
        // Lines lacking the keyword, non-players and unmatched formats all pass.
        val extractedContent = extractedContentList?.first() ?: return true
        // Spaces are removed inside entries, so "Warrior / Mage" with / gives Warrior and Mage.
        val values = extractedContent.split(split).map { it.replace(" ", "") }
        var condition = false
        for (value in values) {
            // One granted permission is enough; the loop keeps going without breaking, but the
            // result cannot flip back.
            if (entity.hasPermission(value) || entity.hasPermission("ap.$value")) {
                condition = true
            }
        }
        if (!condition) {
            // The message shows the raw extracted text, spaces included.
            entity.sendLang("equipment_professional", name, extractedContent)
        }
        return condition
    }
}
