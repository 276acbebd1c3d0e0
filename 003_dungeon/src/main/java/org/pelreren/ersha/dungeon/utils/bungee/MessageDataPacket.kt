package org.pelreren.ersha.dungeon.utils.bungee

import java.util.UUID

/**
 * Sent on "dungeonplus:bungeecore" as JSON: the message (a JSON map such as
 * {"function": "DUNGEON-END"} as bytes) and the players it concerns.
 */
class MessageDataPacket(val data: ByteArray, val players: List<UUID>)
