/*
 * Runs a list of Kether scripts as a single condition and returns true only if each script that
 * runs yields true. Placeholders are filled in for the given player, and the scripts run in the
 * AttributePlus namespace with that player, or the console, as sender.
 */
package org.pelreren.ersha.manager.util

import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.common5.Coerce
import org.pelreren.ersha.taboolib.module.kether.KetherShell
import org.pelreren.ersha.taboolib.module.kether.runKether
import org.pelreren.ersha.taboolib.platform.compat.replacePlaceholder

object KetherHandler
{
    fun evalCondition(player: Player?, conditions: List<String>): Boolean
    {
        // An empty list counts as met.
        if (conditions.isEmpty()) return true

        val lines = if (player != null) conditions.replacePlaceholder(player) else conditions

        var condition = true

        runKether {
            lines.forEach { kether ->
                if (condition)
                {
                    // The get call blocks until the script finishes, and Coerce turns its result
                    // into a Boolean.
                    condition = KetherShell.eval(
                        kether,
                        namespace = listOf("AttributePlus")
                    ) {
                        sender = if (player != null) adaptPlayer(player) else console()
                    }.thenApply { Coerce.toBoolean(it) }.get() as Boolean
                }
            }
        }
        return condition
    }
}
