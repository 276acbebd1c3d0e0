/*
 * Builds the chat message a dead dungeon player gets, with a revive button.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

internal object DungeonPlayerDeathListenerDeathClosure2 : () -> RawMessage {
    /**
     * The lang text is filled with DungeonPlayerDeathListener.timeout, and a space keeps it apart
     * from the button.
     */
    override fun invoke(): RawMessage {
        // The death message with a clickable revive button that runs /dungeon revive.
        return RawMessage().append(console().asLangText("dungeon.game.death", DungeonPlayerDeathListener.timeout)).append(" ")
            .append("§f[§a复活§f]").hoverText("点击复活")
            .runCommand("/dungeon revive")
    }
}
