package org.pelreren.ersha.manager.util

import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter
import org.pelreren.ersha.taboolib.module.kether.ScriptContext

/**
 * Sets the script sender to the given player, or to the console when there is none.
 */
internal class KetherHandlerEvalConditionClosure1x1x1(private val player: Player?) : (ScriptContext) -> Unit {

    /**
     * A null player makes the script run as the console rather than failing.
     */
    override fun invoke(context: ScriptContext) {
        context.sender = if (player != null) PlatformFactory.getService<PlatformAdapter>().adaptPlayer(player) else PlatformFactory.getService<PlatformAdapter>().console()
    }
}
