/*
 * Orders teams by member count, smallest first. The unchecked casts require every compared element
 * to be a Team.
 */
package org.pelreren.ersha.dungeon.common.team

import kotlin.comparisons.compareValues

class TeamInterfaceTeamsOpenToPlayerInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Team).players.size, (b as Team).players.size)
}
