package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Lazy initializer for the map folder path.
 */
internal object PluginManagerCompanionMAPPATHClosure2 : () -> String {

    override fun invoke(): String {
        // Gives the "map" folder inside the plugin data folder, the one MapManager scans.
        return "${DungeonPlus.instance.plugin.dataFolder.path}/map"
    }

}
