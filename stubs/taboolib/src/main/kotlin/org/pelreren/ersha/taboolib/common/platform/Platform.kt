// Stand-in for TabooLib's Platform enum: only the Bukkit platform exists here.
package org.pelreren.ersha.taboolib.common.platform

enum class Platform {
    BUKKIT
}
