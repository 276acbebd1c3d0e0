/*
 * Provides tab-completion names as a singleton Function2, usable wherever a suggestion callback is
 * expected.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import java.util.Collections
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

/** Suggests the names of all loaded dungeon contents. */
internal object DungeonEditCommandSaveClosure1x1x1 :
    Function2<ProxyCommandSender, CommandContext<ProxyCommandSender>, List<String>?> {

    /**
     * Both parameters are ignored, and a fresh list is always returned, never null.
     */
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? =
        Collections.list(DungeonPlus.contentManager.content.keys())
}
