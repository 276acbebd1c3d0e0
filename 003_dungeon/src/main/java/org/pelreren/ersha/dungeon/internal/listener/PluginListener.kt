/*
 * Finishes setting up dungeon content once it is initialised: for a wrapped
 * DungeonContentInitEvent it loads the content's tasks, then its interact scripts, then logs the
 * dungeon name to the console. Other content events are ignored, and so are cancelled ones.
 */
package org.pelreren.ersha.dungeon.internal.listener

import org.pelreren.ersha.dungeon.common.api.event.DungeonContentEvent
import org.pelreren.ersha.dungeon.common.api.event.content.DungeonContentInitEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

object PluginListener {

    @SubscribeEvent(ignoreCancelled = true)
    fun init(evt: DungeonContentEvent) {
        if (evt.sourceEvent is DungeonContentInitEvent) {
            evt.content.loadDungeonTask()
            evt.content.loadDungeonInteractScript()
            console().sendLang("dungeon-content-init", evt.content.dungeonName)
        }
    }

}
