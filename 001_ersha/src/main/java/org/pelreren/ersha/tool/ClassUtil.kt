package org.pelreren.ersha.tool

import java.io.File
import java.util.jar.JarFile

object ClassUtil {

    /**
     * Every class in the jar (or class folder) that holds the given class; a class that can't be
     * loaded is left out.
     */
    fun getClasses(clazz: Class<*>): List<Class<*>> {
        // The code source is a folder when classes run unpacked and a jar otherwise; both yield
        // '/'-separated names.
        val root = File(clazz.protectionDomain.codeSource.location.toURI())
        val names = if (root.isDirectory) {
            root.walkTopDown().filter { it.isFile }.map { it.relativeTo(root).invariantSeparatorsPath }.toList()
        } else {
            JarFile(root).use { jar -> jar.entries().toList().map { it.name } }
        }
        // module-info.class names no loadable class.
        return names.filter { it.endsWith(".class") && !it.endsWith("module-info.class") }.mapNotNull {
            try {
                // Passing false loads each class without running its static initialisers.
                Class.forName(it.removeSuffix(".class").replace('/', '.'), false, clazz.classLoader)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
