/*
 * Describes a placeholder by its head, its plugin and example text, and resolves it against a
 * dungeon. The trigger-aware onRequest falls back to the plain one, which yields null unless
 * overridden. isSupportType limits use by script type.
 */
package org.pelreren.ersha.dungeon.common.api.component.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

interface DungeonPlaceholder : DungeonComponent {

    val head: String
    val plugin: String
    val example: String
    val clickOpenUrl: String
        get() = "/"

    val supportType: Array<ScriptType>?
        get() = null

    fun onRequest(dungeon: Dungeon, params: Array<String>): String? {
        return null
    }

    fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String? {
        return onRequest(dungeon, params)
    }

    fun isSupportType(dungeon: Dungeon, placeholder: String, type: ScriptType?): Boolean {
        // A null type or a null supportType both count as supported; only a listed restriction
        // that lacks the type fails, and then the dungeon's group is told.
        val support = if (type != null) supportType?.contains(type) ?: true else true
        if (!support) dungeon.sendGroupMessage(console().asLangText("placeholder-type", dungeon.dungeonName, type?.name.toString(), placeholder))
        return support
    }

}
