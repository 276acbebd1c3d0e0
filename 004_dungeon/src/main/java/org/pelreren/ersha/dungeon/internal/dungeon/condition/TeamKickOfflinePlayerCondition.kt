/*
 * A dungeon start condition that removes offline players from the dungeon team and then always
 * passes by returning true.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.condition

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.condition.DungeonCondition
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * 踢出离线玩家
 */
@AutoRegister
class TeamKickOfflinePlayerCondition : DungeonCondition() {

    override fun startCondition(dungeon: Dungeon): Boolean {
        dungeon.team.kickOfflinePlayers()
        return true
    }

}
