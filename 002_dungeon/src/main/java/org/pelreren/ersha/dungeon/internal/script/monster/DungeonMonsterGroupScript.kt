/*
 * The monstergroup action starts one or more monster groups inside a running dungeon. init reads
 * group, repeat and delay. If at least one group name was given, script schedules spawns after the
 * delay. When spawns runs, it calls monstersScript on each named group. With repeat off, a list
 * kept in the dungeon's meta data lets each group fire at most once per run.
 */
package org.pelreren.ersha.dungeon.internal.script.monster

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.dungeon.submitInternalTask

@AutoRegister(dependPlugin = ["MythicMobs"])
class DungeonMonsterGroupScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "monstergroup"

    override val description: ActionScriptDescription = ActionScriptDescription("触发怪物组")
        .type(*type)
        .sample("\$monstergroup{group=default;repeat=false;delay=1} @dungeon")
        .append("group", "地牢内所设的怪物组名称(可用 ',' 隔开多个组)", true)
        .append("repeat", "单局地牢内是否可多次触发该怪物组", true)
        .append("delay", "延迟", false)

    /**
     * init sets these fields and the scheduled spawns reads them when it runs, so calling init
     * again changes what a pending task uses.
     */
    private var group: List<String>? = emptyList()
    private var repeat = false
    private var delay = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        group = parameter["group"]?.toList()
        // Only a case-insensitive "true" turns repeat on; a missing value gives false.
        repeat = parameter["repeat"].toBoolean()
        // A missing delay means 0; a non-numeric one makes toInt throw.
        delay = parameter["delay"]?.toInt() ?: 0
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        if (group.isNullOrEmpty()) {
            return
        }
        // The task name includes the group list's string form.
        dungeon.submitInternalTask("monster-$group", delay, true) {
            spawns(it)
        }
    }

    private fun spawns(dungeon: Dungeon) {
        // The task can fire after the dungeon has ended, so it stops if the manager no longer has
        // the dungeon.
        if (!DungeonPlus.dungeonManager.exist(dungeon)) return
        // Groups already triggered in this dungeon run
        val annal = dungeon.dungeonMeta.data
            .computeIfAbsent("monster-group-annal") { mutableListOf<String>() } as MutableList<String>
        group!!.forEach {
            // With repeat on, unknown names are skipped and nothing is recorded.
            if (repeat) {
                (dungeon.dungeonContent.dungeonMonster.monsterGroup[it] ?: return@forEach).monstersScript(dungeon)
            } else {
                if (annal.contains(it)) return@forEach
                dungeon.dungeonContent.dungeonMonster.monsterGroup[it]?.monstersScript(dungeon)
                // The name is recorded even when no monster group of that name exists, so it is
                // not looked up again this run.
                annal.add(it)
            }
        }
    }

}
