package org.pelreren.ersha.dungeon.internal.script.system

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonKillConditionScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.SYSTEM)
    override val key = "kill"
    override val description = ActionScriptDescription("判断地牢内击杀某种怪物到一定数量完成")
        .type(*type)
        .sample("\$kill{mobname=怪物名;amount=击杀数量} @system")
        .append("mobname", "怪物名(自动过滤颜色代码)", true)
        .append("amount", "需要击杀的数量", true)

    private var mobName: String? = null
    private var amount = 1


    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.mobName = parameter["mobname".lowercase()]
        // amount is required and must parse as an Int, or init throws.
        this.amount = parameter["amount"]!!.toInt()
        return this
    }

    override fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean {
        // Kill counts live in the dungeon meta's monsterAnnal (DungeonMonster writes them), keyed
        // by mob name.
        val monsterAnnal = dungeon.dungeonMeta.monsterAnnal
        // An unseen mob, or a missing mobname, counts as 0, so an amount of 0 or less passes at once.
        return (mobName?.let { monsterAnnal[it] } ?: 0) >= amount
    }
}
