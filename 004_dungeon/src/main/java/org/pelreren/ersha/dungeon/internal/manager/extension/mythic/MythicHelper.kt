/*
 * Lazily picks, once, the MythicMobs-version-specific helper used to unload a dungeon's entities.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.mythic

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

interface MythicHelper {
    fun unloadEntities(dungeon: Dungeon)
    companion object {
        val helper: MythicHelper by lazy {
            // Only the first character of the version counts: '4' picks MythicHelper4, and
            // anything else picks MythicHelper5.
            return@lazy if (Bukkit.getPluginManager().getPlugin("MythicMobs").description.version.first() == '4') {
                MythicHelper4()
            } else {
                MythicHelper5()
            }
        }
    }
}
