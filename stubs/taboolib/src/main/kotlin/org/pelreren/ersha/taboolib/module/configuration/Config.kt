// Stand-in for TabooLib's @Config: a field filled with a YAML file of the plug-in's data folder.
package org.pelreren.ersha.taboolib.module.configuration

/**
 * The file [value] of the data folder (released from the plug-in's jar the first time) is loaded into the
 * field; with [autoReload] it is read again whenever the file changes.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Config(val value: String = "config.yml", val autoReload: Boolean = false)
