/*
 * Base type for a pending chat-driven edit on a dungeon. request() binds the entity to the dungeon
 * it is editing, looks up that dungeon's editor and the entity's selector, and registers this
 * object with the editor manager before prompting in chat. Subclasses override trigger() to act on
 * the reply, and close() drops the entity's entry from the manager's request map.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.EditorManager
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

abstract class DungeonEditRequest {

    val manager: EditorManager = DungeonPlus.editorManager
    lateinit var entity: Entity
    lateinit var dungeon: Dungeon
    lateinit var editor: DungeonGlobalEditor
    var selector: Selector? = null
    var data: Any = "all"

    fun request(entity: Entity) {
        val dungeonName = DungeonPlus.dungeonManager.getDungeonName(entity)
        this.entity = entity
        // The !! throws if no dungeon under this name is open for editing, so request() must only
        // run for entities inside an edited dungeon.
        dungeon = manager.getEditDungeon(dungeonName)!!
        editor = manager.getEditor(dungeon.dungeonName)!!
        selector = manager.getSelector(entity)
        manager.castRequest(entity, this)
        entity.sendLang("command.edit.chat")
    }

    open fun trigger(): DungeonEditRequest {
        return this
    }

    /**
     * Unless overridden, the message is ignored and the no-argument trigger() runs.
     */
    open fun trigger(message: String): DungeonEditRequest {
        return this.trigger()
    }

    /**
     * entity is lateinit, so calling close() before request() throws instead of removing anything.
     */
    fun close() {
        manager.request.remove(entity.uniqueId)
    }

    /**
     * The JVM name avoids clashing with the setter generated for the public data property, which
     * has the same signature.
     */
    @JvmName("setData_2")
    fun setData(data: Any): DungeonEditRequest {
        this.data = data
        return this
    }
}
