/*
 * Creates, registers and unregisters Minecraft 1.14 worlds for dungeons by reaching into
 * CraftBukkit and server internals. At construction it reads CraftServer's private console and
 * worlds fields by reflection. The main createWorld uses that console to build a WorldServer under
 * a newly registered dimension id, initialize it, apply fixed dungeon game rules and load its
 * spawn. The dungeon-facing createWorld wraps that call between endInfo and startInfo, which swap
 * the Bukkit logger filter so INFO records are dropped while it runs. The add and remove methods
 * detach or reattach a world in both CraftServer's map and the console's per-dimension map.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.destroystokyo.paper.PaperConfig
import com.google.gson.JsonParser
import java.io.File
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger
import net.minecraft.server.v1_14_R1.DimensionManager
import net.minecraft.server.v1_14_R1.EnumDifficulty
import net.minecraft.server.v1_14_R1.EnumGamemode
import net.minecraft.server.v1_14_R1.MinecraftServer
import net.minecraft.server.v1_14_R1.World
import net.minecraft.server.v1_14_R1.WorldData
import net.minecraft.server.v1_14_R1.WorldNBTStorage
import net.minecraft.server.v1_14_R1.WorldProvider
import net.minecraft.server.v1_14_R1.WorldServer
import net.minecraft.server.v1_14_R1.WorldSettings
import net.minecraft.server.v1_14_R1.WorldType
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_14_R1.CraftServer
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld
import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftInventoryDoubleChest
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

class WorldVersion14 : WorldCreatorAPI() {

    val version = MinecraftVersion.major
    /**
     * Taken from CraftServer's private console field in init; stays null if that reflection throws
     * one of the caught exceptions.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()
    private var server: CraftServer = Bukkit.getServer() as CraftServer
    /**
     * CraftServer's own world map, keyed by lowercase world name; createWorld checks it after
     * building a WorldServer to decide whether to finish setup.
     */
    private var worlds: Map<String, World>? = null
    private var logger: Logger = Bukkit.getLogger()
    /**
     * Captured once when this instance is built; startInfo puts back exactly this filter,
     * replacing any filter set since.
     */
    private var originalFilter = logger.filter

    // Suppresses INFO records while a world is being created
    private var closeFilter: Filter = Filter { it.level != Level.INFO }

    /**
     * Both fields are private in CraftServer, so they are made accessible before reading; a
     * failure is printed and leaves console and worlds null rather than aborting construction.
     */
    init {
        try {
            val fConsole = CraftServer::class.java.getDeclaredField("console").apply { isAccessible = true }
            val fWorlds = CraftServer::class.java.getDeclaredField("worlds").apply { isAccessible = true }
            console = fConsole.get(server) as MinecraftServer
            @Suppress("UNCHECKED_CAST")
            worlds = fWorlds.get(server) as Map<String, World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Installs closeFilter, so INFO records are dropped until startInfo restores the original
     * filter.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * A double chest is read half by half, the left side's storage slots first and then the right
     * side's; any other inventory contributes its storageContents directly.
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
        // CraftServer keys its world map by lowercase name, so a world named DungeonA is removed
        // under dungeona; if the map cannot be read, nothing is removed.
        server.getProperty<LinkedHashMap<String, org.bukkit.World>>("worlds", remap = false)
            ?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: org.bukkit.World) {
        // The smart cast exposes handle, and a non-CraftWorld argument throws ClassCastException;
        // the console map is keyed by the world's DimensionManager, the same key that
        // addMinecraftServerWorld and createWorld use.
        world as CraftWorld
        world.handle
            .let {
                console
                    ?.worldServer
                    ?.remove(it.worldProvider.dimensionManager)
            }
    }

    override fun addCraftWorld(world: org.bukkit.World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: org.bukkit.World) {
        world as CraftWorld
        world.handle
            .let {
                console
                    ?.worldServer
                    ?.put(it.worldProvider.dimensionManager, it)
            }
    }

    /**
     * The finally block restores the logger filter even when creation throws, so a failed build
     * cannot leave INFO logging suppressed; sendCreateInfo runs after any normal return, even one
     * with a null world.
     */
    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): org.bukkit.World? {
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
        val name = creator.name()   // Name
        var generator = creator.generator() // Generator
        val file = File(worldContainer, name)
        val world = server.getWorld(name)
        val type = WorldType.getType(creator.type().name) // Generator type
        val generateStructures = creator.generateStructures()
        // An already loaded world with that name is returned as is, before any files or dimensions
        // are touched.
        if (world != null) return world
        if (generator == null) generator = server.getGenerator(name)
        this.console!!.convertWorld(name)
        // Find a dimension id not used by any loaded world
        var dimension = nextDimension(3010)
        // Each rejected candidate is fed back into nextDimension, so when the first candidate is
        // held by a loaded world, the next one is tried, until no world's dimensionID matches.
        while (this.console?.worlds?.any { it.worldProvider.dimensionManager.dimensionID == dimension } == true) {
            dimension = nextDimension(dimension)
        }
        // Create WorldData
        var worlddata: WorldData?
        var worldSettings: WorldSettings?
        val hardcore = false
        val sdm = WorldNBTStorage(worldContainer, name, server.server, server.handle.server.dataConverterManager)
        worlddata = sdm.worldData
        // Null data means no saved level data was read for this folder, so settings are built
        // fresh: a PaperConfig seedOverride entry for this name wins over the creator's seed, and
        // generator settings apply only when they parse as a JSON object.
        if (worlddata == null) {
            val seed =
                PaperConfig.seedOverride.getOrDefault(name, creator.seed()) as Long
            // Create WorldSettings
            worldSettings = WorldSettings(
                seed,
                EnumGamemode.getById(server.defaultGameMode.value),
                generateStructures, hardcore, type
            )
            val parsedValue = JsonParser().parse(creator.generatorSettings())
            if (parsedValue.isJsonObject) worldSettings.setGeneratorSettings(parsedValue.asJsonObject)
            worlddata = WorldData(worldSettings, name)
        } else {
            // Loaded data is renamed, so it carries the requested name whatever name was saved
            // with it.
            worlddata.name = name
            worldSettings = WorldSettings(worlddata)
        }

        // Build DimensionManager
        val actualDimension = DimensionManager.a(creator.environment().id)
        // The new DimensionManager copies the suffix, folder, provider factory and skylight flag
        // from actualDimension, takes the free id found above, and is registered under the
        // lowercase world name.
        val internalDimension = DimensionManager.register(
            name.lowercase(),
            DimensionManager(
                dimension, actualDimension!!.suffix,
                actualDimension.folder,
                { w, m -> actualDimension.providerFactory.apply(w, m) as WorldProvider },
                actualDimension.hasSkyLight(),
                actualDimension
            )
        )

        // Create WorldServer
        val internal = WorldServer(
            this.console, this.console!!.executorService, sdm, worlddata,
            internalDimension, this.console!!.methodProfiler,
            server.server.worldLoadListenerFactory.create(11), creator.environment(), generator
        )
        val result: org.bukkit.World?
        if (!worlds!!.containsKey(name.lowercase())) {
            result = null
        } else {
            this.console!!.initWorld(internal, worlddata, worldSettings)
            internal.worldData.difficulty = EnumDifficulty.EASY
            internal.setSpawnFlags(true, true)
            this.console!!.worldServer[internal.worldProvider.dimensionManager] = internal
            // The init and load events fire only when the plugin's dungeonCreateInitEvent and
            // dungeonCreateLoadEvent switches are on.
            if (DungeonPlus.pluginManager.dungeonCreateInitEvent) server.pluginManager.callEvent(WorldInitEvent(internal.world))
            val bukkitWorld = internal.world
            // Dungeon rules: inventories kept, no natural mob spawning or griefing, frozen time
            // and weather, silent command blocks and no fire spread.
            bukkitWorld.setGameRule(GameRule.KEEP_INVENTORY, true)
            bukkitWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false)
            bukkitWorld.setGameRule(GameRule.MOB_GRIEFING, false)
            bukkitWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
            bukkitWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
            bukkitWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
            bukkitWorld.setGameRule(GameRule.DO_FIRE_TICK, false)
            // Autosave is off, and spawn chunks stay in memory only when preload is true, before
            // loadSpawn loads the spawn area through the world's load listener.
            bukkitWorld.setAutoSave(false)
            bukkitWorld.setKeepSpawnInMemory(preload)
            server.server.loadSpawn(internal.chunkProvider.playerChunkMap.worldLoadListener, internal)
            if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) pluginManager.callEvent(WorldLoadEvent(internal.world))
            result = internal.world
        }
        return result
    }

}
