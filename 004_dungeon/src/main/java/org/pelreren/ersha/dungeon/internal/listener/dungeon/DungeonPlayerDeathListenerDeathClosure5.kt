package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

/**
 * The "player-all-death" task: the whole team stayed dead for the timeout, so the dungeon ends.
 */
internal class DungeonPlayerDeathListenerDeathClosure5(private val dungeon: Dungeon) : () -> Unit {
    /**
     * The team gets the timeout message before the dungeon is ended.
     */
    override fun invoke() {
        dungeon.team.sendTeamMessage(console().asLangText("dungeon.game.death-timeout", DungeonPlayerDeathListener.timeout))
        dungeon.end(false, EndType.ALL_DEATH)
    }
}
