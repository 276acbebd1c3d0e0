/*
 * Builds command nodes for persistent attribute sources. del walks the player and source arguments
 * and removes that source from the player's attribute data. addPersistent hands add requests to a
 * separate handler object, which reads its arguments from the same context.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.command.player
import org.pelreren.ersha.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.taboolib.platform.util.onlinePlayers
import org.bukkit.entity.LivingEntity

object PersistentCommand {
    val del = subCommand {
        dynamic("player"){
            suggestion<ProxyCommandSender>(uncheck = false) { _, _ -> onlinePlayers.map { it.name } }
            dynamic("source") {
                suggestion<ProxyCommandSender>(uncheck = true) { _, _ ->
                    listOf("自定义属性源名称")
                }
                execute<ProxyCommandSender> { sender, context, _ ->
                    val player = context.player("player")
                    val source: String = context["source"]
                    val data = AttributeAPI.getAttrData(player.cast<LivingEntity>())
                    // The safe call skips deletion when the data has no persistent store, but the
                    // confirmation message below is still sent.
                    data.persistent?.deleteSource(source)
                    sender.sendMessage("§6$source §f持久属性源已失效")
                }
            }
        }
    }

    val persistent = subCommand(PersistentCommandPersistentClosure)

    /**
     * Adds or replaces the persistent source named by the command's arguments.
     */
    fun addPersistent(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>) =
        PersistentCommandPersistentClosure1x1x2x2x2x2(sender, context, context["time"])
}
