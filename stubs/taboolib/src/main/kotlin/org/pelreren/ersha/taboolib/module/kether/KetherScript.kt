// Stand-in for TabooLib's Kether language: a small interpreter of the core actions that conditions use.
package org.pelreren.ersha.taboolib.module.kether

import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common5.Coerce

/**
 * A parsed script: statements separated by spaces or new lines; its value is the last statement's.
 *
 * Actions:
 * - literals: numbers, `true`/`false`, "quoted" or 'quoted' strings, and any other bare word (as a string)
 * - `check <a> <op> <b>` with op `==` `!=` `>` `>=` `<` `<=` `contains` (numbers compare as numbers)
 * - `all [ ... ]`, `any [ ... ]`, `not <a>`
 * - `if <a> then <b> [else <c>]`
 * - `perm <name>` (the sender has the permission)
 * - `player name|level|health|world|op` (the sender must be a player)
 */
class KetherScript private constructor(private val statements: List<KetherAction>) {

    fun run(context: ScriptContext): Any? {
        var value: Any? = null
        statements.forEach { value = it.run(context) }
        return value
    }

    companion object {

        fun parse(source: String): KetherScript {
            val reader = TokenReader(tokenize(source))
            val statements = ArrayList<KetherAction>()
            while (reader.hasNext()) statements += reader.action()
            return KetherScript(statements)
        }

        private fun tokenize(source: String): List<Token> {
            val tokens = ArrayList<Token>()
            var i = 0
            while (i < source.length) {
                val c = source[i]
                when {
                    c.isWhitespace() -> i++
                    c == '[' || c == ']' -> {
                        tokens += Token(c.toString(), false)
                        i++
                    }
                    c == '"' || c == '\'' -> {
                        val text = StringBuilder()
                        i++
                        while (i < source.length && source[i] != c) {
                            if (source[i] == '\\' && i + 1 < source.length) i++
                            text.append(source[i])
                            i++
                        }
                        if (i >= source.length) throw KetherException("Unclosed string in: $source")
                        i++
                        tokens += Token(text.toString(), true)
                    }
                    else -> {
                        val start = i
                        while (i < source.length && !source[i].isWhitespace() && source[i] != '[' && source[i] != ']') i++
                        tokens += Token(source.substring(start, i), false)
                    }
                }
            }
            return tokens
        }
    }
}

class KetherException(message: String) : RuntimeException(message)

private class Token(val text: String, val quoted: Boolean)

private fun interface KetherAction {
    fun run(context: ScriptContext): Any?
}

private class TokenReader(private val tokens: List<Token>) {

    private var index = 0

    fun hasNext(): Boolean = index < tokens.size

    private fun next(): Token = tokens.getOrNull(index++) ?: throw KetherException("Unexpected end of script")

    private fun peekWord(): String? = tokens.getOrNull(index)?.takeIf { !it.quoted }?.text

    private fun expect(word: String) {
        val token = next()
        if (token.quoted || token.text != word) throw KetherException("Expected '$word' but found '${token.text}'")
    }

    fun action(): KetherAction {
        val token = next()
        if (token.quoted) return KetherAction { token.text }
        return when (token.text) {
            "check" -> {
                val left = action()
                val operator = next().text
                val right = action()
                KetherAction { check(left.run(it), operator, right.run(it)) }
            }
            "all" -> {
                val actions = list()
                KetherAction { context -> actions.all { toBoolean(it.run(context)) } }
            }
            "any" -> {
                val actions = list()
                KetherAction { context -> actions.any { toBoolean(it.run(context)) } }
            }
            "not" -> {
                val action = action()
                KetherAction { !toBoolean(action.run(it)) }
            }
            "if" -> {
                val condition = action()
                expect("then")
                val then = action()
                val otherwise = if (peekWord() == "else") {
                    next()
                    action()
                } else null
                KetherAction { if (toBoolean(condition.run(it))) then.run(it) else otherwise?.run(it) }
            }
            "perm", "permission" -> {
                val permission = action()
                KetherAction {
                    val sender = it.sender ?: throw KetherException("perm needs a sender")
                    sender.hasPermission(permission.run(it).toString())
                }
            }
            "player" -> {
                val property = next().text
                KetherAction { playerProperty(it, property) }
            }
            "true" -> KetherAction { true }
            "false" -> KetherAction { false }
            "[", "]" -> throw KetherException("Unexpected '${token.text}'")
            else -> {
                val number: Any? = token.text.toIntOrNull() ?: token.text.toDoubleOrNull()
                KetherAction { number ?: token.text }
            }
        }
    }

    private fun list(): List<KetherAction> {
        expect("[")
        val actions = ArrayList<KetherAction>()
        while (true) {
            val token = tokens.getOrNull(index) ?: throw KetherException("Unclosed '['")
            if (!token.quoted && token.text == "]") {
                index++
                return actions
            }
            actions += action()
        }
    }

    private fun check(left: Any?, operator: String, right: Any?): Boolean {
        val a = left?.toString()?.toDoubleOrNull()
        val b = right?.toString()?.toDoubleOrNull()
        val compared = if (a != null && b != null) a.compareTo(b) else null
        return when (operator) {
            "==" -> if (compared != null) compared == 0 else left.toString() == right.toString()
            "!=" -> if (compared != null) compared != 0 else left.toString() != right.toString()
            ">" -> (compared ?: return false) > 0
            ">=" -> (compared ?: return false) >= 0
            "<" -> (compared ?: return false) < 0
            "<=" -> (compared ?: return false) <= 0
            "contains" -> left.toString().contains(right.toString())
            else -> throw KetherException("Unknown check operator '$operator'")
        }
    }

    private fun playerProperty(context: ScriptContext, property: String): Any? {
        val player = context.sender?.origin as? Player ?: throw KetherException("player needs a player sender")
        return when (property) {
            "name" -> player.name
            "level" -> player.level
            "health" -> player.health
            "world" -> player.world.name
            "op" -> player.isOp
            else -> throw KetherException("Unknown player property '$property'")
        }
    }

    private fun toBoolean(value: Any?): Boolean = Coerce.toBoolean(value)
}
