package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Lazy initializer for the BungeeCord channel name.
 */
internal object PluginManagerCompanionCHANNELClosure2 : () -> String {

    override fun invoke(): String {
        // Adds the "DungeonPlus-" prefix, so a channel "main" becomes "DungeonPlus-main".
        return "DungeonPlus-${DungeonPlus.pluginManager.bungeeCord["channel"]}"
    }

}
