package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Lazy initializer for the BungeeCord enable flag.
 */
internal object PluginManagerCompanionBUNGEECORDClosure2 : () -> Boolean {

    override fun invoke(): Boolean {
        // Throws if the "enable" entry is missing or not a Boolean.
        return DungeonPlus.pluginManager.bungeeCord["enable"] as Boolean
    }

}
