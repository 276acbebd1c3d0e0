package org.pelreren.ersha.dungeon

internal object DungeonPlusPathClosure2 : () -> String {
    /**
     * Evaluated on each call, never cached.
     */
    override fun invoke(): String {
        // The plugin's data folder, read once the plugin instance is set in onLoad.
        return DungeonPlus.plugin.dataFolder.path
    }
}
