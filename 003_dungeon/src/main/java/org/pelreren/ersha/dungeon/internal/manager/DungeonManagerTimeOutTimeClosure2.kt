/*
 * Converts offlineTimeOut["time"] to ticks by multiplying by 20, so 30 gives 600.
 */
package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

internal object DungeonManagerTimeOutTimeClosure2 : () -> Long {
    override fun invoke(): Long {
        return 20L * (DungeonPlus.instance.pluginManager.offlineTimeOut["time"] as Int)
    }
}
