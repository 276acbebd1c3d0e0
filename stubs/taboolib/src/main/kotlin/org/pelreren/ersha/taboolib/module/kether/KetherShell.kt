// Stand-in for TabooLib's KetherShell: runs a (small) Kether script and gives its value.
package org.pelreren.ersha.taboolib.module.kether

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.logging.Level
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

object KetherShell {

    /**
     * Runs [source] as [sender], with a context set up by [context]; the future holds the value of its last
     * statement. [namespace] names the plug-ins whose own (not shared) actions the script may use.
     */
    fun eval(
        source: String,
        namespace: List<String> = emptyList(),
        sender: ProxyCommandSender? = null,
        context: ScriptContext.() -> Unit = {}
    ): CompletableFuture<Any?> {
        return try {
            val scriptContext = ScriptContext()
            scriptContext.sender = sender
            scriptContext.context()
            KetherScript.parse(source, namespace).run(scriptContext)
        } catch (e: Throwable) {
            CompletableFuture.failedFuture(e)
        }
    }

    /** Runs [source] as [options] say: their sender, and their variables set first. */
    fun eval(source: String, options: ScriptOptions): CompletableFuture<Any?> {
        return eval(source, sender = options.sender) {
            options.variables.forEach { (key, value) -> set(key, value) }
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
