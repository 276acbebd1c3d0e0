/*
 * Holds a named Kether source and evaluates it against one dungeon, giving a Boolean result. load
 * (or onLoad) must set the source before runToDungeon is called, or the lateinit read fails.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common5.Coerce
import org.pelreren.ersha.dungeon.taboolib.module.kether.KetherShell
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptOptions
import org.pelreren.ersha.dungeon.taboolib.module.kether.runKether

class DungeonKetherGroup(val name: String) {

    private lateinit var source: String

    fun onLoad(source: String): DungeonKetherGroup {
        this.source = source
        return this
    }

    /**
     * The "dungeon" variable is the one DungeonActionHandler reads. Params become args0, args1 and
     * so on. get() blocks until the script finishes, and the result falls back to false when
     * runKether gives null.
     */
    fun runToDungeon(target: Player?, dungeon: Dungeon, params: Array<String>): Boolean {
        return runKether {
            KetherShell.eval(source, ScriptOptions.new {
                set("dungeon", dungeon)
                if (params.isNotEmpty()) {
                    params.forEachIndexed { index, value ->
                        set("args$index", value)
                    }
                }
                if (target != null) {
                    sender(target)
                }
            }).thenApply { Coerce.toBoolean(it) }.get()
        } ?: false
    }

    companion object {

        fun load(name: String, source: String): DungeonKetherGroup {
            return DungeonKetherGroup(name).onLoad(source)
        }
    }
}
