/*
 * Loads named script groups from YAML files in the plugin's actionscript folder and passes them to
 * ActionScriptManager when triggered. init must run before getGroup, because it creates the
 * lateinit groupList and reading it earlier throws. Each top-level key of each file becomes one
 * Group holding the key, an async flag and the script map, and Group.trigger hands these over with
 * the dungeon and the triggering entity.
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
        // A fresh map on every call, so calling init again reloads from disk and drops groups
        // whose files or keys are gone.
        groupList = HashMap()
        for (it in FileUtil.getFiles("${DungeonPlus.instance.plugin.dataFolder.path}/actionscript")) {
            val config = Configuration.loadFromFile(it, Type.YAML)
            val section = config.getKeys(false)
            for (key in section) {
                // config是否为异步执行
                val async = config.getBoolean("$key.async", true)
                // Keys without an action-script section are skipped, and the same key in a later
                // file replaces the earlier group.
                if (config.contains("$key.action-script")) {
                    // Only the first map of the action-script list is used, and first() throws if
                    // that list is empty.
                    val script = config.getMapList("$key.action-script").first()
                    val group = Group(key, async, script as Map<*, List<String>>)
                    groupList[key] = group
                }
            }
        }
        return this
    }

    /**
     * 获取脚本组
     */

    fun getGroup(groupName: String, sender: CommandSender? = null): Group? {
        val group = groupList[groupName]
        // A missing group is reported to the given sender, or to the console when none is given,
        // and the caller gets null.
        if (group == null) {
            if (sender != null) {
                sender.sendMessage("§f[§6!§f] $groupName 脚本组不存在")
            } else {
                Bukkit.getConsoleSender().sendMessage("§f[§6!§f] $groupName 脚本组不存在")
            }
            return null
        }
        return group
    }

    /**
     * 脚本组数据类
     * @param async 是否为异步执行
     * @param map 配置文件中的 action-script 内容
     * @param key 组名
     */

    class Group(val key: String, val async: Boolean, val map: Map<*, List<String>>) {

        fun trigger(dungeon: Dungeon, trigger: Entity?): Boolean {
            // The result is whatever the manager returns.
            return ActionScriptManager.trigger(dungeon, map, async, trigger, key)
        }

    }

}
