// Stand-in for TabooLib's command annotations: an object with @CommandHeader is a command, its @CommandBody properties its parts.
package org.pelreren.ersha.taboolib.common.platform.command

enum class PermissionDefault {
    TRUE, FALSE, OP, NOT_OP
}

/**
 * Marks an object as a command named [name], described by [description]. With a [permission] the whole
 * command asks for it, held by default as [permissionDefault] says; without one the command itself asks for
 * no permission (only sub-commands that name one are guarded).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CommandHeader(
    val name: String,
    val aliases: Array<String> = [],
    val description: String = "",
    val permission: String = "",
    val permissionDefault: PermissionDefault = PermissionDefault.OP
)

/**
 * Marks a property of a @CommandHeader object: a `mainCommand { }` value is the command itself, a
 * `subCommand { }` value is the sub-command named after the property ('_' written as '-'), and an object
 * value is a sub-command whose own @CommandBody properties are its sub-commands.
 * [permission], when set, is checked before the sub-command runs; [permissionDefault] is who has it by default.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class CommandBody(
    val optional: Boolean = false,
    val permission: String = "",
    val permissionDefault: PermissionDefault = PermissionDefault.OP
)
