/*
 * Event carrying a dungeon, its team and an EndType; as a BukkitProxyEvent subclass it declares no
 * handler list of its own.
 */
package org.pelreren.ersha.dungeon.common.api.event

import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.platform.type.BukkitProxyEvent

class DungeonCleanEvent(
    val dungeon: Dungeon,
    val team: Team,
    val type: EndType
) : BukkitProxyEvent()
