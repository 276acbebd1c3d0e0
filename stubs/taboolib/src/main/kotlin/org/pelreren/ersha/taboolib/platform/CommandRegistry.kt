// Stand-in for TabooLib's command injection: @CommandHeader objects registered in the server's command map.
package org.pelreren.ersha.taboolib.platform

import java.lang.reflect.Modifier
import java.util.logging.Level
import org.bukkit.Bukkit
import org.bukkit.command.SimpleCommandMap
import org.bukkit.permissions.Permission
import org.pelreren.ersha.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.taboolib.common.platform.command.CommandHeader
import org.pelreren.ersha.taboolib.common.platform.command.PermissionDefault
import org.pelreren.ersha.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.taboolib.common.platform.command.SimpleCommandMain
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandBase
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent

internal object CommandRegistry {

    fun register(plugin: BukkitPlugin, classes: List<Class<*>>) {
        for (cls in classes) {
            val header = cls.getAnnotation(CommandHeader::class.java) ?: continue
            try {
                val root = build(plugin, cls, header)
                val command = BukkitCommand(plugin.name, plugin.logger, header.name, header.description, header.aliases.toList(), root)
                commandMap().register(plugin.name.lowercase(), command)
            } catch (e: Throwable) {
                plugin.logger.log(Level.SEVERE, "Could not register command ${header.name}", e)
            }
        }
    }

    private fun build(plugin: BukkitPlugin, cls: Class<*>, header: CommandHeader): CommandBase {
        registerPermission(header.permission, header.permissionDefault)
        val root = CommandBase(listOf(header.name) + header.aliases, header.permission)
        addBodies(plugin, cls, PluginRuntime.objectInstance(cls), root)
        return root
    }

    /** Adds the @CommandBody properties of [cls] (read on [instance]) to [component]. */
    private fun addBodies(plugin: BukkitPlugin, cls: Class<*>, instance: Any?, component: CommandComponent) {
        for (field in cls.declaredFields) {
            val body = field.getAnnotation(CommandBody::class.java) ?: continue
            field.isAccessible = true
            val value = field.get(if (Modifier.isStatic(field.modifiers)) null else instance)
            // A property `del_persistent` is the sub-command `del-persistent`.
            val name = field.name.replace('_', '-')
            when {
                value is SimpleCommandMain && component is CommandBase -> value.func.invoke(component)
                value is SimpleCommandBody -> {
                    registerPermission(body.permission, body.permissionDefault)
                    component.literal(name, permission = body.permission) {
                        value.func.invoke(this)
                    }
                }
                value != null && PluginRuntime.objectInstance(value.javaClass) === value -> {
                    registerPermission(body.permission, body.permissionDefault)
                    component.literal(name, permission = body.permission) {
                        addBodies(plugin, value.javaClass, value, this)
                    }
                }
                else -> plugin.logger.warning("@CommandBody ${cls.name}.${field.name} is neither mainCommand, subCommand nor an object")
            }
        }
    }

    /** Makes [permission] known to the server with the default holders it was declared with. */
    private fun registerPermission(permission: String, default: PermissionDefault) {
        if (permission.isEmpty()) return
        val pluginManager = Bukkit.getPluginManager()
        if (pluginManager.getPermission(permission) != null) return
        pluginManager.addPermission(Permission(permission, org.bukkit.permissions.PermissionDefault.valueOf(default.name)))
    }

    private fun commandMap(): SimpleCommandMap {
        val server = Bukkit.getServer()
        return server.javaClass.getMethod("getCommandMap").invoke(server) as SimpleCommandMap
    }
}
