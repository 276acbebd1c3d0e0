/*
 * Loads JavaScript files from the plugin's script folder and registers each one as a SubAttribute
 * whose hooks call functions defined in that script. The constructor resolves the helper classes
 * listed under scriptTools in one of two ways: as StaticClass objects kept in varMap and put into
 * the engine bindings, or as declaration text kept in varList and appended to each script.
 * registerScriptAttribute walks the folder recursively through loadScripts. For each file it
 * evaluates the script, then wraps it in an anonymous SubAttribute that forwards onLoad,
 * runAttack, runDefense and run to invokeFunction. The shared staticClass field decides which of
 * the two paths each file takes.
 */
package org.pelreren.ersha.script

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import javax.script.Invocable
import javax.script.ScriptContext

import org.bukkit.entity.LivingEntity
import org.bukkit.plugin.PluginBase
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.common5.scriptEngineFactory
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.taboolib.module.lang.sendLang

class AttrScriptManager {

    private val plugin = AttributePlus.instance.plugin as PluginBase
    /**
     * Starts with a header comment line, and every entry is appended, in insertion order, to the
     * end of each script copy while staticClass is null.
     */
    private var varList = mutableListOf("\n/* Auto Create */\n".toByteArray())
    /**
     * Maps a tool name to its StaticClass object; the map is copied into ENGINE_SCOPE before every
     * script is evaluated.
     */
    private val varMap = HashMap<String, Any>()

    private val script: Configuration = AttributePlus.instance.script

    /**
     * Bound under the name StaticClass only in the fallback path, so that the appended
     * StaticClass.forName declarations reach its cached lookup.
     */
    private val base = StaticScriptClass()

    /**
     * Tries the dynalink package first, then the older internal one; null from both means the
     * fallback path from the start.
     */
    private var staticClass = try {
        Class.forName("jdk.dynalink.beans.StaticClass")
    } catch (ex: Exception) {
        try {
            Class.forName("jdk.internal.dynalink.beans.StaticClass")
        } catch (ex: Exception) {
            console().sendLang("standby_script_tool")
            null
        }
    }

    init {
        // forClass is looked up only when staticClass is non-null; it is a static method, so the
        // receiver passed to invoke is ignored.
        val forClass: Method? = staticClass?.getDeclaredMethod("forClass", Class::class.java)
        script.getConfigurationSection("scriptTools")?.getKeys(false)?.forEach {
            val spt = script.getString("scriptTools.$it")
            // Example: tools A, B and C with B failing to load gives A in varMap, B as a Java.type
            // declaration and C as a StaticClass.forName declaration.
            if (staticClass == null) {
                // 待用模式 或许可用
                varList.add("var $it = StaticClass.forName(\"$spt\").static\n".toByteArray())
                return@forEach
            }
            try {
                val scriptTool = Class.forName(spt)
                varMap[it] = forClass!!.invoke(staticClass, scriptTool) as Any
            } catch (ex: Exception) {
                varList.add("var $it = Java.type('$spt')\n".toByteArray())
                // One class that fails to load switches every later script to the
                // appended-declaration path; varMap entries already built are still put into the
                // engine bindings.
                staticClass = null
            }
        }
    }

    fun registerScriptAttribute() {
        console().sendLang("script_register")
        val file = File("${plugin.dataFolder.path}/script")
        if (!file.exists()) {
            // Only the example script is written, and only when the folder is missing.
            plugin.saveResource("script/example.js", false)
        }
        // listFiles returns null when the path is not a directory, and the reported size then
        // falls to 0; otherwise it counts top-level entries, subdirectories included, not the
        // number of scripts loaded.
        val scriptList = file.listFiles()?.apply { loadScripts() }
        console().sendLang("script_register_over", scriptList?.size ?: 0)
    }

