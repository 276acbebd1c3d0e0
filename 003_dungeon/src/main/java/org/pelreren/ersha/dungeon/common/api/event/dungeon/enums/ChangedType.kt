/*
 * Reasons a player's team membership changed, carried by TeamPlayerChangedEvent as its type.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.enums

enum class ChangedType {
    QUIT,
    JOIN,
    KICK,

}
