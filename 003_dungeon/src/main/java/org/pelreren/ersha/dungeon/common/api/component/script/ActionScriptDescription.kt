/*
 * Collects the help text of one action script through chained calls and renders it as colour-coded
 * chat lines. The constructor takes the description, while type, append and sample each change the
 * object and return it, so calls chain in any order; toString then joins everything into one
 * block.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType

class ActionScriptDescription(val description: String) {

    val parameter = mutableListOf<String>()
    /**
     * Starts as a label, and every type() call appends tags to it, so earlier tags stay and a type
     * passed twice shows twice.
     */
    var type = "§3类型: §f"
    var sample = ""

    /**
     * 额外写点使用实例
     */

    fun sample(sample: String): ActionScriptDescription {
        this.sample = sample
        return this
    }

    /**
     * 选几个类型
     */

    fun type(vararg type: ScriptType): ActionScriptDescription {
        type.forEach {
            when (it) {
                ScriptType.DUNGEON -> this.type += "@dungeon "
                ScriptType.PLAYER -> this.type += "@player "
                ScriptType.TRIGGER_SELF -> this.type += "@self "
                ScriptType.SYSTEM -> this.type += "@system "
                ScriptType.INIT -> this.type += "@init "
            }
        }
        return this
    }

    /**
     * 添加参数
     *
     * enforce 为 true 时标记为必填
     */

    fun append(parameter: String, description: String, enforce: Boolean): ActionScriptDescription {
        var string = "§f $parameter §7$description"
        // The required marker goes in front of the whole entry, ahead of its own colour code.
        if (enforce) string = "§c*$string"
        this.parameter.add(string)
        return this
    }

    override fun toString(): String {
        val string = StringBuffer()
        string.append("§3介绍: §7$description").append("\n")
        string.append(type).append("\n")
        string.append("§3参数: ").append("\n")
        parameter.forEach { string.append(it).append("\n") }
        // The sample line is always written after a blank line, even while sample is still empty.
        string.append("\n").append("§3示例: §f$sample")
        return string.toString()
    }

}
