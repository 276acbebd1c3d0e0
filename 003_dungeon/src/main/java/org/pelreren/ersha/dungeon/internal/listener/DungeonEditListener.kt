/*
 * Handles player input in the dungeon edit world, where the editor collects locations and script
 * text through chat and block clicks. A death there sets the player's health back to maximum. A
 * chat line answers the player's pending editor request: it is triggered with the text, or the
 * request is just closed on "cancel", and the message is cancelled. Clicks with wooden tools feed
 * the same request: a shovel reports the clicked location, a hoe builds obstacle scripts and a
 * sword builds a monster script from bound selector data. Each handler checks isDungeonEditWorld
 * first, so players elsewhere are unaffected.
 */
package org.pelreren.ersha.dungeon.internal.listener

import org.bukkit.Material
import org.bukkit.event.block.Action
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.manager.editor.Selector
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object DungeonEditListener {

    @SubscribeEvent
    fun editDungeonLocation(evt: PlayerDeathEvent) {
        val player = evt.entity
        val dungeonManager = DungeonPlus.dungeonManager
        if (dungeonManager.isDungeonEditWorld(player)) {
            player.health = player.maxHealth
        }
    }

    @SubscribeEvent
    fun requestHandle(evt: AsyncPlayerChatEvent) {
        val player = evt.player
        val dungeonManager = DungeonPlus.dungeonManager
        if (dungeonManager.isDungeonEditWorld(player)) {
            val manager = DungeonPlus.editorManager
            val request = manager.getRequest(player)
            if (request != null) {
                if (evt.message == "cancel") {
                    request.close()
                } else {
                    request.trigger(evt.message).close()
                }
                // Cancelling keeps the answer out of public chat, while players with no pending
                // request chat normally.
                evt.isCancelled = true
            }
        }
    }

    @SubscribeEvent
    fun interact(evt: PlayerInteractEvent) {
        val player = evt.player
        // Clicks in the air or with an empty hand are ignored, which also means clickedBlock below
        // is non-null.
        if (!evt.hasBlock() || !evt.hasItem()) return
        val dungeonManager = DungeonPlus.dungeonManager
        if (dungeonManager.isDungeonEditWorld(player)) {
            val manager = DungeonPlus.editorManager
            val selector = manager.getSelector(player)
            val item = player.equipment.itemInMainHand
            val block = evt.clickedBlock
            val request = manager.getRequest(player)


            if (item.type.check("SPADE") || item.type.check("SHOVEL")) {
                request?.let {
                    // With a pending request, the player chats the location text, which can then
                    // reach requestHandle as the answer.
                    player.chat(Selector.toText(block.location))
                }
                player.sendMessage("位置: ${Selector.toText(block.location)}")
                evt.isCancelled = true
                return
            } else {
                request ?: return
                selector ?: return

                // data[0] picks the edit mode and data[1] is passed on to the obstacle script
                // builder.
                val data = request.data as Array<String>

                if (data[0] == "obstacle" && item.type.check("HOE")) {
                    var script: String? = null
                    if (evt.action == Action.LEFT_CLICK_BLOCK) {
                        // A left click sets point index 0 and a right click sets index 1, which
                        // the language message shows as 1 and 2.
                        script = selector.toObstacleBlockScriptText(data[1], 0, block.location)
                        player.sendLang("command.edit.obstacle.select", 1)
                    } else if (evt.action == Action.RIGHT_CLICK_BLOCK) {
                        script = selector.toObstacleBlockScriptText(data[1], 1, block.location)
                        player.sendLang("command.edit.obstacle.select", 2)
                    }
                    // Any other action leaves script null, so the request stays open.
                    script?.let { request.trigger(it).close() }
                }

                if (data[0] == "monster" && item.type.check("SWORD")) {
                    val monsterData = DungeonPlus.editorManager.getMonsterSelectorData(player)
                    // Without bound monster data the request stays open and only an error message
                    // is sent.
                    if (monsterData != null) {
                        request.trigger(selector.toMonster(block.location, monsterData)).close()
                    } else player.sendLang("command.edit.monster.bind-error")
                }

                // Reached whenever both request and selector exist, even if no mode matched, so
                // edit-tool clicks never change the clicked block.
                evt.isCancelled = true
            }
        }
    }

    // Matches wooden tools under both the legacy (WOOD_) and newer (WOODEN_) material names
    private fun Material.check(type: String): Boolean {
        // For HOE, WOODEN_HOE and WOOD_HOE match but STONE_HOE does not, and contains also accepts
        // longer names that include either pattern.
        return this.toString().let { it.contains("WOOD_$type") || it.contains("WOODEN_$type") }
    }


}
