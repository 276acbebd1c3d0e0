package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Lazy initializer for the dungeon folder path.
 */
internal object PluginManagerCompanionDUNGEONPATHClosure2 : () -> String {

    override fun invoke(): String {
        // Gives the "dungeon" folder inside the plugin data folder.
        return "${DungeonPlus.instance.plugin.dataFolder.path}/dungeon"
    }

}
