package org.pelreren.ersha.dungeon.internal.manager

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * Discards an edit: the edit world is unloaded and its folder deleted, and the editor is dropped.
 */
internal class EditorManagerCancelEditorClosure1x1(
    private val dungeon: Dungeon,
    private val editorManager: EditorManager,
    private val dungeonName: String
) : () -> Unit {
    override fun invoke() {
        val world = dungeon.dungeonWorld
        // The folder is taken while the world is still loaded.
        val folder = world.worldFolder
        // Unloaded before the folder is deleted, or the server would keep writing into it.
        Bukkit.unloadWorld(world, true)
        folder.deleteRecursively()
        // All three maps are cleared under the same dungeon name.
        editorManager.dungeonEditor.remove(dungeonName)
        editorManager.dungeonData.remove(dungeonName)
        editorManager.protectionList.remove(dungeonName)
    }
}
