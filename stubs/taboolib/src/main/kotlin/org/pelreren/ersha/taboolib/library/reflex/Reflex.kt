// Stand-in for TabooLib's Reflex: reading, setting and calling members of an object by name.
package org.pelreren.ersha.taboolib.library.reflex

import java.lang.reflect.Field
import java.lang.reflect.Method

class Reflex {

    companion object {

        /**
         * The field [path] of this object; with [findToParent] the field may also be declared in a superclass;
         * with [isStatic] this is a class and the field a static one of it. [remap] (names of another mapping)
         * does nothing here: this server's names are the ones used.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> Any.getProperty(path: String, findToParent: Boolean = true, isStatic: Boolean = false, remap: Boolean = true): T? {
            // The path is taken as one field name, and a slash-separated path of nested fields is
            // not followed here, unlike TabooLib's Reflex, which walks such paths.
            val field = findField(owner(isStatic), path, findToParent) ?: throw NoSuchFieldException("${owner(isStatic).name}.$path")
            field.isAccessible = true
            return field.get(if (isStatic) null else this) as T?
        }

        /** Sets the field [path] of this object (or of this class, with [isStatic]) to [value]. */
        fun Any.setProperty(path: String, value: Any?, findToParent: Boolean = true, isStatic: Boolean = false, remap: Boolean = true) {
            val field = findField(owner(isStatic), path, findToParent) ?: throw NoSuchFieldException("${owner(isStatic).name}.$path")
            field.isAccessible = true
            field.set(if (isStatic) null else this, value)
        }

        /**
         * Calls the method [name] that takes [parameter] on this object (or the static one of this class, with
         * [isStatic]) and gives its result.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> Any.invokeMethod(
            name: String,
            vararg parameter: Any?,
            findToParent: Boolean = true,
            isStatic: Boolean = false,
            remap: Boolean = true
        ): T? {
            val method = findMethod(owner(isStatic), name, parameter, findToParent)
                ?: throw NoSuchMethodException("${owner(isStatic).name}.$name(${parameter.joinToString { it?.javaClass?.simpleName ?: "null" }})")
            method.isAccessible = true
            return method.invoke(if (isStatic) null else this, *parameter) as T?
        }

        private fun Any.owner(isStatic: Boolean): Class<*> = if (isStatic && this is Class<*>) this else javaClass

        private fun findField(type: Class<*>, name: String, findToParent: Boolean): Field? {
            var current: Class<*>? = type
            while (current != null) {
                current.declaredFields.firstOrNull { it.name == name }?.let { return it }
                if (!findToParent) return null
                current = current.superclass
            }
            return null
        }

        private fun findMethod(type: Class<*>, name: String, parameter: Array<out Any?>, findToParent: Boolean): Method? {
            var current: Class<*>? = type
            while (current != null) {
                current.declaredMethods.firstOrNull { it.name == name && accepts(it, parameter) }?.let { return it }
                if (!findToParent) return null
                current = current.superclass
            }
            return null
        }

        /** Whether [method] takes these values (a primitive parameter takes its boxed value). */
        private fun accepts(method: Method, parameter: Array<out Any?>): Boolean {
            if (method.parameterCount != parameter.size) return false
            return method.parameterTypes.indices.all { index ->
                val type = method.parameterTypes[index]
                val value = parameter[index] ?: return@all !type.isPrimitive
                (if (type.isPrimitive) type.kotlin.javaObjectType else type).isInstance(value)
            }
        }
    }
}
