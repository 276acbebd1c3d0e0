/*
 * Sets the maxMana property of a SkillAPI PlayerData by reflection through Reflex setProperty.
 */
package org.pelreren.ersha.listener.manager.skill

import com.sucy.skill.api.player.PlayerData
import org.pelreren.ersha.taboolib.library.reflex.Reflex.Companion.setProperty

object SkillExtensionAPI {

    @JvmStatic
    fun setMaxMana(data: PlayerData, mana: Double) {
        data.setProperty("maxMana", mana, true)
    }

}
