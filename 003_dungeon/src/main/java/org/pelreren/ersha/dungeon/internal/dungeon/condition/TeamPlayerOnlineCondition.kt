/*
 * Decides whether a dungeon may start by checking that its team's players are online. It counts
 * the online players returned by getPlayers(PlayerStateType.ALL) and compares that count with the
 * size of team.players; when they differ, it sends the team a message before refusing.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.condition

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.condition.DungeonCondition
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

@AutoRegister
class TeamPlayerOnlineCondition : DungeonCondition() {
    override fun startCondition(dungeon: Dungeon): Boolean {
        val result = dungeon.team.getPlayers(PlayerStateType.ALL).filter { it.isOnline }.size == dungeon.team.players.size
        // The message is resolved with the console as the language receiver, so every member gets
        // the same text.
        if (!result) dungeon.sendGroupMessage(console().asLangText("start-team-player"))
        return result
    }
}
