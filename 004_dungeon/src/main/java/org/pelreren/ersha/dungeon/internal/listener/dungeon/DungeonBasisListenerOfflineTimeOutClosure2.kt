package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.pelreren.ersha.dungeon.DungeonPlus

internal object DungeonBasisListenerOfflineTimeOutClosure2 : () -> Boolean {
    /**
     * A missing or non-Boolean value throws instead of counting as false.
     */
    override fun invoke(): Boolean {
        // The "enable" entry of the first offline-timeout map must be a Boolean.
        return DungeonPlus.pluginManager.offlineTimeOut["enable"] as Boolean
    }
}
