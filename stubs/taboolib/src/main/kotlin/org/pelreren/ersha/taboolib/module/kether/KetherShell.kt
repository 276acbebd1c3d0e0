// Stand-in for TabooLib's KetherShell: runs a (small) Kether script and gives its value.
package org.pelreren.ersha.taboolib.module.kether

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.logging.Level
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

object KetherShell {

    /**
     * Runs [source] with a context set up by [context]; the future holds the value of its last statement.
     * [namespace] names the plug-ins whose own actions the script may use; only the core actions exist here.
     */
    fun eval(
        source: String,
        namespace: List<String> = emptyList(),
        context: ScriptContext.() -> Unit = {}
    ): CompletableFuture<Any?> {
        return try {
            val scriptContext = ScriptContext().also(context)
            CompletableFuture.completedFuture(KetherScript.parse(source).run(scriptContext))
        } catch (e: Throwable) {
            CompletableFuture.failedFuture(e)
        }
    }
}

/** Runs [function]; an error (such as a bad script) is logged and gives null. */
fun <T> runKether(function: () -> T): T? {
    return try {
        function()
    } catch (e: Throwable) {
        val cause = (e as? ExecutionException)?.cause ?: e
        val logger = BukkitPlugin.getInstance().logger
        // A script that does not parse or run is reported in one line; anything else with its stack trace.
        if (cause is KetherException) logger.warning("Kether: ${cause.message}") else logger.log(Level.WARNING, "Kether: $cause", cause)
        null
    }
}
