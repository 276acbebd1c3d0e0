/*
 * Sets DungeonEditorDeleteCommandDeleteClosure1x1 as the component's execute handler, so each
 * execution goes to that object with a ProxyPlayer sender.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonEditorDeleteCommandDeleteClosure : (CommandComponent) -> Unit {
    override fun invoke(component: CommandComponent) {
        component.execute<ProxyPlayer>(DungeonEditorDeleteCommandDeleteClosure1x1)
    }
}
