// Stand-in for TabooLib's EventPriority: maps one to one onto Bukkit's priorities.
package org.pelreren.ersha.taboolib.common.platform.event

enum class EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
