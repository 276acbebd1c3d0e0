/*
 * Contract for placeholder components: metadata, a check that a placeholder may be used in a
 * script type, and request hooks that turn parameters into text. The trigger-aware onRequest falls
 * back to the two-argument one, which returns null unless overridden. toFormulaValue resolves
 * placeholders in a string, evaluates the result as a Jexl expression and casts it to the caller's
 * type.
 */
package org.pelreren.ersha.dungeon.common.api.component.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.JexlHandler
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

interface DungeonPlaceholder : DungeonComponent {
    val head: String
    val plugin: String
    val clickOpenUrl: String
        get() = "/"
    val example: String
    val supportType: Array<ScriptType>?
        get() = null

    fun isSupportType(dungeon: Dungeon, placeholder: String, type: ScriptType?): Boolean {
        var support = true
        var message: Array<Any> = arrayOf()
        val supportType = supportType

        // A null type or a null supportType allows the placeholder; only a type missing from
        // supportType sends the dungeon group a message naming dungeon, type and placeholder, and
        // returns false.
        if (type != null && supportType != null) {
            if (!supportType.contains(type)) {
                support = false
                message = arrayOf(dungeon.dungeonName, type.name, placeholder)
            }
        }

        if (message.isNotEmpty()) dungeon.sendGroupMessage(console().asLangText("placeholder-type", *message))

        return support
    }

    fun onRequest(dungeon: Dungeon, params: Array<String>): String? = null

    fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String? = onRequest(dungeon, params)
}

inline fun <reified T : Any> String.toFormulaValue(
    dungeon: Dungeon,
    trigger: Entity? = null,
    default: () -> T? = { null },
): T {
    val parsed = DungeonPlaceholderAPI.requestLink(dungeon, this, trigger)
    return try {
        JexlHandler.evaluate(parsed) as T
    } catch (_: Exception) {
        // A failed evaluation or cast falls back to default; with the default lambda, which
        // returns null, the !! throws NullPointerException.
        default()!!
    }
}
