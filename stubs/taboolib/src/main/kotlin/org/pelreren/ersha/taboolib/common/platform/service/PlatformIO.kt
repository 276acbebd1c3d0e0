// Stand-in for TabooLib's PlatformIO service: the plug-in's identity and files.
package org.pelreren.ersha.taboolib.common.platform.service

import java.io.File

interface PlatformIO {

    val pluginVersion: String

    fun getDataFolder(): File
}
