/*
 * Replaces an item's lore in place with the captured lines, dropping whatever lines were there.
 */
package org.pelreren.ersha.dungeon.common.team

internal class TeamInterfaceTeamsGetTeamInfoClosure2(
    private val lores: List<String>
) : (MutableList<String>) -> Unit {
    override fun invoke(modifyLore: MutableList<String>) {
        modifyLore.clear()
        modifyLore.addAll(lores)
    }
}
