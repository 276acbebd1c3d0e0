/*
 * Player state filters, each carrying a fixed integer code.
 */
package org.pelreren.ersha.dungeon.common.team.type

enum class PlayerStateType(val state: Int) {
    ALL(0),
    DEATH(1),
    NO_DEATH(2),
    ONLINE(3),
    OFFLINE(4)
}
