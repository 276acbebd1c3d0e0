/*
 * Builds and loads worlds on a 1.12 CraftBukkit server by constructing the server's internal world
 * objects directly instead of going through Bukkit's own world loading. At construction it reads
 * CraftServer's private console and worlds fields by reflection, and when isCatServer is true it
 * also looks up Forge's DimensionManager and DimensionType. createWorld converts an old save if
 * needed, picks a dimension id, wires the new WorldServer into the server, applies fixed dungeon
 * game rules and fires init and load events only when plugin flags allow. The dungeon overload
 * hides INFO log output while a world is built and restores it afterwards.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import java.io.File
import java.util.Locale
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger

import net.minecraft.server.v1_12_R1.EntityTracker
import net.minecraft.server.v1_12_R1.EnumDifficulty
import net.minecraft.server.v1_12_R1.EnumGamemode
import net.minecraft.server.v1_12_R1.IProgressUpdate
import net.minecraft.server.v1_12_R1.MinecraftServer
import net.minecraft.server.v1_12_R1.ServerNBTManager
import net.minecraft.server.v1_12_R1.World
import net.minecraft.server.v1_12_R1.WorldData
import net.minecraft.server.v1_12_R1.WorldLoaderServer
import net.minecraft.server.v1_12_R1.WorldManager
import net.minecraft.server.v1_12_R1.WorldServer
import net.minecraft.server.v1_12_R1.WorldSettings
import net.minecraft.server.v1_12_R1.WorldType

import org.bukkit.Bukkit
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_12_R1.CraftServer
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.generator.ChunkGenerator
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class WorldVersion12 : WorldCreatorAPI() {

    val version = MinecraftVersion.major

    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()
    private var server = Bukkit.getServer() as CraftServer
    private var worlds: Map<String, World>? = null
    private var logger = Bukkit.getLogger()
    /**
     * Captured once at construction; startInfo puts back exactly this filter, replacing any filter
     * set on the logger since then.
     */
    private var originalFilter = logger.filter
    /**
     * Drops only INFO records, so WARNING and SEVERE messages still reach the log while it is
     * installed.
     */
    private var closeFilter = Filter { it.level != Level.INFO }
    /**
     * Source of dimension ids on the Forge path; getNextDimensionId hands out 3000, then 3001, and
     * so on.
     */
    private var dimensionIdCounter = 3000
    private var dimensionManager: Class<*>? = null
    private var dimensionType: Class<*>? = null

    /**
     * If either Forge class cannot be found its field stays null, and createWorld then skips Forge
     * dimension registration entirely.
     */
    init {
        if (isCatServer()) {
            dimensionManager = try {
                Class.forName("net.minecraftforge.common.DimensionManager")
            } catch (e: Exception) {
                null
            }
            dimensionType = try {
                Class.forName("net.minecraft.world.DimensionType")
            } catch (e: Exception) {
                null
            }
        }

        // If any reflective access fails, the stack trace is printed and console and worlds stay
        // null.
        try {
            val fConsole = CraftServer::class.java.getDeclaredField("console")
            fConsole.isAccessible = true
            val fWorlds = CraftServer::class.java.getDeclaredField("worlds")
            fWorlds.isAccessible = true

            console = fConsole[server] as MinecraftServer
            @Suppress("UNCHECKED_CAST")
            worlds = fWorlds[server] as Map<String, World>

        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Synchronized so two callers never get the same id; the post-increment returns the current
     * value before advancing it.
     */
    @Synchronized
    fun getNextDimensionId(): Int {
        return dimensionIdCounter++
    }

    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * The finally block restores the log filter even if world creation throws, while
     * sendCreateInfo runs only after creation returns.
     */
    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): org.bukkit.World? {
        endInfo()
        val dungeonworld = try {
            createWorld(creator)
        } finally {
            startInfo()
        }
        val dungeonTeam = dungeon.team
        sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonworld
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean): org.bukkit.World? {
        val name = creator.name()
        var generator = creator.generator()
        val folder = File(worldContainer, name)
        val world = Bukkit.getWorld(name)
        val type = WorldType.getType(creator.type().name)
        val generateStructures = creator.generateStructures()
        // An already loaded world with this name is returned unchanged, with none of the setup
        // below applied.
        if (world != null) { // world already exists
            return world
        }
        // Without a generator on the creator, falls back to the generator the server has
        // configured for this world name.
        if (generator == null) {
            generator = server.getGenerator(name)
        }
        val converter = WorldLoaderServer(worldContainer, server.handle.server.dataConverterManager)
        // Old-format save data in the world folder is converted in place before the world is
        // loaded.
        if (converter.isConvertable(name)) {
            logger.info("Converting world '$name'")
            converter.convert(name, object : IProgressUpdate {
                private var b = System.currentTimeMillis()
                override fun a(s: String) {}
                override fun a(i: Int) {
                    if (System.currentTimeMillis() - b >= 1000) {
                        b = System.currentTimeMillis()
                    }
                }

                override fun c(s: String) {}
            })
        }
        // Starts from nextDimension(3010) and keeps advancing until no WorldServer in the
        // console's list uses that id.
        var dimension = 0
        dimension = nextDimension(3010)
        while (console?.worlds?.any { (it as WorldServer).dimension == dimension } == true) {
            dimension = nextDimension(dimension)
        }
        val hardcore = false
        // Existing level data on disk is reused; only when none exists are settings built from the
        // creator's seed, structures flag and type, the server's default game mode, and hardcore
        // off.
        val sdm = ServerNBTManager(worldContainer, name, true, server.handle.server.dataConverterManager)
        var worlddata = sdm.worldData
        var worldSettings: WorldSettings? = null
        if (worlddata == null) {
            worldSettings = WorldSettings(creator.seed(), EnumGamemode.getById(server.defaultGameMode.value), generateStructures, hardcore, type)
            worldSettings.generatorSettings = creator.generatorSettings()
            worlddata = WorldData(worldSettings, name)
        }

        worlddata.checkName(name)

        // On the Forge path the id chosen above is replaced by the counter value, and it is
        // registered as an OVERWORLD-type dimension and as a Bukkit dimension only when Forge does
        // not already have it.
        if (isCatServer() && dimensionManager != null && dimensionType != null) {
            dimension = getNextDimensionId()

            val repeat = dimensionManager!!.invokeMethod<Boolean>("isDimensionRegistered", dimension, isStatic = true) ?: false
            if (!repeat) {
                val dimensionTypeOverworld = dimensionType!!.invokeMethod<Any>("valueOf", "OVERWORLD", isStatic = true)

                dimensionManager!!.invokeMethod<Unit>("registerDimension", dimension, dimensionTypeOverworld, isStatic = true)
                dimensionManager!!.invokeMethod<Unit>("addBukkitDimension", dimension, isStatic = true)
            }
        }

        val internal = WorldServer(console, sdm, worlddata, dimension, console!!.methodProfiler, creator.environment(), generator).b() as WorldServer
        // The new world must appear in CraftServer's world map under its lowercase name, so
        // "Dungeon_A" is looked up as "dungeon_a"; otherwise null is returned before any further
        // setup.
        if (!worlds!!.containsKey(name.lowercase(Locale.ROOT))) {
            return null
        }
        // Settings are applied only when this call created fresh level data, not when the save
        // already had its own.
        if (worldSettings != null) {
            internal.a(worldSettings)
        }
        internal.scoreboard = server.scoreboardManager.mainScoreboard.handle
        internal.tracker = EntityTracker(internal)
        internal.addIWorldAccess(WorldManager(console, internal))
        // Difficulty is forced to EASY whatever the saved data held, and spawning of both monsters
        // and animals is enabled.
        internal.worldData.difficulty = EnumDifficulty.EASY
        internal.setSpawnFlags(true, true)
        // Outside CatServer the world is added to the console's list through the scheduler, so it
        // joins the ticking list on a later tick rather than during this call.
        if (!isCatServer()) {
            submit { console!!.worlds.add(internal) }
        }
        if (generator != null) {
            val populators = internal.world.populators
            val defaultPopulators = generator.getDefaultPopulators(internal.world)
            populators.addAll(defaultPopulators)
        }
        if (DungeonPlus.pluginManager.dungeonCreateInitEvent) {
            pluginManager.callEvent(WorldInitEvent(internal.world))
        }
        val world1 = internal.world

        // Fixed dungeon rules: inventories kept, no natural mob spawning, no mob griefing, no fire
        // spread, and no day or weather cycle.
        world1.setGameRuleValue("keepInventory", "true")
        world1.setGameRuleValue("doMobSpawning", "false")
        world1.setGameRuleValue("mobGriefing", "false")
        world1.setGameRuleValue("doDaylightCycle", "false")
        world1.setGameRuleValue("doWeatherCycle", "false")
        world1.setGameRuleValue("commandBlockOutput", "false")
        world1.setGameRuleValue("doFireTick", "false")

        // With auto-save off, periodic server saves do not write this world to disk.
        world1.isAutoSave = false

        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            pluginManager.callEvent(WorldLoadEvent(internal.world))
        }

        return internal.world
    }
}
