// Stand-in for TabooLib 5's Version (io.izzel.taboolib): only the members the attribute plug-in still calls.
package io.izzel.taboolib

import org.bukkit.Bukkit

enum class Version(val minor: Int) {

    /**
     * Only v1_9 here; TabooLib 5 lists many versions.
     */
    v1_9(9);

    companion object {

        /**
         * True when the server's Minecraft version is this one or later, read from the
         * CraftBukkit package name (v1_12_R1 -> 12).
         */
        fun isAfter(version: Version): Boolean =
            Bukkit.getServer().javaClass.getPackage().name.substringAfterLast(".v1_").substringBefore("_").toInt() >= version.minor
    }
}
