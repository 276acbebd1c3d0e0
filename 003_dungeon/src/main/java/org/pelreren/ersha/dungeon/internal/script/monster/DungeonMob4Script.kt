/*
 * Spawns MythicMobs mobs at a set point in the dungeon world as a DUNGEON-stage script. It
 * registers itself only when the installed MythicMobs version starts with '4'. init parses
 * parameters into fields, falling back to defaults. script rolls the chance, looks the mob up by
 * name and spawns amount copies, each shifted randomly on X and Z by up to scattered blocks. Each
 * spawn goes through a reflected Method cached in the companion, whose level parameter may be int
 * or double.
 */
package org.pelreren.ersha.dungeon.internal.script.monster

import io.lumine.xikage.mythicmobs.MythicMobs
import io.lumine.xikage.mythicmobs.adapters.AbstractLocation
import io.lumine.xikage.mythicmobs.adapters.bukkit.BukkitWorld
import io.lumine.xikage.mythicmobs.mobs.MythicMob
import java.lang.reflect.Method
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
class DungeonMob4Script : BasicActionScript(true) {

    override val type = arrayOf(ScriptType.DUNGEON)
    override val key: String = "mob"
    override val description: ActionScriptDescription = ActionScriptDescription("在指定区域召唤怪物")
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

    private var plugin: String? = "MythicMobs"
    private var name: String? = null
    private var location: Location? = null
    private var amount: Int? = 0
    private var scattered: Double = 0.0
    private var chance: Double = 100.0
    private var yaw: Float = 0f
    private var pitch: Float = 0f
    private var level: Number = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        plugin = parameter["plugin"]
        name = parameter["name"]
        // location stays null when the key is absent, but script dereferences it with !!, so the
        // key is required.
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld, 0.5, 0.0, 0.5)
        // A missing key and an unparsable value both give the default, e.g. amount="abc" gives 1
        // and scattered="x" gives 0.0.
        amount = if (parameter["amount"] == null) 1 else parameter["amount"]?.toIntOrNull() ?: 1
        scattered = if (parameter["scattered"] == null) 0.0 else parameter["scattered"]?.toDoubleOrNull() ?: 0.0
        chance = if (parameter["chance"] == null) 100.0 else parameter["chance"]?.toDoubleOrNull() ?: 100.0
        // level is parsed as an Int, so "2.5" falls back to 0.
        level = if (parameter["level"] == null) 0 else parameter["level"]?.toIntOrNull() ?: 0

        yaw = if (parameter["yaw"] == null) 0f else parameter["yaw"]?.toFloatOrNull() ?: 0f
        pitch = if (parameter["pitch"] == null) 0f else parameter["pitch"]?.toFloatOrNull() ?: 0f
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // chance is a percentage compared to a draw between 0 and 100. With chance=30, the run
        // returns early whenever the draw is above 30, and 100 or more never skips.
        if (chance < random(0.0, 100.0)) {
            return
        }
        // Any other plugin value, including a missing one (null), spawns nothing.
        if (plugin == "MythicMobs") {
            val mobs = MythicMobs.inst().mobManager.getMythicMob(name)
            val world = BukkitWorld(dungeon.dungeonWorld)
            // The spawn point is one block above the parsed location and carries the configured
            // yaw and pitch.
            val location3 = AbstractLocation(world, location!!.x, location!!.y + 1, location!!.z, yaw, pitch)
            repeat(amount!!) {
                // Each mob is offset from its own clone of location3.
                val entityLocation = random(location3.clone())
                // The resolved spawn method takes either an int or a double level
                try {
                    // If invoke rejects the Int argument with IllegalArgumentException, the same
                    // spawn is retried with a Double level.
                    spawnMethod.invoke(mobs, entityLocation, level.toInt())
                } catch (e: IllegalArgumentException) {
                    spawnMethod.invoke(mobs, entityLocation, level.toDouble())
                }
            }
        }
    }

    private fun random(origin: AbstractLocation): AbstractLocation {
        // Each offset is uniform over [-scattered, scattered). For example, with scattered=2.0 a
        // nextDouble of 0.75 gives 0.75*4-2=1.0; Y is left unchanged.
        val randomX = Random().nextDouble() * (2 * scattered) - scattered
        val randomZ = Random().nextDouble() * (2 * this.scattered) - scattered
        return origin.add(randomX, 0.0, randomZ)
    }

    /**
     * Registration depends on the MythicMobs version string: "4.12.0" registers and logs, "5.0.0"
     * does nothing. The message flag is not used.
     */
    override fun register(message: Boolean) {
        val version = Bukkit.getPluginManager().getPlugin("MythicMobs").description.version
        if (version.first() == '4') {
            DungeonPlus.componentManager.register(this)
            console().sendLang("component.register", this::class.java.simpleName)
        }
    }

    companion object {

        // Looks up spawn(AbstractLocation, int), falling back to spawn(AbstractLocation, double)
        val spawnMethod: Method by lazy {

            try {
                // The lazy lookup runs once, on the first spawn, and is shared by all instances.
                // getDeclaredMethod sees only methods declared on MythicMob itself, and
                // Int::class.java is the primitive int type.
                return@lazy MythicMob::class.java.getDeclaredMethod("spawn", AbstractLocation::class.java, Int::class.java)
            } catch (e: NoSuchMethodException) {
                return@lazy MythicMob::class.java.getDeclaredMethod("spawn", AbstractLocation::class.java, Double::class.java)
            }
        }
    }

}