    private fun Array<File>.loadScripts() {
        forEach {
            if (!it.isDirectory) {
                // Without StaticClass the tool declarations are appended to a temporary copy of the script
                val scriptFile = if (staticClass != null) it else {
                    // In the fallback path every file is copied over the same script.temp in the
                    // working directory, and that copy is what gets evaluated, so the original
                    // file is left unchanged.
                    val item = File("script.temp")
                    it.copyTo(item, true)
                }
                // The declarations land after the script body.
                if (staticClass == null) varList.forEach { vList -> scriptFile.appendBytes(vList) }
                val fileInputStream = FileInputStream(scriptFile)
                val inputStreamReader = InputStreamReader(fileInputStream, StandardCharsets.UTF_8)
                scriptEngineFactory.scriptEngine.let { scriptEngine ->
                    scriptEngine.getBindings(ScriptContext.ENGINE_SCOPE).putAll(varMap)
                    if (staticClass == null) scriptEngine.put("StaticClass", base)
                    // A script that fails to evaluate is reported and skipped; the later files
                    // still load.
                    try {
                        scriptEngine.eval(inputStreamReader)
                    } catch (ex: Exception) {
                        console().sendLang("script_register_error", it.name, "eval()")
                        console().sendLang("script_register_error_text", ex.localizedMessage ?: ex.toString())
                        inputStreamReader.close()
                        return@forEach
                    }
                    val invocable = scriptEngine as Invocable
                    // The engine that evaluated this script is handed to SubAttribute, and
                    // registerAttribute is called on the new instance right away.
                    object : SubAttribute(scriptEngine) {

                        override fun onLoad(): SubAttribute {
                            try {
                                // When the call or the cast fails, the error is reported and the
                                // wrapper itself is returned as the loaded attribute.
                                return invocable.invoke(this, "onLoad") as SubAttribute
                            } catch (ex: Exception) {
                                console().sendLang("script_register_error", attributeName, "onLoad()")
                                console().sendLang("script_register_error_text", ex.localizedMessage ?: "java.lang.NullPointerException")
                                ex.printStackTrace()
                            }
                            return this
                        }

                        override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
                            try {
                                return invocable.invoke(this, "runAttack", attacker, entity) as Boolean
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                console().sendLang("script_register_error", attributeName, "runAttack(attacker,entity)")
                                console().sendLang("script_register_error_text", ex.localizedMessage ?: "java.lang.NullPointerException")
                            }
                            return false
                        }

                        override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean {
                            try {
                                return invocable.invoke(this, "runDefense", entity, killer) as Boolean
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                console().sendLang("script_register_error", attributeName, "runDefense(entity,killer)")
                                console().sendLang("script_register_error_text", ex.localizedMessage ?: "java.lang.NullPointerException")
                            }
                            return false
                        }

                        override fun run(entity: LivingEntity): Boolean {
                            try {
                                // Passes the entity twice, so the script function receives the
                                // same argument shape as the two-entity hooks.
                                return invocable.invoke(this, "run", entity, entity) as Boolean
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                console().sendLang("script_register_error", attributeName, "run(entity)")
                                console().sendLang("script_register_error_text", ex.localizedMessage ?: "java.lang.NullPointerException")
                            }
                            return false
                        }

                    }.registerAttribute()
                    inputStreamReader.close()
                }
            } else it.listFiles()!!.loadScripts()
        }
    }

    /**
     * Calls the script function with the attribute first, followed by the two entities, which are
     * null when not given. A missing function is reported and yields false, while any other
     * exception propagates to the hook's catch.
     */
    fun Invocable.invoke(attribute: SubAttribute, functionName: String, entity: LivingEntity? = null, entity2: LivingEntity? = null): Any {
        return try {
            invokeFunction(functionName, attribute, entity, entity2)
        } catch (ex: NoSuchMethodException) {
            console().sendLang("script_exception", attribute.attributeName, functionName)
            false
        }
    }

    class StaticScriptClass {

        private val classList = HashMap<String, Class<*>>()

        fun forName(name: String): Class<*> {
            // Each name is resolved once and then served from the cache; if Class.forName throws,
            // nothing is stored and the exception reaches the script.
            return classList.computeIfAbsent(name) { Class.forName(name) }
        }

    }

}
