/*
 * Starts a dungeon on this server from a JSON packet received on the plugin-message channel named
 * by PluginManager.CHANNEL. The bytes become a string, Gson parses it into a DungeonDataPacket,
 * the packet's leader and players form a team, the dungeon name is matched to content, and the
 * team, content and params go to the Dungeon builder.
 */
package org.pelreren.ersha.dungeon.internal.listener.extension

import java.util.ArrayList

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.plugin.messaging.PluginMessageListener
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.utils.bungee.DungeonDataPacket

class DungeonBungeeChannelListener : PluginMessageListener {
    companion object {
        val message: MutableList<ByteArray> = ArrayList()
    }

    override fun onPluginMessageReceived(channel: String, player: Player?, data: ByteArray) {
        if (channel == PluginManager.CHANNEL) {
            // Kotlin's String(ByteArray) decodes as UTF-8.
            val packetJson = String(data)
            val packet = DungeonPlus.gson.fromJson(packetJson, DungeonDataPacket::class.java)
            val team = Team.create(packet.leader, packet.players)
            // Lookup messages go to the console sender; an unknown dungeon name returns here after
            // the team has already been created.
            val dungeon: DungeonContent = DungeonPlus.contentManager.getContent(
                packet.dungeon,
                Bukkit.getConsoleSender()
            ) ?: return
            val instance = Dungeon.Companion.builder(
                team,
                dungeon,
                packet.params
            )
            // The builder can return null, and then nothing starts.
            instance?.start()
        }
    }
}
