// Stand-in for TabooLib's Reflex: setting a field of an object by name.
package org.pelreren.ersha.taboolib.library.reflex

import java.lang.reflect.Field

class Reflex {

    companion object {

        /**
         * Sets the field [path] of this object to [value]; with [findToParent] the field may also be declared
         * in a superclass.
         */
        fun Any.setProperty(path: String, value: Any?, findToParent: Boolean = true) {
            val field = findField(javaClass, path, findToParent)
                ?: throw NoSuchFieldException("${javaClass.name}.$path")
            field.isAccessible = true
            field.set(this, value)
        }

        private fun findField(type: Class<*>, name: String, findToParent: Boolean): Field? {
            var current: Class<*>? = type
            while (current != null) {
                current.declaredFields.firstOrNull { it.name == name }?.let { return it }
                if (!findToParent) return null
                current = current.superclass
            }
            return null
        }
    }
}
