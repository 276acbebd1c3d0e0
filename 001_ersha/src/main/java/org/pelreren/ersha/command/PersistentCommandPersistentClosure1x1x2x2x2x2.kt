/*
 * Adds a persistent attribute source by reading player, source, attribute list and time from the
 * context. It rejects a non-numeric time, then has the player's persistent store create or modify
 * the named source.
 */
package org.pelreren.ersha.command

import java.util.Date
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.command.player
import org.bukkit.entity.LivingEntity

internal object PersistentCommandPersistentClosure1x1x2x2x2x2 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, argument: String) {
        val player = context.player("player")
        val source: String = context["source"]
        // For example, "a:1,b:2" becomes ["a:1", "b:2"], and no trimming is done.
        val attr: List<String> = context["attribute"].split(",")
        when(val time = context["time"].toDoubleOrNull()){
            null -> {
                sender.sendMessage("§6$source §c持久属性源增加失败,时间参数存在问题")
            }
            else -> {
                val data = AttributeAPI.getAttrData(player.cast<LivingEntity>())
                // The success messages are sent inside this block, so when persistent is null
                // nothing changes and no message is sent.
                data.persistent?.modifySource(source){
                    // -1 marks a source that never expires
                    if (time != -1.0){
                        setDate(time)
                        val sdf = AttributePlus.date.format(Date(date))
                        sender.sendMessage("§6$source §f持久属性源增加成功 §8($sdf 失效)")
                    }else{
                        date = -1L
                        sender.sendMessage("§6$source §f持久属性源增加成功 §8(永久生效)")
                    }
                    setAttribute(attr)
                }
            }
        }
    }
}
