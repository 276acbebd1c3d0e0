// Stand-in for TabooLib's Kether language: a small interpreter of a few core actions and the plug-in's own.
package org.pelreren.ersha.taboolib.module.kether

import java.util.concurrent.CompletableFuture
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.common5.Coerce
import org.pelreren.ersha.taboolib.library.kether.ParsedAction
import org.pelreren.ersha.taboolib.library.kether.QuestContext
import org.pelreren.ersha.taboolib.library.kether.QuestReader
import org.pelreren.ersha.taboolib.library.kether.Token

/**
 * A parsed script: statements separated by spaces or new lines, run in order; its value is the last
 * statement's.
 *
 * Actions: the plug-in's own @KetherParser actions, and
 * - literals: numbers, `true`/`false`, "quoted" or 'quoted' strings, and any other bare word (as a string)
 * - `check <a> <op> <b>` with op `==` `!=` `>` `>=` `<` `<=` `contains` (numbers compare as numbers)
 * - `all [ ... ]`, `any [ ... ]`, `not <a>`
 * - `if <a> then <b> [else <c>]`
 * - `perm <name>` (the sender has the permission)
 * - `player name|level|health|world|op` (the sender must be a player)
 * - `tell <a>` (sends the value to the sender, or to the console when there is none)
 */
class KetherScript private constructor(private val statements: List<ParsedAction<*>>) {

    fun run(context: ScriptContext): CompletableFuture<Any?> {
        val frame = context.rootFrame()
        return statements.fold(CompletableFuture.completedFuture<Any?>(null)) { previous, statement ->
            previous.thenCompose { frame.eval(statement) }
        }
    }

    companion object {

        fun parse(source: String, namespace: List<String> = emptyList()): KetherScript {
            val reader = QuestReader(tokenize(source), namespace)
            val statements = ArrayList<ParsedAction<*>>()
            while (reader.hasNext()) statements += reader.nextAction()
            return KetherScript(statements)
        }

        /** Reads one action: one of the plug-in's own (usable in the reader's namespace) or a core action. */
        internal fun readAction(reader: QuestReader): ScriptAction<*> {
            val token = reader.next()
            if (token.quoted) return value { token.text }
            KetherRegistry.parser(token.text, reader.namespace)?.let { return it.resolve(reader) }
            // Only the core actions below are read by this stub, while TabooLib's Kether has many
            // more (such as set and calc); here such a name falls through to the last branch and
            // is read as a plain word.
            return when (token.text) {
                "check" -> {
                    val left = reader.nextAction()
                    val operator = reader.nextToken()
                    val right = reader.nextAction()
                    action { frame ->
                        frame.eval(left).thenCompose { a -> frame.eval(right).thenApply { b -> check(a, operator, b) } }
                    }
                }
                "all" -> {
                    val actions = list(reader)
                    action { frame -> all(frame, actions, 0, true) }
                }
                "any" -> {
                    val actions = list(reader)
                    action { frame -> all(frame, actions, 0, false) }
                }
                "not" -> {
                    val negated = reader.nextAction()
                    action { frame -> frame.eval(negated).thenApply { !toBoolean(it) } }
                }
                "if" -> {
                    val condition = reader.nextAction()
                    reader.expect("then")
                    val then = reader.nextAction()
                    val next = reader.peek()
                    val otherwise = if (next != null && !next.quoted && next.text == "else") {
                        reader.next()
                        reader.nextAction()
                    } else null
                    action { frame ->
                        frame.eval(condition).thenCompose {
                            when {
                                toBoolean(it) -> frame.eval(then)
                                otherwise != null -> frame.eval(otherwise)
                                else -> CompletableFuture.completedFuture(null)
                            }
                        }
                    }
                }
                "perm", "permission" -> {
                    val permission = reader.nextAction()
                    action { frame ->
                        val sender = frame.script().sender ?: throw KetherException("perm needs a sender")
                        frame.eval(permission).thenApply { sender.hasPermission(it.toString()) }
                    }
                }
                "player" -> {
                    val property = reader.nextToken()
                    // Only these five player properties are known here, and any other throws a
                    // KetherException when the action runs; TabooLib's player action offers many
                    // more.
                    value { frame -> playerProperty(frame.script(), property) }
                }
                "tell" -> {
                    val message = reader.nextAction()
                    action { frame ->
                        frame.eval(message).thenApply {
                            (frame.script().sender ?: console()).sendMessage(it.toString())
                            null
                        }
                    }
                }
                "true" -> value { true }
                "false" -> value { false }
                "[", "]" -> throw KetherException("Unexpected '${token.text}'")
                else -> {
                    val number: Any? = token.text.toIntOrNull() ?: token.text.toDoubleOrNull()
                    value { number ?: token.text }
                }
            }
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

        private fun list(reader: QuestReader): List<ParsedAction<*>> {
            reader.expect("[")
            val actions = ArrayList<ParsedAction<*>>()
            while (true) {
                val token = reader.peek() ?: throw KetherException("Unclosed '['")
                if (!token.quoted && token.text == "]") {
                    reader.next()
                    return actions
                }
                actions += reader.nextAction()
            }
        }

        /** With [every], whether every action is true; else whether any is. Stops at the first that decides. */
        private fun all(frame: QuestContext.Frame, actions: List<ParsedAction<*>>, index: Int, every: Boolean): CompletableFuture<Any?> {
            if (index == actions.size) return CompletableFuture.completedFuture(every)
            return frame.eval(actions[index]).thenCompose {
                if (toBoolean(it) != every) CompletableFuture.completedFuture(!every) else all(frame, actions, index + 1, every)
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
}

class KetherException(message: String) : RuntimeException(message)

/** A core action whose value comes from [body]. */
private fun action(body: (QuestContext.Frame) -> CompletableFuture<Any?>): ScriptAction<Any?> = object : ScriptAction<Any?>() {
    override fun run(frame: QuestContext.Frame): CompletableFuture<Any?> = body(frame)
}

private fun value(body: (QuestContext.Frame) -> Any?): ScriptAction<Any?> = action { CompletableFuture.completedFuture(body(it)) }

/** Runs [action] in a new frame of this frame's script run. */
private fun QuestContext.Frame.eval(action: ParsedAction<*>): CompletableFuture<Any?> = newFrame(action).run()
