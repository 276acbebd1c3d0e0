/*
 * When the plugin enables, this writes the bundled example.ks if the extension/kether folder is
 * missing. It then builds a workspace over the ".ks" scripts in that folder and loads them all.
 * workspace is lateinit, so it must not be read before load has run.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import java.io.File
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.LifeCycle
import org.pelreren.ersha.dungeon.taboolib.common.platform.Awake
import org.pelreren.ersha.dungeon.taboolib.common.platform.SkipTo
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.kether.Workspace

@SkipTo(LifeCycle.ENABLE)
object ScriptHandler {

    lateinit var workspace: Workspace

    @Awake(LifeCycle.ENABLE)
    fun load() {
        val folder = File(dataFolder, "extension/kether")
        if (!folder.isDirectory) {
            // Saving with replace set to true also writes the folder that the check found missing.
            DungeonPlus.instance.plugin.saveResource("extension/kether/example.ks", true)
        }
        workspace = Workspace(File(dataFolder, "extension/kether"), ".ks")
        workspace.loadAll()
    }
}
