/*
 * Scans the plugin's classes and creates an instance of each one that carries AutoRegister or has
 * a field marked AutoIncreaseKey. Attribute components register themselves as soon as they are
 * built. Read components and embedded conditions are held back and registered only after every
 * class has been instantiated. The string in each AutoIncreaseKey field of a new instance is
 * passed to the attribute manager as a key.
 */
package org.pelreren.ersha.manager.util

import org.bukkit.plugin.Plugin
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoIncreaseKey
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionComponent
import org.pelreren.ersha.api.component.EmbeddedCondition
import org.pelreren.ersha.attribute.AttributeComponent
import org.pelreren.ersha.manager.read.ReadComponent
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.lang.sendLang
import org.pelreren.ersha.tool.ClassUtil

class AnnotationHandle
{
    private val plugin: Class<*>
    // This is set only by the Plugin constructor, and while it is null the console register
    // message is skipped.
    private var pluginJava: Plugin? = null

    constructor(plugin: Class<*>)
    {
        this.plugin = plugin
    }

    constructor(javaPlugin: Plugin) : this(javaPlugin.javaClass)
    {
        this.pluginJava = javaPlugin
    }

    fun handle()
    {
        val classes = ClassUtil.getClasses(this.plugin)
        val temp = mutableListOf<Any>()
        var tips = false
        val list = classes.filter {
            try
            {
                // A class whose annotations or field types cannot be loaded throws
                // NoClassDefFoundError here and is left out, so the rest of the scan goes on.
                return@filter it.isAnnotationPresent(AutoRegister::class.java) ||
                        it.declaredFields.any { field ->
                            field.isAnnotationPresent(AutoIncreaseKey::class.java)
                        }
            } catch (e: NoClassDefFoundError)
            {
                return@filter false
            }
        }

        if (list.isNotEmpty())
        {
            list.forEach {
                // The tips flag makes the register message print once, before the first instance
                // is created.
                if (!tips)
                {

                    tips = true
                    pluginJava?.let { plugin ->
                        plugin.description.let { description ->
                            console().sendLang("register", description.name, description.version, description.authors.toString())
                        }
                    }
                }
                // Reflective creation needs an accessible no-argument constructor; otherwise the
                // whole scan stops with an exception.
                it.newInstance().also { list ->
                    when (list) {
                        is AttributeComponent -> list.registerAttribute()
                        is ReadComponent -> temp.add(list)
                        is EmbeddedCondition -> temp.add(list)
                    }

                    it.declaredFields.filter { filed ->
                        filed.isAnnotationPresent(AutoIncreaseKey::class.java)
                    }.forEach { iFiled ->
                        iFiled.isAccessible = true
                        // The value is read from the new instance, so the field must hold a
                        // non-null String by then or the cast throws.
                        val key = iFiled.get(list) as String
                        AttributePlus.attributeManager.increaseKey(key)
                    }
                }

            }

            // Registration is deferred until this loop, after every attribute component has
            // already registered.
            temp.forEach { element ->
                val component = element as DescriptionComponent
                component.register()
            }
        }
    }
}
