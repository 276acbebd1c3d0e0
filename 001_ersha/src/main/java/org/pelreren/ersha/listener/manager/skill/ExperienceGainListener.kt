/*
 * Raises SkillAPI experience gains by the player's EXP_ADDITION percentage and tells the player
 * the base, bonus and total. Experience granted by command is left unchanged.
 */
package org.pelreren.ersha.listener.manager.skill

import com.sucy.skill.api.enums.ExpSource
import com.sucy.skill.api.event.PlayerExperienceGainEvent
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.taboolib.platform.util.sendLang

class ExperienceGainListener : Listener {

    @EventHandler
    fun experience(evt: PlayerExperienceGainEvent) {
        if (evt.source == ExpSource.COMMAND) {
            return
        }
        val player = evt.playerData.player
        val data = AttributePlus.attributeManager.getAttributeData(player.uniqueId, player)
        // For example, 200 exp with a roll of 15 gives 200 * 15 / 100 = 30, for a total of 230.
        val addition = evt.exp * data.getRandomValue(AttributeName.EXP_ADDITION.toServerName()).toDouble() / 100
        player.sendLang("skillapi_exp_addition", evt.exp, addition, evt.exp + addition)
        evt.exp = evt.exp + addition
    }

}
