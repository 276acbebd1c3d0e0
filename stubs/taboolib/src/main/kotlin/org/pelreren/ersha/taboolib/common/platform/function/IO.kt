// Stand-in for TabooLib's IO functions: the plug-in's version and data folder.
package org.pelreren.ersha.taboolib.common.platform.function

import java.io.File
import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.service.PlatformIO

val pluginVersion: String
    get() = PlatformFactory.getService<PlatformIO>().pluginVersion

val dataFolder: File
    get() = PlatformFactory.getService<PlatformIO>().getDataFolder()

@JvmName("dataFolderFile")
fun getDataFolder(): File = dataFolder
