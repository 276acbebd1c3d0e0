/*
 * Handles player deaths inside a dungeon by setting the player's health to its maximum, switching
 * them to spectator mode and firing the dungeon's "Player_Death" interaction. When revives are
 * enabled, it records a revive entry for the player; otherwise it removes the player from the
 * dungeon. Once the number of spectators in the dungeon world reaches the team size, it schedules
 * a named synchronous task that ends the dungeon after the revive timeout. The task id is also
 * added to the dungeon's "dungeon-plugin-task" list.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.entity.PlayerDeathEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.internal.manager.TaskManagerRunTaskInlinedGetOrDefaultClosure
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.utils.toPair
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

object DungeonPlayerDeathListener {

    /**
     * Read once on first access, then shared by the revive message, the team notices and the
     * scheduled end task.
     */
    internal val timeout by lazy { DungeonPlus.pluginManager.timeoutRevive }

    /**
     * Built once, so the timeout shown in the text stays fixed after first use; clicking it runs
     * /dungeon revive.
     */
    private val death by lazy {
        TellrawJson().append(console().asLangText("dungeon.game.death", timeout)).append(" ")
            .append("§f[§a复活§f]").hoverText("点击复活")
            .runCommand("/dungeon revive")
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun death(evt: PlayerDeathEvent) {
        with(evt.entity) {
            val uuid = uniqueId

            // Deaths outside any dungeon are ignored.
            val dungeon = DungeonPlus.dungeonManager.getDungeon(this) ?: return

            health = maxHealth
            gameMode = GameMode.SPECTATOR
            dungeon.dungeonContent.dungeonInteract.trigger("Player_Death", dungeon, evt.entity, evt.entity)
            val revive = dungeon.dungeonMeta.revive
            if (revive["revive"] as Boolean) {
                // The first death stores the configured revive count, and later deaths keep that
                // count and only replace the location. For example, with number 3 the first death
                // stores (3, loc1) and the second stores (3, loc2).
                val data = dungeon.dungeonMeta.deaths.computeIfAbsent(uuid) {
                    dungeon.dungeonMeta.revive["number"] as Int toPair location
                }
                dungeon.dungeonMeta.deaths[uuid] = data.first toPair location

                if (DungeonPlus.pluginManager.reviveMessage) {
                    death.sendTo(adaptPlayer(this))
                }

                // every player is spectating: schedule the dungeon end after the revive timeout
                if (dungeon.dungeonWorld.players.filter { it.gameMode == GameMode.SPECTATOR }.size >= dungeon.team.players.size) {
                    dungeon.team.sendTeamMessage(console().asLangText("dungeon.game.death-timeout-wait", timeout))

                    // The id includes the dungeon UUID, so each dungeon's end task has its own
                    // name.
                    val id = "dungeon-${dungeon.dungeonUuid}-all-death"
                    val time = timeout
                    @Suppress("UNCHECKED_CAST")
                    val taskData = dungeon.dungeonMeta.data.computeIfAbsent(
                        "dungeon-plugin-task",
                        TaskManagerRunTaskInlinedGetOrDefaultClosure<String, Any>()
                    ) as MutableList<String>
                    taskData.add(id)
                    // Runs on the main thread once the delay passes, announcing the timeout and
                    // ending the dungeon as ALL_DEATH.
                    DungeonPlus.taskManager.runTask(
                        id,
                        BasicTask().action {
                            dungeon.team.sendTeamMessage(console().asLangText("dungeon.game.death-timeout", timeout))
                            dungeon.end(false, EndType.ALL_DEATH)
                        }.also { it.time = time;it.id = id;it.sync = true })
                }
            } else {
                // Without revives, a death removes the player from the dungeon and sends them the
                // death message.
                dungeon.leave(this)
                sendLang("dungeon.game.death")
            }
        }
    }
}
