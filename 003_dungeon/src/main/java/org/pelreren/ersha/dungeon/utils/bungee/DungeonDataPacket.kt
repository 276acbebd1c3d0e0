package org.pelreren.ersha.dungeon.utils.bungee

import java.util.UUID

/**
 * Received on PluginManager.CHANNEL as JSON: the team (leader and players) that starts the
 * dungeon, with optional start parameters.
 */
class DungeonDataPacket(
    val leader: UUID,
    val players: MutableList<UUID>,
    val dungeon: String,
    val params: Array<String>? = null
)
