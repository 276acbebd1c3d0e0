/*
 * Registers the invite subcommand: the bare command runs InviteSubCommandExecutor, and
 * InviteDynamic sets up a following player argument that is marked as not optional.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

/**
 * 组队队伍邀请指令
 */
internal object DungeonInviteInviteClosure: (CommandComponent) -> Unit{
    /**
     * 执行指令
     * @param subCommand 子指令
     */
    override fun invoke(subCommand: CommandComponent) {
        subCommand.execute<ProxyPlayer> (InviteSubCommandExecutor)
        subCommand.dynamic(
            optional = false,
            dynamic = InviteDynamic
        )
    }
}
