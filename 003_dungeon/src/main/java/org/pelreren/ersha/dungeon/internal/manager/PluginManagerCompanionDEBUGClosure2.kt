/*
 * Reads the options.debug flag from the plugin config, defaulting to false when it is unset.
 */
package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Lazy initializer for the debug option.
 */
internal object PluginManagerCompanionDEBUGClosure2 : () -> Boolean {

    override fun invoke(): Boolean {
        return DungeonPlus.instance.config.getBoolean("options.debug", false)
    }

}
