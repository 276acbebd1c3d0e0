/*
 * Spawns a configured MythicMobs mob around a fixed dungeon point when the script runs. init
 * copies the script parameters into the fields. script rolls the chance and then spawns amount
 * copies, each shifted by a random X/Z offset within scattered. register adds the script to the
 * component manager only when the installed MythicMobs version string starts with '5'.
 */
package org.pelreren.ersha.dungeon.internal.script.monster

import io.lumine.mythic.api.adapters.AbstractLocation
import io.lumine.mythic.api.mobs.MythicMob
import io.lumine.mythic.bukkit.MythicBukkit
import io.lumine.mythic.bukkit.adapters.BukkitWorld
import java.util.Optional
import java.util.Random
import org.bukkit.Bukkit
import org.bukkit.Location
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.util.random
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

@AutoRegister(dependPlugin = ["MythicMobs"])
class DungeonMob5Script : BasicActionScript(true) {
    override val type = arrayOf(ScriptType.DUNGEON)
    override val key = "mob"
    override val description =
        ActionScriptDescription("在指定区域召唤怪物")
            .type(*type)
            .sample("\$mob{plugin=MythicMobs;name=怪物节点名;location=x,y,z;amount=1;scattered=1.0;level=0} @dungeon")
            .append("plugin", "目前仅支持[MythicMobs]", true)
            .append("name", "怪物节点名", true)
            .append("location", "生成位置[X,Y,Z]", true)
            .append("amount", "生成数量", true)
            .append("scattered", "生成分散距离", true)
            .append("chance", "生成概率[默认为100]", false)
            .append("yaw", "怪物视角朝向", false)
            .append("pitch", "怪物俯仰角", false)
            .append("level", "怪物等级[默认为0]", false)

    // 可索引参数
    private var plugin: String? = "MythicMobs"
    private var name: String? = null
    private var location: Location? = null
    private var amount: Int? = 0
    private var scattered: Double = 0.0
    private var chance: Double = 100.0
    private var yaw: Float = 0f
    private var pitch: Float = 0f

    /**
     * Stored as a Number, but init sets it from an Int, and it is converted to a Double when
     * passed to spawn.
     */
    private var level: Number = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // A missing plugin key leaves this null, and script then spawns nothing because it only
        // acts on the exact value "MythicMobs".
        plugin = parameter["plugin"]
        name = parameter["name"]
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld, 0.5, 0.0, 0.5)
        // These defaults differ from the field initialisers: a missing or non-numeric amount
        // becomes 1 here, and chance falls back to 100.
        amount = parameter["amount"]?.toIntOrNull() ?: 1
        scattered = parameter["scattered"]?.toDoubleOrNull() ?: 0.0
        chance = parameter["chance"]?.toDoubleOrNull() ?: 100.0
        level = parameter["level"]?.toIntOrNull() ?: 0

        yaw = parameter["yaw"]?.toFloatOrNull() ?: 0f
        pitch = parameter["pitch"]?.toFloatOrNull() ?: 0f

        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // Percent roll: with chance 25, a roll of 30 skips the whole spawn, while a roll of 10
        // spawns all amount mobs together.
        if (chance >= random(0.0, 100.0)) {
            if (plugin == "MythicMobs") {
                val mobs: Optional<MythicMob> = MythicBukkit.inst().mobManager.getMythicMob(name)
                val bukkitWorld = BukkitWorld(dungeon.dungeonWorld)
                val locationTemp = location!!
                val abstractLocation =
                    AbstractLocation(bukkitWorld, locationTemp.x, locationTemp.y + 1, locationTemp.z, yaw, pitch)
                for (i in 1..amount!!) {
                    // Clones the base location for each mob, so every offset is measured from the
                    // same centre rather than from the previous mob.
                    val entityLocation = abstractLocation.clone().random()
                    mobs.get().spawn(entityLocation, level.toDouble())
                }
            }
        }
    }

    /**
     * Offsets X and Z within [-scattered, scattered): with scattered 1.5 and nextDouble 0.25, the
     * shift is 0.25*3-1.5 = -0.75. Y is unchanged, and scattered 0 leaves the point as it is.
     */
    private fun AbstractLocation.random(): AbstractLocation {
        val x = Random().nextDouble() * (scattered * 2) - scattered
        val z = Random().nextDouble() * (scattered * 2) - scattered
        return add(x, 0.0, z)
    }

    override fun register(message: Boolean) {
        val version = Bukkit.getPluginManager().getPlugin("MythicMobs")!!.description.version

        // Any other version leaves the script unregistered, with no message.
        if (version.first() == '5') {
            DungeonPlus.componentManager.register(this)
            console().sendLang("component.register", this::class.java.simpleName)
        }
    }
}
