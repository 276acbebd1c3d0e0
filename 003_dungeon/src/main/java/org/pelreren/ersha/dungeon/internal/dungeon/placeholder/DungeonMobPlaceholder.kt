/*
 * Reports how many of a named mob the dungeon has recorded as killed ("kill-amount", 0 if none),
 * or whether any kill of it is recorded at all ("kill-contain"), by reading monsterAnnal keyed by
 * mob name.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister(registerMessage = false)
class DungeonMobPlaceholder : DungeonPlaceholder {
    override val head: String
        get() = "mob"
    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val clickOpenUrl: String
        get() = "https://wiki.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/mob"
    override val supportType: Array<ScriptType>
        get() = arrayOf(ScriptType.SYSTEM, ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val plugin: String
        get() = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>): String? {
        // params[1] is read before the subcommand is checked, so two params are needed even for an
        // unknown subcommand.
        val mobName = params[1]
        val monsterAnnal = dungeon.dungeonMeta.monsterAnnal
        // An unknown subcommand gives null rather than text.
        return when(params[0]) {
            "kill-amount" -> monsterAnnal[mobName] ?: 0
            "kill-contain" -> monsterAnnal.containsKey(mobName)
            else -> null
        }?.toString()
    }
}
