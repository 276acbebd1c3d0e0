/*
 * Builds and loads dungeon worlds on a CraftBukkit server by constructing the server's internal
 * world objects directly, and adds or removes existing worlds from the server's world tables. The
 * constructor captures the CraftServer, its logger and, through reflection, the internal
 * MinecraftServer that most later calls use through `console`. The dungeon overload of
 * `createWorld` wraps the full creation path in a logger filter that hides INFO records. The full
 * path resolves generator, dimension and save data, then builds a `WorldServer`, initialises it
 * through `initWorld`, registers it and applies fixed dungeon game rules.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import com.mojang.serialization.Lifecycle
import java.io.File
import java.util.LinkedHashMap
import java.util.Objects
import java.util.Random
import java.util.logging.Filter
import java.util.logging.Level
import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.Holder
import net.minecraft.core.IRegistry
import net.minecraft.core.IRegistryCustom
import net.minecraft.resources.MinecraftKey
import net.minecraft.resources.ResourceKey
import net.minecraft.server.Main
import net.minecraft.server.MinecraftServer
import net.minecraft.server.dedicated.DedicatedServerProperties
import net.minecraft.server.level.WorldServer
import net.minecraft.util.ChatDeserializer
import net.minecraft.util.datafix.DataConverterRegistry
import net.minecraft.world.EnumDifficulty
import net.minecraft.world.entity.ai.village.VillageSiege
import net.minecraft.world.entity.npc.MobSpawnerCat
import net.minecraft.world.entity.npc.MobSpawnerTrader
import net.minecraft.world.level.EnumGamemode
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.WorldSettings
import net.minecraft.world.level.biome.BiomeManager
import net.minecraft.world.level.dimension.DimensionManager
import net.minecraft.world.level.dimension.WorldDimension
import net.minecraft.world.level.levelgen.ChunkGeneratorAbstract
import net.minecraft.world.level.levelgen.GeneratorSettings
import net.minecraft.world.level.levelgen.MobSpawnerPatrol
import net.minecraft.world.level.levelgen.MobSpawnerPhantom
import net.minecraft.world.level.storage.Convertable
import net.minecraft.world.level.storage.IWorldDataServer
import net.minecraft.world.level.storage.SaveData
import net.minecraft.world.level.storage.WorldDataServer
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.World
import org.bukkit.World.Environment
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_18_R2.CraftServer
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld
import org.bukkit.craftbukkit.v1_18_R2.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_18_R2.generator.CustomWorldChunkManager
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftInventoryDoubleChest
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod

class WorldVersion18 : WorldCreatorAPI() {

    /**
     * Read from CraftServer's private `console` field in `init`; if the lookup fails it stays
     * null, and the `console!!` calls in `createWorld` then throw.
     */
    var console: MinecraftServer? = null
    lateinit var pluginManager: PluginManager
    private lateinit var server: CraftServer
    /**
     * Filled from CraftServer's private `worlds` field in `init`; it stays null if that reflective
     * read fails.
     */
    private var worlds: Map<String, World>? = null
    private lateinit var logger: java.util.logging.Logger
    /**
     * The logger's filter as it was at construction, restored by `startInfo`; it may be null,
     * which means no filter.
     */
    private var originalFilter: Filter? = null
    private lateinit var closeFilter: Filter

    /**
     * Reflection failures are only printed, so construction always succeeds even when `console`
     * and `worlds` could not be read.
     */
    init {
        pluginManager = Bukkit.getPluginManager()
        server = Bukkit.getServer() as CraftServer
        logger = Bukkit.getLogger()
        originalFilter = logger.filter
        // drops INFO records while a world is being created
        closeFilter = Filter { record -> record.level != Level.INFO }

        try {
            val f1 = CraftServer::class.java.getDeclaredField("console")
            f1.isAccessible = true
            val f2 = CraftServer::class.java.getDeclaredField("worlds")
            f2.isAccessible = true
            console = f1[server] as MinecraftServer
            worlds = f2[server] as Map<String, World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Installs the INFO-dropping filter; `createWorld` calls this before building a world and
     * pairs it with `startInfo`.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    /**
     * Puts back the filter captured at construction, undoing `endInfo`.
     */
    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * Returns the inventory's storage contents in slot order; a double chest yields the left half
     * first, then the right half.
     */
    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items: MutableList<ItemStack> = java.util.ArrayList()
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(inventory.leftSide.storageContents.toList())
            items.addAll(inventory.rightSide.storageContents.toList())
        } else {
            items.addAll(inventory.storageContents)
        }
        return items
    }

    override fun removeCraftWorld(world: World) {
        // Reads CraftServer's `worlds` map reflectively and removes the entry under the lowercased
        // world name, the same key form that `createWorld` checks.
        val worlds = server.getProperty<LinkedHashMap<String, World>>("worlds", false)
        worlds?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        // Removes this world's entry from the console's `R` table, keyed by the handle's `aa()`;
        // this does nothing if `console` is null.
        console?.R?.remove(worldServer.aa())
    }

    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        // Stores the world handle in the console's `R` table under its `aa()` key, the same key
        // that `removeMinecraftServerWorld` removes.
        console?.R?.set(worldServer.aa(), worldServer)
    }

    /**
     * Runs world creation with INFO logging suppressed, then reports the creation for the
     * dungeon's team under `key`.
     */
    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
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

    /**
     * Returns an already loaded world of the same name unchanged; otherwise it builds a new one.
     * `preload` decides whether spawn chunks stay in memory. The dungeon game rules, disabled
     * autosave and the `preload` setting apply only to newly built worlds.
     */
    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val name = creator.name()
        var generator = creator.generator()
        var biomeProvider = creator.biomeProvider()
        val serverWorldContainer = File(worldContainer, name)

        val dedicatedServer = server.getServer()

        val world = server.getWorld(name)

        if (world != null) {
            return world
        }

        // When the creator gives no generator or biome provider, the server's configured ones for
        // this world name are used.
        if (generator == null) {
            generator = server.getGenerator(name)
        }

        if (biomeProvider == null) {
            biomeProvider = server.getBiomeProvider(name)
        }

        val actualDimension: ResourceKey<WorldDimension>
        // Only NORMAL, NETHER and THE_END map to a dimension key; any other environment throws
        // before anything is read from disk.
        when (val environment = creator.environment()) {
            Environment.NORMAL -> actualDimension = WorldDimension.b
            Environment.NETHER -> actualDimension = WorldDimension.c
            Environment.THE_END -> actualDimension = WorldDimension.d
            else -> throw IllegalArgumentException("Illegal dimension")
        }

        val hardcore = creator.hardcore()

        val session = Convertable.a(worldContainer.toPath()).createAccess(name, actualDimension)
        val worldSession = session
        val registryreadops = console!!.registryreadops
        val datapackconfiguration = console!!.datapackconfiguration
        // Tries to load existing save data from the world folder; null means a fresh world, which
        // gets data built from the creator below.
        var worlddata = worldSession.a(registryreadops, datapackconfiguration, console!!.aU().g()) as WorldDataServer?
        var worldSettings: WorldSettings? = null
        if (worlddata == null) {
            // The seed is passed as a string and empty generator settings become "{}" so that the
            // JSON parse gets a valid object; the world type name is lowercased.
            val properties = DedicatedServerProperties.a(
                Objects.toString(creator.seed()), ChatDeserializer.a(creator.generatorSettings().ifEmpty { "{}" }),
                creator.generateStructures(), creator.type().name.lowercase()
            )
            val generatorsettings = GeneratorSettings.a(console!!.aU() as IRegistryCustom, properties)
            // Fresh worlds take the server's default game mode, the creator's hardcore flag and a
            // new default `GameRules`.
            worldSettings = WorldSettings(
                name, EnumGamemode.a(server.defaultGameMode.value), hardcore, EnumDifficulty.b, false, GameRules(),
                console!!.datapackconfiguration
            )
            worlddata = WorldDataServer(worldSettings, generatorsettings, Lifecycle.stable())
        }
        worlddata.checkName(name)
        worlddata.a(console!!.serverModName, console!!.K().a())

        // Mirrors the server's startup options, so the world is upgraded only when the server was
        // started with forceUpgrade, and the cache is erased only with eraseCache.
        if (console!!.options.has("forceUpgrade")) {
            Main.a(
                worldSession,
                DataConverterRegistry.a(),
                console!!.options.has("eraseCache"),
                { true },
                worlddata.A()
            )
        }

        val j = BiomeManager.a(creator.seed())
        // These spawners are given to the world only when the environment is NORMAL; nether and
        // end worlds get an empty list.
        val list = ImmutableList.of(
            MobSpawnerPhantom(), MobSpawnerPatrol(), MobSpawnerCat(),
            VillageSiege(), MobSpawnerTrader(worlddata as IWorldDataServer)
        )
        var chunkgenerator: net.minecraft.world.level.chunk.ChunkGenerator
        var dimensionTypeHolder: Holder<DimensionManager>

        val registryMaterials = worlddata.A().d()
        val worlddimension =
            registryMaterials.a(
                actualDimension
            )
        // If the save data has no entry for the chosen dimension, a default dimension type and a
        // generator with a random seed are used instead.
        if (worlddimension == null) {
            dimensionTypeHolder =
                console!!.aU().d(IRegistry.N).g(DimensionManager.m)
            chunkgenerator = GeneratorSettings.a(console!!.aU() as IRegistryCustom, Random().nextLong())
        } else {
            dimensionTypeHolder = worlddimension.a()
            chunkgenerator = worlddimension.b()
        }
        val worldInfo = CraftWorldInfo(
            worlddata as IWorldDataServer, worldSession,
            creator.environment(), dimensionTypeHolder.a() as DimensionManager
        )
        // For example, with no biome provider but a plugin generator, the generator's default
        // biome provider is used.
        if (biomeProvider == null && generator != null) {
            biomeProvider = generator.getDefaultBiomeProvider(worldInfo)
        }
        if (biomeProvider != null) {
            val worldChunkManager = CustomWorldChunkManager(
                worldInfo,
                biomeProvider, console!!.aU().b(IRegistry.aP)
            )
            // Only a `ChunkGeneratorAbstract` is rebuilt around the custom biome source; other
            // generator types keep their own biomes.
            if (chunkgenerator is ChunkGeneratorAbstract) {
                chunkgenerator = ChunkGeneratorAbstract(
                    chunkgenerator.b, (chunkgenerator as ChunkGeneratorAbstract).k,
                    worldChunkManager, chunkgenerator.j,
                    (chunkgenerator as ChunkGeneratorAbstract).h
                )
            }
        }

        val actualWorld = name
        val levelName = dedicatedServer.a().p
        val worldKey: ResourceKey<net.minecraft.world.level.World>
        // With a level name of "world", a world named "world_nether" or "world_the_end" gets the
        // built-in nether or end key. Any other name becomes a key from its lowercased name, since
        // Minecraft resource keys must be lowercase; for example, "Dungeon_1" becomes "dungeon_1".
        if (actualWorld == levelName + "_nether") {
            worldKey = net.minecraft.world.level.World.f
        } else if (actualWorld == levelName + "_the_end") {
            worldKey = net.minecraft.world.level.World.g
        } else {
            worldKey = ResourceKey.a(IRegistry.O, MinecraftKey(name.lowercase()))
        }
        val worldserver = WorldServer(
            console, console!!.az,
            worldSession, worlddata as IWorldDataServer,
            worldKey, dimensionTypeHolder,
            dedicatedServer.K.create(11), chunkgenerator, worlddata.A().g(), j,
            if (creator.environment() == Environment.NORMAL) list else ImmutableList.of(), true,
            creator.environment(), generator, biomeProvider
        ) as WorldServer

        // the new world must have registered itself with the CraftServer
        if (server.getProperty<Map<String, World>>("worlds", false)
                ?.containsKey(name.lowercase()) == false
        ) {
            // If the reflective read itself returns null, the comparison is not false and creation
            // continues.
            return null
        }

        // Initialisation must run before the world is added to the `R` table and before levels are
        // prepared, because it attaches populators and the border and fires `WorldInitEvent`.
        initWorld(worldserver, worlddata as IWorldDataServer, worlddata as SaveData, worlddata.A())

        console!!.R[(worldserver).aa()] = worldserver
        worldserver.a(true, true)
        val internalWorld = worldserver.world
        internalWorld.setGameRule(GameRule.KEEP_INVENTORY, true)
        internalWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false)
        internalWorld.setGameRule(GameRule.MOB_GRIEFING, false)
        internalWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
        internalWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
        internalWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
        internalWorld.setGameRule(GameRule.DO_FIRE_TICK, false)
        // Dungeon worlds are never auto-saved, and spawn chunks stay loaded only when `preload` is
        // true.
        internalWorld.setAutoSave(false)
        internalWorld.setKeepSpawnInMemory(preload)
        console!!.prepareLevels(worldserver.k().a.C, worldserver)
        worldserver.O.a()

        // `WorldLoadEvent` is fired only when the plugin's `dungeonCreateLoadEvent` setting is on.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            pluginManager.callEvent(WorldLoadEvent(worldserver.world))
        }
        return internalWorld
    }

    /**
     * Handles the per-world setup the server normally does at startup, for worlds created after
     * startup.
     */
    private fun initWorld(
        worldServer: WorldServer,
        iWorldDataServer: IWorldDataServer,
        saveData: SaveData,
        generatorsettings: GeneratorSettings
    ) {
        val flag = generatorsettings.g()
        // Populators from a plugin generator are appended to the world's existing populator list.
        if (worldServer.generator != null) {
            val world = worldServer.world
            val populators = world.populators
            populators += worldServer.generator.getDefaultPopulators(world)
        }
        val worldBorder = worldServer.p_()
        worldBorder.a(iWorldDataServer.r())
        server.pluginManager.callEvent(WorldInitEvent(worldServer.world))
        // The setup block runs only when the data's `p()` returns false, and it marks the data
        // with `c(true)` afterwards.
        if (!iWorldDataServer.p()) {
            try {
                // non-public MinecraftServer methods, reached through reflection
                console!!.invokeMethod<Any>(
                    "a",
                    worldServer,
                    iWorldDataServer,
                    generatorsettings.c(),
                    flag,
                    isStatic = true
                )
                iWorldDataServer.c(true)
                // The second reflective call runs only when the settings' `g()` flag, read before
                // the first call, is true.
                if (flag) {
                    console!!.invokeMethod<Any>("a", console!!.aT())
                }
            } catch (exception: Throwable) {
                // Any failure during setup is wrapped in a crash report, and the method makes a
                // best attempt to attach the world's details to it. It then rethrows the report as
                // a `ReportedException`, so world creation stops.
                val crashreport = CrashReport.a(exception, "Exception initializing level")
                try {
                    worldServer.a(crashreport)
                } catch (ignored: Throwable) {
                }
                throw ReportedException(crashreport)
            }
            iWorldDataServer.c(true)
        }
    }

}
