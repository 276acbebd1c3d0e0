/*
 * Builds and registers extra worlds on a 1.15 server by working directly with the CraftServer and
 * MinecraftServer internals instead of the normal Bukkit path. The init block reads the console
 * server and CraftServer's worlds map by reflection. createWorld then loads or creates level data,
 * registers a new dimension under an unused id, constructs and initialises the WorldServer, and
 * puts it into the console's world map before applying dungeon game rules and loading spawn. The
 * add and remove methods update CraftServer's name-keyed map and the console's dimension-keyed map
 * for a given world, and endInfo and startInfo swap the shared Bukkit logger filter around world
 * creation.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.destroystokyo.paper.PaperConfig
import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.Field
import java.util.concurrent.Executor
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import net.minecraft.server.v1_15_R1.DimensionManager
import net.minecraft.server.v1_15_R1.EnumDifficulty
import net.minecraft.server.v1_15_R1.EnumGamemode
import net.minecraft.server.v1_15_R1.MinecraftServer
import net.minecraft.server.v1_15_R1.World
import net.minecraft.server.v1_15_R1.WorldData
import net.minecraft.server.v1_15_R1.WorldNBTStorage
import net.minecraft.server.v1_15_R1.WorldProvider
import net.minecraft.server.v1_15_R1.WorldServer
import net.minecraft.server.v1_15_R1.WorldSettings
import net.minecraft.server.v1_15_R1.WorldType
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_15_R1.CraftServer
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftInventoryDoubleChest
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

/**
 * Adapter behind WorldCreatorAPI for the v1_15_R1 server internals.
 */
class WorldVersion15 : WorldCreatorAPI() {

    val version = MinecraftVersion.major

    /**
     * Stays null if the reflective lookup in init fails; the safe-call methods below then do
     * nothing.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()

    private var server: CraftServer = Bukkit.getServer() as CraftServer
    /**
     * CraftServer's own world map, read in init and looked up here by lowercased world name.
     */
    private var worlds: Map<String, World>? = null
    private var logger: Logger = Bukkit.getLogger()
    private var originalFilter = logger.getFilter()
    /**
     * Drops every INFO record and passes all other levels, so installing it hides routine loading
     * output while warnings and errors still appear.
     */
    private var closeFilter = Filter { record: LogRecord -> record.level != Level.INFO }


    /**
     * Reads the private console and worlds fields of CraftServer; a failure is printed and leaves
     * any property not yet assigned null.
     */
    init {
        try {
            var fConsole: Field = CraftServer::class.java.getDeclaredField("console")
            fConsole.setAccessible(true)

            var fWorlds = CraftServer::class.java.getDeclaredField("worlds")
            fWorlds.setAccessible(true)
            this.console = fConsole.get(this.server) as MinecraftServer
            this.worlds = fWorlds.get(this.server) as Map<String, World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Installs the INFO-dropping filter; startInfo puts back the filter captured at construction,
     * so the two are used as a pair.
     */
    override fun endInfo() {
        this.logger.setFilter(this.closeFilter)
    }

    override fun startInfo() {
        this.logger.setFilter(this.originalFilter)
    }

    /**
     * A double chest yields the left half's storage followed by the right half's as one flat list;
     * any other inventory contributes its storage contents directly.
     */
    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items: MutableList<ItemStack> = ArrayList()
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(
                inventory.leftSide.storageContents.toList()
            )
            items.addAll(
                inventory.rightSide.storageContents.toList()
            )
        } else {
            items.addAll(inventory.storageContents)
        }
        return items
    }

    override fun removeCraftWorld(world: org.bukkit.World) {
        // Fetches the map reflectively without name remapping; its keys are lowercased names, so
        // the world name is lowercased to match, and a missing map makes this a no-op.
        val worlds = this.server.getProperty<LinkedHashMap<String, org.bukkit.World>>("worlds", remap = false)
        if (worlds != null) {
            worlds.remove(world.name.lowercase())
        }
    }

    /**
     * Keyed by the handle's DimensionManager, the same key addMinecraftServerWorld uses, so the
     * two calls undo each other.
     */
    override fun removeMinecraftServerWorld(world: org.bukkit.World) {
        var worldServer: WorldServer = (world as CraftWorld).handle
        this.console?.worldServer?.remove(worldServer.worldProvider.dimensionManager)
    }

    override fun addCraftWorld(world: org.bukkit.World) {
        this.server.addWorld(world)

    }

