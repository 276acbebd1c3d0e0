// Stand-in for TabooLib's ConfigurationSection: dotted-path access to a tree of YAML values.
package org.pelreren.ersha.taboolib.module.configuration

open class ConfigurationSection internal constructor(private var values: MutableMap<String, Any?>) {

    /** The map this section reads and writes. */
    internal val map: MutableMap<String, Any?>
        get() = values

    internal fun replaceValues(newValues: MutableMap<String, Any?>) {
        values = newValues
    }

    /** The value at [path]: a nested map comes back as a section. */
    operator fun get(path: String): Any? {
        val value = find(path)
        @Suppress("UNCHECKED_CAST")
        return if (value is MutableMap<*, *>) ConfigurationSection(value as MutableMap<String, Any?>) else value
    }

    /** The value at [path], or [def] when there is none. */
    operator fun get(path: String, def: Any?): Any? = get(path) ?: def

    /** Sets [path] to [value], making the sections on the way; null removes it. */
    operator fun set(path: String, value: Any?) {
        val keys = path.split('.')
        var current = map
        for (key in keys.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            current = (current[key] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { current[key] = it }
        }
        if (value == null) current.remove(keys.last()) else current[keys.last()] = normalize(value)
    }

    fun contains(path: String): Boolean = find(path) != null

    fun getString(path: String, def: String? = null): String? {
        val value = find(path)
        return if (value == null || value is Map<*, *>) def else value.toString()
    }

    fun getInt(path: String, def: Int = 0): Int {
        return when (val value = find(path)) {
            is Number -> value.toInt()
            is String -> value.trim().toDoubleOrNull()?.toInt() ?: def
            else -> def
        }
    }

    fun getDouble(path: String, def: Double = 0.0): Double {
        return when (val value = find(path)) {
            is Number -> value.toDouble()
            is String -> value.trim().toDoubleOrNull() ?: def
            else -> def
        }
    }

    fun getBoolean(path: String, def: Boolean = false): Boolean {
        return when (val value = find(path)) {
            is Boolean -> value
            is String -> value.trim().lowercase().toBooleanStrictOrNull() ?: def
            else -> def
        }
    }

    fun getStringList(path: String): List<String> {
        val value = find(path) as? List<*> ?: return ArrayList()
        return value.filterNotNull().mapTo(ArrayList()) { it.toString() }
    }

    /** The maps of the list at [path] (other entries are skipped). */
    fun getMapList(path: String): List<Map<*, *>> {
        val value = find(path) as? List<*> ?: return ArrayList()
        return value.filterIsInstanceTo(ArrayList())
    }

    fun getIntegerList(path: String): List<Int> {
        val value = find(path) as? List<*> ?: return ArrayList()
        return value.mapNotNullTo(ArrayList()) {
            when (it) {
                is Number -> it.toInt()
                is String -> it.trim().toIntOrNull()
                else -> null
            }
        }
    }

    fun getConfigurationSection(path: String): ConfigurationSection? = get(path) as? ConfigurationSection

    /** The keys of this section; with [deep] also those of nested sections, as dotted paths. */
    fun getKeys(deep: Boolean): Set<String> {
        val keys = LinkedHashSet<String>()
        fun collect(prefix: String, values: Map<*, *>) {
            for ((key, value) in values) {
                val path = prefix + key
                keys += path
                if (deep && value is Map<*, *>) collect("$path.", value)
            }
        }
        collect("", map)
        return keys
    }

    private fun find(path: String): Any? {
        if (path.isEmpty()) return map
        var current: Any? = map
        for (key in path.split('.')) {
            current = (current as? Map<*, *>)?.get(key) ?: return null
        }
        return current
    }

    override fun toString(): String = map.toString()

    companion object {

        /** Keeps only what YAML can hold: sections as maps, collections and arrays as lists, scalars as they are. */
        internal fun normalize(value: Any?): Any? {
            return when (value) {
                null, is String, is Number, is Boolean -> value
                is Char -> value.toString()
                is ConfigurationSection -> normalize(value.map)
                is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to normalize(it.value) }
                is Iterable<*> -> value.mapTo(ArrayList()) { normalize(it) }
                is Array<*> -> value.mapTo(ArrayList()) { normalize(it) }
                is IntArray -> value.toMutableList()
                is LongArray -> value.toMutableList()
                is DoubleArray -> value.toMutableList()
                is FloatArray -> value.toMutableList()
                is BooleanArray -> value.toMutableList()
                is Enum<*> -> value.name
                else -> value.toString()
            }
        }
    }
}
