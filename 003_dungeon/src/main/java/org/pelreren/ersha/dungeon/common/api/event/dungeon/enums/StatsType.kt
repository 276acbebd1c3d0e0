/*
 * Team lifecycle state, creation or disbanding, carried by TeamStateEvent as its type.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.enums

enum class StatsType {

    CREATE,
    DISBAND,

}
