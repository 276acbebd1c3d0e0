/*
 * Returns the team list captured at construction, the same object on every call.
 */
package org.pelreren.ersha.dungeon.common.team

internal class TeamInterfaceTeamsOpenToPlayerClosure1x1(
    private val teams: List<Team>
) :
    () -> List<Team> {
    override fun invoke(): List<Team> {
        return teams
    }
}
