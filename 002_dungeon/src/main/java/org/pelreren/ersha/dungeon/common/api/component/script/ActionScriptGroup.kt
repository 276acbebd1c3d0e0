/*
 * Loads named action-script groups from the YAML files in the plugin's actionscript data folder
 * and looks them up by name. init must run before getGroup, because groupList is lateinit; each
 * call rebuilds the map from scratch. Each Group keeps its key, async flag and script map and
 * passes them to ActionScriptManager.trigger when fired.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.ActionScriptManager
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type
import org.pelreren.ersha.dungeon.utils.FileUtil

class ActionScriptGroup {

    lateinit var groupList: HashMap<String, Group>

    fun init(): ActionScriptGroup {
        groupList = HashMap()

        FileUtil.getFiles(DungeonPlus.instance.plugin.dataFolder.path + "/actionscript").forEach { file ->
            val config = Configuration.loadFromFile(file, Type.YAML)

            for (key in config.getKeys(false)) {
                // async defaults to true when absent, and keys without an action-script section
                // are skipped.
                val async = config.getBoolean("${key}.async", true)

                if (!config.contains("${key}.action-script")) continue

                // Only the first map in the action-script list is kept; first() throws on an empty
                // list.
                val script = config.getMapList("${key}.action-script").first() as Map<*, List<String>>

                val group = Group(key, async, script)

                // A key repeated in a later file replaces the group loaded earlier.
                groupList[key] = group
            }
        }

        return this
    }

    class Group(val key: String, val async: Boolean, val map: Map<*, List<String>>) {
        fun trigger(dungeon: Dungeon, trigger: Entity?): Boolean {
            return ActionScriptManager.trigger(
                dungeon,
                map,
                async,
                trigger,
                key
            )
        }
    }

    /**
     * An unknown name is reported to the given sender, or to the console when no sender is given,
     * and yields null.
     */
    fun getGroup(groupName: String, sender: CommandSender? = null): Group? {
        val group = groupList[groupName]
        if (group != null) {
            return group
        }

        if (sender != null) {
            sender.sendMessage("§f[§6!§f] $groupName 脚本组不存在")
        } else {
            Bukkit.getConsoleSender()
                .sendMessage("§f[§6!§f] $groupName 脚本组不存在")
        }

        return null
    }

}
