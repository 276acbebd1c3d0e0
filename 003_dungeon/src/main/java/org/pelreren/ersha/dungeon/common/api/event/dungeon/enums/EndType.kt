/*
 * Possible end outcomes, ranging from FAILURE and COMPLETE to UNKNOWN and EDIT_SAVE.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.enums

enum class EndType {
    FAILURE,
    COMPLETE,
    ALL_DEATH,
    LEADER_LEAVE,
    UNKNOWN,
    EDIT_SAVE,
}
