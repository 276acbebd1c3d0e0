/*
 * Completion for another numeric argument of the editor monster command. Like its sibling, it
 * offers only "1" and ignores sender and context.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonEditorCommandMonsterClosure1x1x2x2x1 : (ProxyPlayer, CommandContext<ProxyPlayer>) -> List<String>? {
    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>): List<String>? {
        // Only a hint: the suggestion is unchecked.
        return listOf("1")
    }
}
