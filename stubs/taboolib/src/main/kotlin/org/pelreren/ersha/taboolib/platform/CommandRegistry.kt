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
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponentLiteral

internal object CommandRegistry {

    fun register(plugin: BukkitPlugin, classes: List<Class<*>>) {
        for (cls in classes) {
            val header = cls.getAnnotation(CommandHeader::class.java) ?: continue
            try {
                val root = build(plugin, cls, header)
                val command = BukkitCommand(plugin.name, plugin.logger, header.name, header.aliases.toList(), root)
                commandMap().register(plugin.name.lowercase(), command)
            } catch (e: Throwable) {
                plugin.logger.log(Level.SEVERE, "Could not register command ${header.name}", e)
            }
        }
    }

    private fun build(plugin: BukkitPlugin, cls: Class<*>, header: CommandHeader): CommandComponentLiteral {
        val instance = PluginRuntime.objectInstance(cls)
        val root = CommandComponentLiteral(listOf(header.name) + header.aliases, "")
        for (field in cls.declaredFields) {
            val body = field.getAnnotation(CommandBody::class.java) ?: continue
            field.isAccessible = true
            val value = field.get(if (Modifier.isStatic(field.modifiers)) null else instance)
            when (value) {
                is SimpleCommandMain -> value.func.invoke(root)
                is SimpleCommandBody -> {
                    registerPermission(body.permission, body.permissionDefault)
                    // A property `del_persistent` is the sub-command `del-persistent`.
                    root.literal(field.name.replace('_', '-'), permission = body.permission) {
                        value.func.invoke(this)
                    }
                }
                else -> plugin.logger.warning("@CommandBody ${cls.name}.${field.name} is neither mainCommand nor subCommand")
            }
        }
        return root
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
