/*
 * Returns the script engine of the shared script engine factory each time it is invoked.
 */
package org.pelreren.ersha.dungeon.internal.manager

import javax.script.ScriptEngine
import org.pelreren.ersha.dungeon.taboolib.common5.scriptEngineFactory

internal object PluginManagerCompanionSCRIPTENGINEClosure2 : () -> ScriptEngine {
    override fun invoke(): ScriptEngine = scriptEngineFactory.scriptEngine
}
