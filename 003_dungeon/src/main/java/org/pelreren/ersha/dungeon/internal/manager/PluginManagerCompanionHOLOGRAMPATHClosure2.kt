package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Lazy initializer for the hologram folder path.
 */
internal object PluginManagerCompanionHOLOGRAMPATHClosure2 : () -> String {

    override fun invoke(): String {
        // Gives "extension/hologram" inside the plugin data folder.
        return "${DungeonPlus.instance.plugin.dataFolder.path}/extension/hologram"
    }

}
