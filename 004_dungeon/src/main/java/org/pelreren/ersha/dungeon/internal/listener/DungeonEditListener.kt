/*
 * Turns chat and block clicks in the dungeon edit world into answers for a player's pending editor
 * request. Chat text goes straight to the request, and the exact word "cancel" closes it without
 * an answer. A wooden shovel click reports the block position and, if a request is pending, chats
 * it so it reaches requestHandle. Wooden hoe and sword clicks build obstacle or monster script
 * text from the selector. Each answer is passed to trigger and the request is closed straight
 * after.
 */
package org.pelreren.ersha.dungeon.internal.listener

import org.bukkit.event.block.Action
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.manager.editor.Selector
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.library.xseries.XMaterial
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object DungeonEditListener {

    @SubscribeEvent
    fun requestHandle(evt: AsyncPlayerChatEvent) {
        val player = evt.player
        if (DungeonPlus.dungeonManager.isDungeonEditWorld(player)) {
            // Chat from players with no pending request passes through untouched.
            val req = DungeonPlus.editorManager.getRequest(player) ?: return
            if (evt.message == "cancel") {
                req.close()
            } else {
                req.trigger(evt.message).close()
            }
            // Cancelled so the answer to the editor is not broadcast as normal chat.
            evt.isCancelled = true
        }
    }

    @SubscribeEvent
    fun interact(evt: PlayerInteractEvent) {
        val player = evt.player
        // Only clicks on a block while holding an item are handled, so air clicks and empty hands
        // pass through.
        if (!evt.hasBlock() || !evt.hasItem()) {
            return
        }
        if (!DungeonPlus.dungeonManager.isDungeonEditWorld(player)) {
            return
        }

        val manager = DungeonPlus.editorManager
        val selector = manager.getSelector(player)
        val item = player.equipment.itemInMainHand
        val block = evt.clickedBlock
        val req = manager.getRequest(player)

        if (item.type == XMaterial.WOODEN_SHOVEL.parseMaterial()) {
            // The coordinates are sent as the player's own chat, so a pending request gets them
            // the same way as typed input.
            req?.run { player.chat(with(Selector) { block.location.toText() }) }
            player.sendMessage("位置: ${with(Selector) { block.location.toText() }}")
            evt.isCancelled = true
            return
        }

        if (req == null || selector == null) {
            return
        }

        // The request data must be a string array whose first element picks the mode ("obstacle"
        // or "monster"); the obstacle mode also needs a second element.
        val data = req.data as Array<String>
        val key = data[0]

        // 绑定障碍物
        if (key == "obstacle") {
            if (item.type == XMaterial.WOODEN_HOE.parseMaterial()) {
                val text: String? = when (evt.action) {
                    Action.LEFT_CLICK_BLOCK -> {
                        // A left click binds point index 0 and a right click binds index 1, while
                        // the message shows them as 1 and 2.
                        selector.toObstacleBlockScriptText(data[1], 0, block.location).also {
                            player.sendLang("command.edit.obstacle.select", 1)
                        }
                    }
                    Action.RIGHT_CLICK_BLOCK -> {
                        selector.toObstacleBlockScriptText(data[1], 1, block.location).also {
                            player.sendLang("command.edit.obstacle.select", 2)
                        }
                    }
                    else -> null
                }

                // Other click actions give null, so the request stays open.
                text?.run { req.trigger(this).close() }
            }
        }

        // 绑定怪物
        if (key == "monster" && item.type == XMaterial.WOODEN_SWORD.parseMaterial()) {
            // Without stored monster data nothing is bound, the player gets an error message and
            // the request stays open.
            val monsterData: Selector.Monster? = DungeonPlus.editorManager.getMonsterSelectorData(player)
            if (monsterData != null) {
                val text = selector.toMonster(block.location, monsterData)
                req.trigger(text).close()
            } else {
                player.sendLang("command.edit.monster.bind-error")
            }
        }
        // Once a request and selector exist, every click that reaches here is cancelled, even when
        // the mode or tool matched nothing.
        evt.isCancelled = true
    }

}
