package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.pelreren.ersha.dungeon.DungeonPlus

internal object DungeonPlayerDeathListenerTimeoutClosure2 : () -> Int {
    /**
     * Used as seconds; no range check is made here.
     */
    override fun invoke(): Int {
        // Seconds before a team whose members are all dead ends, read once from dungeon-timeout-revive.
        return DungeonPlus.pluginManager.timeoutRevive
    }
}
