// Stand-in for TabooLib's script engine holder: the "JavaScript" engine (Nashorn, from Maven).
package org.pelreren.ersha.taboolib.common5

import javax.script.ScriptEngineFactory
import javax.script.ScriptEngineManager

/** The factory of the "JavaScript" engine; each scriptEngine call makes a new engine. */
val scriptEngineFactory: ScriptEngineFactory by lazy {
    val manager = ScriptEngineManager(Coerce::class.java.classLoader)
    val engine = manager.getEngineByName("JavaScript") ?: throw IllegalStateException("No JavaScript script engine (nashorn-core) on the class path")
    engine.factory
}
