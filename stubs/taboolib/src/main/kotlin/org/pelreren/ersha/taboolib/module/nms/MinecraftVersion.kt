// Stand-in for TabooLib's MinecraftVersion: the server's version, read from the CraftBukkit package name.
package org.pelreren.ersha.taboolib.module.nms

import org.bukkit.Bukkit

object MinecraftVersion {

    /** The versioned package part of the server class, e.g. "v1_12_R1". */
    val minecraftVersion: String by lazy {
        val name = Bukkit.getServer().javaClass.`package`.name.substringAfterLast('.')
        if (name.matches(Regex("v\\d+_\\d+_R\\d+"))) name else {
            // An unversioned server package: derive the name from the Bukkit version ("1.12.2-R0.1-SNAPSHOT").
            val parts = Bukkit.getBukkitVersion().substringBefore('-').split('.')
            "v${parts[0]}_${parts.getOrElse(1) { "0" }}_R1"
        }
    }

    /** 0 for 1.8, 1 for 1.9, ... 4 for 1.12, 5 for 1.13 and so on. */
    val major: Int by lazy {
        minecraftVersion.removePrefix("v").split('_')[1].toInt() - 8
    }

    /** The patch number of the running version: 2 for 1.12.2, 0 for 1.13. */
    val minor: Int by lazy {
        Bukkit.getBukkitVersion().substringBefore('-').split('.').getOrNull(2)?.toIntOrNull() ?: 0
    }
}
