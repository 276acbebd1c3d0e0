/*
 * Enforces Bukkit-level rules for players inside dungeons. It blocks cross-world teleports into or
 * out of dungeon worlds for players without op or the "dungeon.teleport" permission. It cancels
 * damage between players of the same team when the attacker's dungeon has pvp off, and runs
 * monster condition scripts on non-player deaths. It also handles per-dungeon player events:
 * spectator movement, offline waiting on join and quit, dungeon chat and a command whitelist.
 * DungeonPlus.dungeonManager maps players and worlds to dungeons, while DungeonPlus.pluginManager
 * supplies the config values each handler reads.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonEntityEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonPlayerEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.platform.util.attacker
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object DungeonBasisListener {

    /**
     * Decides whether a quitting player is put into offline waiting instead of leaving the
     * dungeon; it is computed once, on first access.
     */
    private val offlineTimeOut: Boolean by lazy(DungeonBasisListenerOfflineTimeOutClosure2)

    /**
     * LOWEST priority lets this cancellation happen before other handlers of the same event see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun dungeonWorldChanged(evt: PlayerTeleportEvent) {
        val player = evt.player
        val playerDungeon = DungeonPlus.dungeonManager.getDungeon(player)
        val toIsDungeon = DungeonPlus.dungeonManager.isDungeonWorld(evt.to.world)
        // Teleports with no dungeon on either side, neither a dungeon destination nor a player
        // already in a dungeon, are not touched.
        if (!toIsDungeon && playerDungeon == null) return
        if (player.isOp || player.hasPermission("dungeon.teleport")) {
            return
        }

        if (toIsDungeon) {
            // Teleports within one world and those with cause UNKNOWN pass, so the plugin's own
            // UNKNOWN teleports still work. For example, a teleport inside the dungeon world is
            // allowed, while a command teleport to another world is cancelled.
            if (evt.cause != TeleportCause.UNKNOWN && evt.to.world != evt.from.world) {
                player.sendLang("dungeon-game-teleport", "传送至对方地牢")
                evt.isCancelled = true
            }
        } else {
            // This branch is a player in a dungeon heading to a world that is not a dungeon world,
            // that is, leaving.
            if (evt.cause != TeleportCause.UNKNOWN && evt.to.world != evt.from.world) {
                player.sendLang("dungeon-game-teleport", "离开地牢")
                evt.isCancelled = true
            }
        }
    }

    @SubscribeEvent
    fun pvp(evt: EntityDamageByEntityEvent) {
        evt.attacker?.also { attacker ->
            DungeonPlus.dungeonManager.getDungeon(attacker)?.also { dungeon ->
                if (!dungeon.pvp && attacker is Player && evt.entity is Player) {
                    // Victims outside the attacker's team can still be hit.
                    if (dungeon.team.players.contains(evt.entity.uniqueId)) {
                        if (DungeonPlus.pluginManager.teamDamageMessage) evt.damager.sendLang("dungeon-game-pvp")
                        evt.isCancelled = true
                    }
                }
            }
        }
    }

    @SubscribeEvent
    fun entity(evt: DungeonEntityEvent) {
        val dungeon = evt.dungeon
        val entity = evt.entity
        if (evt.sourceEvent is EntityDeathEvent) {
            // Player deaths are ignored here because the death listener handles them.
            if (entity is Player) return
            dungeon.dungeonContent.dungeonMonster.checkConditionScript((evt.sourceEvent as EntityDeathEvent).entity, dungeon)
        }
    }

    @SubscribeEvent
    fun player(evt: DungeonPlayerEvent) {
        val sourceEvent = evt.sourceEvent
        when (sourceEvent) {
            is PlayerMoveEvent -> {
                val dungeonMeta = evt.dungeon.dungeonMeta
                // computeIfAbsent stores the default on first read, so the key exists in
                // dungeonMeta.data afterwards. A non-Boolean value would make the cast throw.
                val status = dungeonMeta.data.computeIfAbsent("dungeon-is-end", DungeonBasisListenerPlayerInlinedGetOrDefaultClosure()) as Boolean
                if (!status && evt.player.gameMode == GameMode.SPECTATOR) {
                    // A spectator in a running dungeon may look around within the same block but
                    // can't move to another block.
                    if (sourceEvent.from.block == sourceEvent.to.block) {
                        return
                    }
                    sourceEvent.isCancelled = true
                }
            }
            is PlayerJoinEvent -> {
                if (offlineTimeOut) {
                    DungeonPlus.dungeonManager.takeOfflineWaiting(evt.player.uniqueId)
                }
            }
            is PlayerQuitEvent -> {
                // With offline timeout off, quitting removes the player from the dungeon at once.
                if (offlineTimeOut) DungeonPlus.dungeonManager.addOfflineWaiting(evt.player)
                else evt.dungeon.leave(evt.player)
            }
            is AsyncPlayerChatEvent -> {
                val dungeonChat = DungeonPlus.pluginManager.dungeonChat
                val enable = dungeonChat["enable"] as Boolean
                if (enable) {
                    // The prefix gets the sender's name substituted for "<player.name>", and then
                    // its color codes are translated.
                    val prefix = dungeonChat["prefix"].toString().replace("<player.name>", sourceEvent.player.name).colored()

                    val message = sourceEvent.message
                    // A message containing "*" goes to normal chat with every "*" removed, so "*hi
                    // all" becomes "hi all". Any other message goes only to the dungeon group.
                    if (!message.contains("*")) {
                        evt.dungeon.sendGroupMessage("$prefix $message")
                        sourceEvent.isCancelled = true
                    } else sourceEvent.message = message.replace("*", "")
                }
            }
            is PlayerCommandPreprocessEvent -> {
                val message = sourceEvent.message
                // "/dp join x" yields the label "dp". Any label containing "dp" or "dungeon" is
                // always allowed.
                val label = message.removePrefix("/").substringBefore(' ')
                if (label.contains("dp") || label.contains("dungeon")) {
                    return
                }
                // Operators skip the whitelist entirely.
                if (!evt.player.isOp) {
                    // Entries starting with '$' must match exactly, others match as substring
                    val any = DungeonPlus.pluginManager.dungeonCommand.any { cmd ->
                        if (cmd.first() == '$') {
                            // The message still has its leading slash, so the entry "$/spawn"
                            // matches exactly "/spawn". The replace call removes every '$' in the
                            // entry.
                            message == cmd.replace("$", "")
                        } else {
                            // Substring matching lets the entry "home" allow both "/home a" and
                            // "/sethome".
                            message.contains(cmd)
                        }
                    }
                    // A command is cancelled when no whitelist entry matches it.
                    sourceEvent.isCancelled = !any
                }
            }
        }
    }
}
