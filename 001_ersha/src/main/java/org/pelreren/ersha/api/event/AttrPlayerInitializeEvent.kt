/*
 * Bukkit proxy event that carries a player together with an AttributeData instance for listeners.
 */
package org.pelreren.ersha.api.event

import org.bukkit.entity.Player
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.taboolib.platform.type.BukkitProxyEvent

class AttrPlayerInitializeEvent(
    val player: Player,
    val data: AttributeData
) : BukkitProxyEvent()
