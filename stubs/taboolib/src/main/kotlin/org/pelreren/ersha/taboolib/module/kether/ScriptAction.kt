// Stand-in for TabooLib's Kether action API: actions, their parsers and the @KetherParser registration.
package org.pelreren.ersha.taboolib.module.kether

import java.util.concurrent.CompletableFuture
import org.pelreren.ersha.taboolib.library.kether.QuestContext
import org.pelreren.ersha.taboolib.library.kether.QuestReader

/** An action of a script; [run] gives its value. */
abstract class ScriptAction<T> {

    abstract fun run(frame: QuestContext.Frame): CompletableFuture<T>
}

/** Reads an action's words (after its name) and makes the action. */
class ScriptActionParser<T>(internal val resolve: (QuestReader) -> ScriptAction<T>)

fun <T> scriptParser(resolve: (QuestReader) -> ScriptAction<T>): ScriptActionParser<T> = ScriptActionParser(resolve)

/**
 * Marks a function (of an object or companion object) that gives a [ScriptActionParser]: the action is named by
 * each of [value]. A [shared] action may be used by every script; any other only by scripts run with this
 * plug-in's name in their namespace.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class KetherParser(val value: Array<String>, val shared: Boolean = false)

/** Reads the next word, which must be one of [args]; gives it. */
fun QuestReader.expects(vararg args: String): String {
    val word = nextToken()
    if (word !in args) throw KetherException("Expected one of ${args.joinToString(", ")} but found '$word'")
    return word
}

/** The script run this frame belongs to. */
fun QuestContext.Frame.script(): ScriptContext = context() as ScriptContext
