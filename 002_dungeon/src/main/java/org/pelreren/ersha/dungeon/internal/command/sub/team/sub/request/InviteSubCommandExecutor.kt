/*
 * Handles the invite command typed without a player name. It runs the same enable and restriction
 * checks as InviteDynamicExecutor and sends "team-error" to senders without a team. Otherwise it
 * passes an invite command template to UserInterface.players and sends the result back.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.command.sub.user.UserInterface
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

/**
 * 子指令执行者
 */
internal object InviteSubCommandExecutor : (ProxyPlayer, CommandContext<ProxyPlayer>, String) -> Unit {

    /**
     * 执行指令
     * @param sender 发送者
     * @param context 占位： 指令内容
     * @param argument 占位： 指令
     */
    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>, argument: String) {
        if (!DungeonPlus.pluginManager.teamCommand) return
        if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return

        // return@invoke leaves invoke from inside run, so no interface is built for a sender
        // without a team.
        val team = DungeonPlus.teamManager.getTeam(sender.uniqueId) ?: run {
            sender.sendLang("team-error")
            return@invoke
        }

        // The template keeps the literal <player.name> text and has the same "invite <name>" form
        // that InviteDynamicExecutor handles.
        UserInterface.players(sender.cast<Player>(), "/dungeon-team invite <player.name>")
            .sendTo(sender)

    }
}
