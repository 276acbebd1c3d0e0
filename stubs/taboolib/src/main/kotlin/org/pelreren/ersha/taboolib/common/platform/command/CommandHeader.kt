// Stand-in for TabooLib's command annotations: an object with @CommandHeader is a command, its @CommandBody properties its parts.
package org.pelreren.ersha.taboolib.common.platform.command

enum class PermissionDefault {
    TRUE, FALSE, OP, NOT_OP
}

/**
 * Marks an object as a command named [name]. The command itself asks for no permission (only sub-commands
 * that name one are guarded), so everyone may use it whatever [permissionDefault] says.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CommandHeader(
    val name: String,
    val aliases: Array<String> = [],
    val permissionDefault: PermissionDefault = PermissionDefault.OP
)

/**
 * Marks a property of a @CommandHeader object: a `mainCommand { }` value is the command itself, a
 * `subCommand { }` value is the sub-command named after the property ('_' written as '-').
 * [permission], when set, is checked before the sub-command runs; [permissionDefault] is who has it by default.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class CommandBody(
    val optional: Boolean = false,
    val permission: String = "",
    val permissionDefault: PermissionDefault = PermissionDefault.OP
)
