package org.pelreren.ersha.dungeon.internal.manager

import javax.script.ScriptEngine
import javax.script.ScriptEngineManager

/**
 * Lazy initializer for the JavaScript engine.
 */
internal object PluginManagerCompanionSCRIPTENGINEClosure2 : () -> ScriptEngine {

    override fun invoke(): ScriptEngine {
        // Fails when no engine named "JavaScript" is installed on the running Java.
        return ScriptEngineManager().getEngineByName("JavaScript")!!
    }

}
