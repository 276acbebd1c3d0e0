/*
 * An action script keyed "kether" that runs named Kether scripts inside a dungeon. init stores the
 * parsed group list, and script runs each entry through ketherRun against ScriptHandler's
 * workspace. Every run puts the dungeon world name into the root frame variable "@dungeon". In
 * TRIGGER_SELF mode, the triggering player also becomes the command sender, which KetherFunction
 * later reads back.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.dungeon.taboolib.module.kether.ScriptContext
import org.pelreren.ersha.dungeon.taboolib.module.kether.printKetherErrorMessage

/**
 * 脚本项: 运行 Kether 脚本组
 * <p>
 * 格式: $kether{group=脚本组,...} @player
 * <p>
 * group: 脚本组名称, 对应 extension/kether 文件夹内的 .ks 脚本, 多个可用 ',' 隔开
 */
@AutoRegister
class DungeonKetherScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON, ScriptType.TRIGGER_SELF)
    override val key: String = "kether"
    override val description: ActionScriptDescription =
        ActionScriptDescription("触发 Kether 脚本组")
            .type(*type)
            .sample("\$kether{group=脚本组,...} @player")
            .append("group", "脚本组名称,多个可用','隔开", true)

    private var group: List<String>? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // If the group parameter is absent, group stays null and script does nothing. The instance
        // is returned for chaining.
        group = parameter["group"]?.let { toList(it) }
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        group?.forEach { kether ->
            if (scriptType == ScriptType.DUNGEON) {
                ketherRun(kether, dungeon.dungeonWorld.name, null)
            }
            if (scriptType == ScriptType.TRIGGER_SELF) {
                // In TRIGGER_SELF mode the trigger is cast to Player so it can become the script's
                // sender.
                ketherRun(kether, dungeon.dungeonWorld.name, trigger as Player)
            }
        }
    }

    private fun ketherRun(file: String, arg: String, trigger: Player?) {
        // The lookup key is the group entry plus ".ks", so entry "boss" looks up "boss.ks". A name
        // with no loaded script is skipped silently.
        val script = ScriptHandler.workspace.scripts["$file.ks"]
        script ?: return
        ScriptContext.create(script) {
            if (trigger != null) {
                sender = adaptCommandSender(trigger)
            }
            // getDungeon reads this value so that dungeon actions can find the world when there is
            // no online player.
            rootFrame().variables().set("@dungeon", arg)
        }.also { context: ScriptContext ->
            try {
                // Anything thrown while starting the script is printed as a Kether error and not
                // passed on to the caller.
                ScriptHandler.workspace.runScript(file, context)
            } catch (e: Throwable) {
                printKetherErrorMessage(e)
            }
        }
    }
}
