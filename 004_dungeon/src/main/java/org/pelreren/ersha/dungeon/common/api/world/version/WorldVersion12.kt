/*
 * Builds temporary dungeon worlds on a 1.12 server by constructing the NMS WorldServer by hand,
 * then registering it in CraftServer's world map and MinecraftServer's world list. At construction
 * it reads CraftServer's private console and worlds fields by reflection, and on CatServer it also
 * looks up Forge's dimension classes. The dungeon createWorld wraps the generic one between
 * endInfo and startInfo, so INFO logging is muted only while a world is built. The add and remove
 * methods mirror each other: the CraftServer map is keyed by lowercased name, and the server list
 * holds the world handle.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import java.io.File
import java.util.LinkedHashMap
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger

import net.minecraft.server.v1_12_R1.Convertable
import net.minecraft.server.v1_12_R1.EntityTracker
import net.minecraft.server.v1_12_R1.EnumGamemode
import net.minecraft.server.v1_12_R1.IDataManager
import net.minecraft.server.v1_12_R1.MinecraftServer
import net.minecraft.server.v1_12_R1.PersistentVillage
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
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryDoubleChest
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.setProperty
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class WorldVersion12 : WorldCreatorAPI() {
    val version = MinecraftVersion.major

    /**
     * Filled by reflection in init; stays null if that fails, in which case
     * addMinecraftServerWorld does nothing and createWorld throws at console!!.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()

    private var server: CraftServer = Bukkit.getServer() as CraftServer

    /**
     * The same map object as CraftServer's private worlds field, so createWorld can see what
     * Bukkit registered under the world's lowercased name.
     */
    private var worlds: Map<String, World>? = null

    private var logger: Logger = Bukkit.getLogger()
    /**
     * Captured once at construction; startInfo puts exactly this filter back.
     */
    private var originalFilter = logger.filter
    /**
     * Drops only records at exactly INFO; WARNING, SEVERE and finer levels still pass the filter.
     */
    private var closeFilter: Filter = Filter { it.level != Level.INFO }

    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * A double chest is read as left side then right side, e.g. two 27-slot halves give a 54-entry
     * list in that order.
     */
    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items = mutableListOf<ItemStack>()
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(inventory.leftSide.storageContents.toList())
            items.addAll(inventory.rightSide.storageContents.toList())
        } else {
            items.addAll(inventory.storageContents)
        }
        return items
    }

    override fun removeCraftWorld(world: org.bukkit.World) {
        // Removes by lowercased name from the reflectively read map; if the map can't be read, the
        // safe call skips the removal.
        server.getProperty<LinkedHashMap<String, org.bukkit.World>>("worlds", false)?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: org.bukkit.World) {
        (world as CraftWorld).handle.let {
            // Matches by handle; an index of -1 means the world isn't in the tick list, so nothing
            // is removed.
            server.server.worlds.indexOf(it).let { index -> if (index != -1) server.server.worlds.removeAt(index) }
        }
    }

    override fun addCraftWorld(world: org.bukkit.World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: org.bukkit.World) {
        // Does nothing when console could not be read.
        console?.worlds?.add((world as CraftWorld).handle)
    }

    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): org.bukkit.World? {
        // The finally block restores the original filter even if creation throws; sendCreateInfo
        // runs only after a successful return.
        endInfo()
        val dungeonWorld = try {
            createWorld(creator)
        } finally {
            startInfo()
        }
        val dungeonTeam = dungeon.team
        sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonWorld
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): org.bukkit.World? {
        val name = creator.name()
        var generator = creator.generator()

        File(worldContainer, name)

        val world = Bukkit.getWorld(name)
        var type = WorldType.getType(creator.type().getName())
        val generateStructures = creator.generateStructures()

        // An already loaded world is returned as is, without the gamerules, difficulty or save
        // settings applied below.
        if (world != null) {
            return world
        }

        // Falls back to the generator the server has configured for this world name.
        if (generator == null) {
            generator = server.getGenerator(name)
        }

        val converter: Convertable =
            WorldLoaderServer(WorldCreatorAPI.worldContainer, server.handle.server.dataConverterManager)
        // A world folder in an older format is converted before its data is loaded.
        if (converter.isConvertable(name)) {
            logger.info("Converting world '$name'")
            converter.convert(name, WorldVersion12CreateWorldClosure())
        }

        // Starts at nextDimension(3010) and steps until no world in the server list uses that id;
        // when console is null the condition is false, so the first value is kept.
        var dimension = WorldCreatorAPI.nextDimension(3010)
        while (console?.worlds?.any { it.dimension == dimension } == true) {
            dimension = WorldCreatorAPI.nextDimension(dimension)
        }

        val hardcore = false
        val sdm: IDataManager = ServerNBTManager(
            WorldCreatorAPI.worldContainer,
            name,
            true,
            server.handle.server.dataConverterManager
        )

        // Saved level data on disk is reused; settings are built only for a fresh world, so
        // worldSettings stays null for existing saves.
        var worlddata: WorldData? = sdm.worldData
        var worldSettings: WorldSettings? = null
        if (worlddata == null) {
            worldSettings =
                WorldSettings(
                    creator.seed(),
                    EnumGamemode.getById(server.defaultGameMode.value),
                    generateStructures,
                    hardcore,
                    type,
                )
            worldSettings.setGeneratorSettings(creator.generatorSettings())
            worlddata = WorldData(worldSettings, name)
        }

        worlddata.checkName(name)

        // These rules are written on every creation, including when level data was loaded from
        // disk.
        val rules = worlddata.w()
        rules.set("keepInventory", "true")
        rules.set("doMobSpawning", "false")
        rules.set("mobGriefing", "false")
        rules.set("doDaylightCycle", "false")
        rules.set("doWeatherCycle", "false")
        rules.set("commandBlockOutput", "false")
        rules.set("doFireTick", "false")

        val worldDimManager = dimensionManager
        val worldDimType = dimensionType
        // On CatServer the id found above is replaced by the local counter, e.g. the first such
        // world gets 3000 and the next 3001. The OVERWORLD type is registered only when Forge
        // reports the id as free.
        if (WorldCreatorAPI.isCatServer && worldDimManager != null && worldDimType != null) {
            dimension = getNextDimensionId()
            val repeat =
                worldDimManager.invokeMethod<Boolean>("isDimensionRegistered", dimension, isStatic = true)
                    ?: false
            if (!repeat) {
                val ovValue = worldDimType.invokeMethod<Any>("valueOf", "OVERWORLD", isStatic = true)
                worldDimManager.invokeMethod<Any>(
                    "registerDimension",
                    dimension, ovValue,
                    isStatic = true
                )
                worldDimManager.invokeMethod<Any>(
                    "addBukkitDimension",
                    dimension,
                    isStatic = true
                )
            }
        }

        // The b() result is cast back to WorldServer; console!! throws here if reflection failed
        // in init.
        val serverWorld =
            WorldServer(
                console,
                sdm,
                worlddata,
                dimension,
                console!!.methodProfiler,
                creator.environment(),
                generator
            ).b() as WorldServer

        // Restore missing village data
        serverWorld.ak() ?: let {
            // When ak() returns null, a new PersistentVillage for this name is set into the
            // villages field by reflection.
            console().sendMessage("§cDungeon $name village is null §a(fixed)")
            serverWorld.setProperty("villages", PersistentVillage(name), isStatic = false)
        }

        // Returns null when CraftServer's map holds no entry for the lowercased name; the world
        // built above is then not set up further.
        worlds!!.let { if (!it.containsKey(name.lowercase())) return null else it }

        // Runs only for a freshly created world, since worldSettings is set only in that branch.
        worldSettings?.run { serverWorld.a(worldSettings) }

        serverWorld.scoreboard = server.scoreboardManager.mainScoreboard.handle
        serverWorld.tracker = EntityTracker((serverWorld))
        serverWorld.addIWorldAccess(WorldManager(console, serverWorld))
        // Difficulty is always forced to EASY, and both spawn flags are turned on.
        serverWorld.worldData.setDifficulty(net.minecraft.server.v1_12_R1.EnumDifficulty.EASY)
        serverWorld.setSpawnFlags(true, true)

        // The world is added to the server's tick list inline, so it can be unloaded right away;
        // CatServer is skipped here.
        if (!WorldCreatorAPI.isCatServer) {
            console!!.worlds.add(serverWorld)
        }

        if (generator != null) {
            // The generator's default populators are attached so they run when chunks populate.
            serverWorld.world.populators.addAll(generator.getDefaultPopulators(serverWorld.world))
        }

        // Init and load events fire only when the plugin's matching flags are enabled.
        if (DungeonPlus.pluginManager.dungeonCreateInitEvent) pluginManager.callEvent(WorldInitEvent(serverWorld.world))
        // Autosave and saving are both switched off, so this world is never written back to disk.
        serverWorld.world.isAutoSave = false
        serverWorld.savingDisabled = true
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) pluginManager.callEvent(WorldLoadEvent(serverWorld.world))

        return serverWorld.world
    }

    private var dimensionManager: Class<*>? = null
    private var dimensionType: Class<*>? = null
    /**
     * Shared counter for CatServer dimension ids, starting at 3000.
     */
    private var dimensionId = 3000

    /**
     * Synchronized so concurrent creations each get a distinct id.
     */
    @Synchronized
    fun getNextDimensionId(): Int = dimensionId++

    init {
        // The Forge classes are looked up only on CatServer; a failed lookup leaves them null,
        // which skips dimension registration.
        if (WorldCreatorAPI.isCatServer) {
            dimensionManager = try {
                Class.forName("net.minecraftforge.common.DimensionManager")
            } catch (exception: Exception) {
                null
            }
            dimensionType = try {
                Class.forName("net.minecraft.world.DimensionType")
            } catch (exception: Exception) {
                null
            }
        }

        // These reflection failures are printed and leave console and worlds null.
        try {
            val fConsole = CraftServer::class.java.getDeclaredField("console")
            fConsole.isAccessible = true

            val fWorlds = CraftServer::class.java.getDeclaredField("worlds")
            fWorlds.isAccessible = true


            console = fConsole[server] as MinecraftServer
            worlds = fWorlds[server] as Map<String, World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }
}