    override fun addMinecraftServerWorld(world: org.bukkit.World) {
        var worldServer: WorldServer = (world as CraftWorld).handle
        this.console?.worldServer?.put(worldServer.worldProvider.dimensionManager, worldServer)
    }

    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): org.bukkit.World? {
        // The finally block restores the original filter even when creation throws, so INFO
        // logging is never left muted; creation info is sent only after the call returns.
        this.endInfo()
        val dungeonWorld = try {
            this.createWorld(creator)
        } finally {
            this.startInfo()
        }
        val dungeonTeam = dungeon.team
        WorldCreatorAPI.sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonWorld
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): org.bukkit.World? {
        var name = creator.name()
        var generator = creator.generator()
        val file = File(WorldCreatorAPI.worldContainer, name)
        // An already loaded world with this name is returned as is, before the generator, storage
        // or dimensions are touched.
        val world = this.server.getWorld(name)
        val type = WorldType.getType(creator.type().getName())
        val generateStructures = creator.generateStructures()
        if (world != null) {
            return world
        }

        // Falls back to a generator configured on the server for this world name.
        if (generator == null) {
            generator = this.server.getGenerator(name)
        }

        console!!.convertWorld(name)

        // pick a dimension id that no loaded world uses yet
        var dimension = WorldCreatorAPI.nextDimension(3010)
        while (this.console?.getWorlds()?.any { it.worldProvider.dimensionManager.dimensionID == dimension } == true) dimension = WorldCreatorAPI.nextDimension(dimension)

        val hardcore = false
        // Storage rooted in the shared world container; whether it holds saved level data decides
        // between a fresh and a resumed world.
        val sdm = WorldNBTStorage(
            WorldCreatorAPI.worldContainer, name, server.server, server.handle.server.dataConverterManager
        )
        var worlddata = sdm.worldData
        var worldSettings: WorldSettings
        // Without saved data, settings take the seed override for this name or else the creator's
        // seed, the server default game mode, the creator's structure flag and type, and hardcore
        // off. Generator settings are applied only when they parse to a JSON object.
        if (worlddata == null) {
            var seed = PaperConfig.seedOverride.getOrDefault(name, creator.seed())
            worldSettings = WorldSettings(seed, EnumGamemode.getById(this.server.defaultGameMode.value), generateStructures, hardcore, type)
            val jsonElement = JsonParser().parse(creator.generatorSettings())
            if (jsonElement.isJsonObject) {
                worldSettings.setGeneratorSettings(jsonElement.asJsonObject)
            }
            worlddata = WorldData(worldSettings, name)
        } else {
            // Saved data is reused but renamed, so a copied folder takes on the requested name.
            worlddata.name = name
            worldSettings = WorldSettings(worlddata)
        }

        val actualDimension = DimensionManager.a(creator.environment().getId())
        // Registers a new dimension under the lowercased name with the free id chosen above. It
        // copies suffix, folder, sky light and layer zoomer from the environment's dimension and
        // delegates provider creation to that dimension's factory.
        val internalDimension: DimensionManager =
            DimensionManager.register(name.lowercase(), DimensionManager(dimension, actualDimension!!.suffix, actualDimension.folder, {
                    w: World?, manager: DimensionManager? -> actualDimension.providerFactory.apply(w, manager) as WorldProvider
            }, actualDimension.hasSkyLight(), actualDimension.genLayerZoomer, actualDimension))
        val executorService: Executor = console!!.executorService
        val internal: WorldServer = WorldServer(
            console, executorService, sdm, worlddata, internalDimension, console!!.methodProfiler,
            server.server.worldLoadListenerFactory.create(11), creator.environment(), generator
        )
        // Returns null before initWorld when CraftServer's map has no entry for the lowercased
        // name after the WorldServer is constructed.
        if (!this.worlds!!.containsKey(name.lowercase())) {
            return null
        }

        // Every created world is fixed to EASY difficulty and enters the console's dimension map
        // only after initialisation.
        this.console!!.initWorld(internal, worlddata, worldSettings)
        internal.worldData.setDifficulty(EnumDifficulty.EASY)
        internal.setSpawnFlags(true, true)
        this.console!!.worldServer.put(internal.worldProvider.dimensionManager, internal)

        // Init and load events fire only when the plugin's matching flags are set.
        if (DungeonPlus.pluginManager.dungeonCreateInitEvent) {
            this.server.pluginManager.callEvent(WorldInitEvent(internal.world))
        }

        val createdWorld = internal.world
        // Dungeon defaults: inventories are kept, and natural mob spawning, griefing, daylight and
        // weather cycles, command block output and fire spread are all off.
        createdWorld.setGameRule(GameRule.KEEP_INVENTORY, true)
        createdWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false)
        createdWorld.setGameRule(GameRule.MOB_GRIEFING, false)
        createdWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
        createdWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
        createdWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT,false)
        createdWorld.setGameRule(GameRule.DO_FIRE_TICK,false)
        // Autosave is off, so periodic saves do not write this instance to disk.
        createdWorld.setAutoSave(false)
        // preload decides whether spawn chunks stay loaded in memory.
        createdWorld.keepSpawnInMemory = preload

        // Spawn chunks are loaded through the world's own load listener before the optional load
        // event is fired.
        this.server.server.loadSpawn(internal.chunkProvider.playerChunkMap.worldLoadListener, internal)
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            this.pluginManager.callEvent(WorldLoadEvent(internal.world))
        }

        return internal.world
    }
}
