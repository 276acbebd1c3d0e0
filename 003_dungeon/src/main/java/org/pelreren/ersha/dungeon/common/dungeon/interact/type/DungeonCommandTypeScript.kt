/*
 * Matches a typed chat command against a list of keywords and can cancel it. init builds the
 * keyword list, defaulting to fly when the parameter is null, and reads the cancel flag. condition
 * expects the PlayerCommandPreprocessEvent in args[0] and returns false for anything else.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.toPair

/**
 * 玩家在聊天框输入命令时触发
 * 根据命令触发
 */
@AutoRegister
class DungeonCommandTypeScript : BasicInteractScript() {
    override val interactType = "Command"
    override val description = "玩家在聊天框输入命令时触发(执行玩家为触发者)"
    override val parameter = listOf(
        "command" toPair "命令(模糊匹配,不需要加 '/' 同时可使用 ',' 隔开)",
        "cancel" toPair "是否取消命令的执行"
    )
    
    lateinit var command: List<String>
    
    var cancel = false
    
    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        command = (getParameter<String?>("command") ?: "fly").toList(true)
        // toBoolean gives true only for "true", ignoring case; any other value lets the command
        // run.
        cancel = getParameter<String>("cancel").toBoolean()
        return this
    }
    
    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        if (args[0] is PlayerCommandPreprocessEvent) {
            val event = args[0] as PlayerCommandPreprocessEvent
            // Slashes are removed from both the message and the keywords, so "/dungeon fly" and
            // "dungeon fly" compare alike.
            val path = event.message.replace("/", "")
            val condition = command.any {
                // This is a substring match, so the keyword fly also matches /flyspeed.
                path.contains(it.replace("/", ""))
            }
            if (condition) {
                // Assigned only on a match, so with cancel=false a match clears a cancellation set
                // earlier on the same event.
                event.isCancelled = cancel
            }
            
            return condition
        }
        
        return false
    }
}
