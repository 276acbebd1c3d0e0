/*
 * Configures the invite command's player argument: DungeonInviteInviteClosure1x2x1 supplies the
 * tab suggestions, and InviteDynamicExecutor runs the command once a value is typed after invite.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponentDynamic

/**
 * 动态参数推荐
 */
internal object InviteDynamic : (CommandComponentDynamic) -> Unit {

    /**
     * 指令参数
     * @param dynamic 参数
     */
    override fun invoke(dynamic: CommandComponentDynamic) {
        dynamic.suggestion<ProxyPlayer>(false, DungeonInviteInviteClosure1x2x1)
        dynamic.execute<ProxyPlayer>(InviteDynamicExecutor)
    }
}
