package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console

/**
 * Starts the stand-in server with this plug-in, as the README's start command does.
 */
fun startServer(dir: File, vararg standIns: String): Console =
    Console.start(dir, listOf(File(AttributePlus::class.java.protectionDomain.codeSource.location.toURI())), standIns.toList())
