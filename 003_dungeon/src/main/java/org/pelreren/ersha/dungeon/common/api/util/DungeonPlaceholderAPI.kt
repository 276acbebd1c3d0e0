/*
 * Expands dungeon placeholders in text: angle-bracket tokens are resolved through the placeholder
 * components held by DungeonPlus.componentManager, and percent tokens go to PlaceholderAPI when a
 * player triggered the request. requestList and requestLink both funnel into request, which
 * applies PlaceholderAPI first and then parses the text with toPlaceholderRequest and replaces
 * each resolved token. Parsing masks square-bracket segments before matching, so bracketed content
 * cannot end a token or be split into arguments, and restores it afterwards.
 */
package org.pelreren.ersha.dungeon.common.api.util

import java.util.regex.Pattern

import me.clip.placeholderapi.PlaceholderAPI

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.StringUtil
import org.pelreren.ersha.dungeon.utils.toPair

object DungeonPlaceholderAPI {

    fun requestList(dungeon: Dungeon, list: List<String>, trigger: Entity? = null, type: ScriptType? = null, placeholder: Boolean = true): List<String> {
        return list.map { requestLink(dungeon, it, trigger, type, placeholder) }
    }

    fun requestLink(dungeon: Dungeon, link: String, trigger: Entity? = null, type: ScriptType? = null, placeholder: Boolean = true): String {
        return request(dungeon, link, trigger, type, placeholder)
    }

    fun contains(list: List<String>): Boolean {
        return list.any { contains(it) }
    }

    fun contains(line: String?): Boolean {
        // A null line gives false; otherwise true when a <...> or %...% pair appears without a
        // line break inside it.
        return line?.let { Regex("<(.*?)>").containsMatchIn(it) || Regex("%(.*?)%").containsMatchIn(it) } ?: false
    }

    private fun request(dungeon: Dungeon, text: String, trigger: Entity? = null, type: ScriptType? = null, placeholder: Boolean = true): String {
        if(!Regex("<(.*?)>").containsMatchIn(text) && !Regex("%(.*?)%").containsMatchIn(text)) {
            return text
        }

        var textString = text

        // PlaceholderAPI only runs for a Player trigger with placeholder true; other entities or a
        // null trigger leave % tokens as they are.
        if(trigger != null && trigger is Player && placeholder) {
            textString = PlaceholderAPI.setPlaceholders(trigger, textString)
        }

        // Tokens are parsed from text as passed in, not from the PlaceholderAPI result.
        val list = toPlaceholderRequest(text)

        if(list.isEmpty()) {
            return textString
        }

        list.forEach { request ->
            if(request.params.isEmpty()) {
                return@forEach
            }
            val componentManager = DungeonPlus.componentManager
            val key = request.key
            val component: DungeonPlaceholder? = try {
                // The when switches on the simple name of DungeonPlaceholder itself, which selects
                // the placeholderComponent lookup keyed by the request key.
                when(DungeonPlaceholder::class.java.simpleName) {
                    "DungeonPlaceholder" -> {
                        componentManager.placeholderComponent[key.toString()] as DungeonPlaceholder
                    }
                    "DungeonActionScript", "BasicActionScript" -> {
                        (componentManager.actionScriptComponent[key.toString()] as BasicActionScript).clone() as DungeonPlaceholder
                    }
                    "DungeonInteractScript", "BasicInteractScript" -> {
                        (componentManager.interactScriptComponent[key.toString().uppercase()] as BasicInteractScript).clone() as DungeonPlaceholder
                    }
                    "PlayerActionScript" -> {
                        componentManager.playerActionScript[key.toString()] as DungeonPlaceholder
                    }
                    else -> null
                }
            } catch (exception: NullPointerException) {
                // A missing key makes the cast of the null map value throw NullPointerException,
                // which is reported on the console and the token skipped.
                console().sendMessage("[DungeonPlus] 获取 ${DungeonPlaceholder::class.java.simpleName} 类组件ID [$key] 不存在")
                null
            }

            if(component == null || !component.isSupportType(dungeon, request.placeholder, type)) return@forEach

            val value = component.onRequest(dungeon, request.params, trigger)
            if(value != null) {
                // The placeholder has its brackets restored, so "<calc:[1+1]>" matches the literal
                // token; a null value leaves the token in place.
                textString = textString.replace("<" + request.placeholder + ">", value)
            }
        }
        return textString
    }



    private fun toPlaceholderRequest(text: String, regex: String = "<(.*?)>", group: Int = 1): List<PlaceholderRequest> {
        val hash = HashMap<String, String>()
        val list = ArrayList<PlaceholderRequest>()
        var textLink = text

        // Mask bracketed segments as @index@ so their contents are not matched as placeholders
        StringUtil.getSurroundedList(textLink, "\\[(.*?)]", 1).forEachIndexed { index, s ->
            hash["@$index@"] = s
            // For "<calc:[1+1]>" the segment "1+1" is stored under "@0@" and the text becomes
            // "<calc:@0@>".
            textLink = textLink.replace("[$s]", "@$index@")
        }

        val matcher = Pattern.compile(regex).matcher(textLink)

        while (matcher.find()) {
            var placeholder = matcher.group(group)
            val params = params(placeholder, hash)
            // Masks in the token are turned back into "[value]" after params were taken, giving
            // "calc:[1+1]" again.
            hash.filter { placeholder.contains(it.key) }.forEach {
                placeholder = placeholder.replace(it.key, "[${it.value}]")
            }
            list.add(PlaceholderRequest(placeholder, params.first, params.second))
        }

        return list
    }

    /**
     * Splits "head:args" into the component key and its arguments; input without ":" yields an
     * empty key and no arguments.
     */
    private fun params(input: String, filterList: HashMap<String, String>): SourcePair<String, Array<String>> {
        return if(input.contains(":")) {
            val head = input.substringBefore(":")
            // String.split with a String delimiter is literal, so this splits on space followed by
            // asterisk: "hp:a *b" gives ["a", "b"].
            val temp = input.substringAfter(":").split(" *")
            if(filterList.isEmpty()) {
                head.toPair(temp.toTypedArray())
            } else {
                val args = ArrayList<String>()
                // Each mask found in an argument adds a copy with that mask replaced by the
                // bracket contents without brackets, so "@0@" becomes "1+1"; arguments with no
                // mask are added unchanged.
                temp.forEach { string ->
                    filterList.filter { string.contains(it.key) }.forEach {
                        args.add(string.replace(it.key, it.value))
                    }
                    if(filterList.filter { string.contains(it.key) }.isEmpty()) {
                        args.add(string)
                    }
                }
                head.toPair(args.toTypedArray())
            }
        } else {
            "".toPair(arrayOf())
        }
    }

    /**
     * One parsed token: placeholder is the token text without angle brackets, key the part before
     * ":" and params the split arguments.
     */
    class PlaceholderRequest(
            val placeholder: String,
            val key: String,
            val params: Array<String>
    )
}
