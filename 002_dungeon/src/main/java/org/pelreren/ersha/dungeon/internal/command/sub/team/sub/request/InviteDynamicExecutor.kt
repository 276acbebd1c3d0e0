/*
 * Sends a team invite to the player named in the command argument. It stops if team commands are
 * disabled or the sender is restricted. Otherwise it looks up the sender's team and calls invite
 * with the named player and the sender.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

/**
 * 动态指令执行者
 */
internal object InviteDynamicExecutor : (ProxyPlayer, CommandContext<ProxyPlayer>, String) -> Unit {

    /**
     * 执行指令
     * @param sender 执行者
     * @param content 执行指令内容
     * @param argument 指令
     */
    override fun invoke(sender: ProxyPlayer, content : CommandContext<ProxyPlayer>, argument: String) {
        if (!DungeonPlus.pluginManager.teamCommand) return
        // A true result from the restriction check ends the command here.
        if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return

        // Unlike InviteSubCommandExecutor, a sender without a team gets no message here; the
        // command simply ends.
        val team = DungeonPlus.teamManager.getTeam(sender.uniqueId) ?: return
        val player = Bukkit.getPlayer(content.argument(0))
        team.invite(player, sender.cast<Player>()) //直接发送邀请
    }
}
