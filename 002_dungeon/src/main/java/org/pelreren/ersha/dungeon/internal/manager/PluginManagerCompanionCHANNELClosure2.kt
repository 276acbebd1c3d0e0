/*
 * Builds the messaging channel name: "dungeonplus:" plus the configured BungeeCord channel value.
 */
package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus

internal object PluginManagerCompanionCHANNELClosure2 : () -> String {
    override fun invoke(): String = "dungeonplus:${DungeonPlus.pluginManager.bungeeCord["channel"]}"
}
