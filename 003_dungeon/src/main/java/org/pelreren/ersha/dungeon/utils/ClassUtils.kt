package org.pelreren.ersha.dungeon.utils

import java.io.File
import java.util.jar.JarFile
import org.bukkit.event.Event

object ClassUtils {

    /**
     * Every class in the jar (or classes folder) the given class was loaded from.
     */
    fun getClasses(clazz: Class<*>): List<Class<*>> {
        // Names that fail to load are dropped, so the result can be shorter than the name list.
        return getClassNames(clazz).mapNotNull { load(it, clazz.classLoader) }
    }

    /**
     * The Bukkit event classes directly in the package (not in its sub-packages) that can be
     * listened to, that is which have their own static getHandlerList().
     */
    fun searchClass(packageName: String): List<Class<*>> {
        // The trailing dot keeps "a.b" from matching "a.bc". Nested classes ('$') and sub-packages
        // are excluded.
        val prefix = "$packageName."
        // Scans the jar that holds Event, that is, the server's own classes.
        return getClassNames(Event::class.java)
            .filter { it.startsWith(prefix) && !it.substring(prefix.length).contains('.') && !it.contains('$') }
            .mapNotNull { load(it, Event::class.java.classLoader) }
            .filter { Event::class.java.isAssignableFrom(it) && hasHandlerList(it) }
    }

    private fun hasHandlerList(clazz: Class<*>): Boolean {
        return try {
            // Only a method declared on the class itself counts. An event that merely inherits
            // getHandlerList is left out.
            clazz.getDeclaredMethod("getHandlerList")
            true
        } catch (e: NoSuchMethodException) {
            false
        }
    }

    private fun load(name: String, loader: ClassLoader?): Class<*>? {
        return try {
            // initialize = false, so no static initializer runs while scanning.
            Class.forName(name, false, loader)
        } catch (e: Throwable) {
            // A class whose dependencies are absent (another plugin's API) is skipped.
            null
        }
    }

    private fun getClassNames(clazz: Class<*>): List<String> {
        // A class without a code source gives no names.
        val source = clazz.protectionDomain?.codeSource?.location ?: return emptyList()
        val file = File(source.toURI())
        val names = ArrayList<String>()
        if (file.isDirectory) {
            file.walkTopDown().filter { it.isFile && it.name.endsWith(".class") }.forEach {
                // E.g. "org/a/B.class" becomes "org.a.B".
                names += it.relativeTo(file).path.replace(File.separatorChar, '.').removeSuffix(".class")
            }
        } else if (file.isFile) {
            JarFile(file).use { jar ->
                jar.entries().asSequence().filter { it.name.endsWith(".class") }.forEach {
                    names += it.name.replace('/', '.').removeSuffix(".class")
                }
            }
        }
        // These describe a module or package and are no loadable classes.
        return names.filter { !it.endsWith("module-info") && !it.endsWith("package-info") }
    }
}
