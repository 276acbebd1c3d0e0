/*
 * Creates and removes extra Bukkit worlds on a CraftBukkit 1.17 server by driving the server
 * internals directly. Construction uses reflection to find one of two WorldServer constructors and
 * to read CraftServer's console and worlds fields and WorldCreator's hardcore method, and the
 * world methods later rely on those results. createWorld resolves the dimension, world data,
 * dimension manager, chunk generator and biome provider, builds the WorldServer, then initWorld
 * attaches populators, the border and the spawn setup before fixed game rules are applied. The
 * add/remove pairs keep CraftServer's name map and console.R in step, and endInfo/startInfo swap
 * the Bukkit logger filter around creation.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableSet
import com.mojang.serialization.Lifecycle
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.Objects
import java.util.Properties
import java.util.Random
import java.util.concurrent.Executor
import java.util.function.BooleanSupplier
import java.util.logging.Filter
import java.util.logging.Level
import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.IRegistry
import net.minecraft.nbt.DynamicOpsNBT
import net.minecraft.resources.MinecraftKey
import net.minecraft.resources.RegistryReadOps
import net.minecraft.resources.ResourceKey
import net.minecraft.server.Main
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.WorldServer
import net.minecraft.server.level.progress.WorldLoadListener
import net.minecraft.util.datafix.DataConverterRegistry
import net.minecraft.world.EnumDifficulty
import net.minecraft.world.entity.ai.village.VillageSiege
import net.minecraft.world.entity.npc.MobSpawnerCat
import net.minecraft.world.entity.npc.MobSpawnerTrader
import net.minecraft.world.level.EnumGamemode
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.WorldSettings
import net.minecraft.world.level.biome.BiomeManager
import net.minecraft.world.level.biome.WorldChunkManager
import net.minecraft.world.level.chunk.ChunkGenerator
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
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_17_R1.CraftServer
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld
import org.bukkit.craftbukkit.v1_17_R1.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_17_R1.generator.CustomWorldChunkManager
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftInventoryDoubleChest
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.generator.WorldInfo
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod

class WorldVersion17 : WorldCreatorAPI() {
    /**
     * Filled from CraftServer's private console field during construction, and stays null if that
     * lookup fails; createWorld then fails at its non-null assertion.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()
    private var server: CraftServer = Bukkit.getServer() as CraftServer
    private var worlds: Map<String, World>? = null
    private var logger = Bukkit.getLogger()
    /**
     * Captured once at construction, so startInfo always puts back the filter that was in place
     * when this object was built, not whatever was set later.
     */
    private val originalFilter: Filter? = logger.filter

    /**
     * The two lookups run independently and either may stay null; createWorld prefers the
     * BiomeProvider-taking constructor and uses this one only when that one is null.
     */
    private var createWorldServerOld: Constructor<WorldServer>? = null
    private var createWorldServerNew: Constructor<WorldServer>? = null

    /**
     * Stays uninitialized if the reflective block in init throws before reaching it, and any later
     * createWorld call then fails when it reads the property.
     */
    private lateinit var hardcore: Method

    init {

        // The constructor variant with a BiomeProvider parameter is only looked up when that class exists
        createWorldServerNew = try {
            // Class.forName throws when the class is absent, so the catch below is what yields
            // null on servers without BiomeProvider.
            val c = Class.forName("org.bukkit.generator.BiomeProvider")
            if (c != null) {
                WorldServer::class.java.getDeclaredConstructor(
                        MinecraftServer::class.java,
                        Executor::class.java,
                        Convertable.ConversionSession::class.java,
                        IWorldDataServer::class.java,
                        ResourceKey::class.java,
                        DimensionManager::class.java,
                        WorldLoadListener::class.java,
                        ChunkGenerator::class.java,
                        Boolean::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        MutableList::class.java,
                        Boolean::class.javaPrimitiveType,
                        World.Environment::class.java,
                        org.bukkit.generator.ChunkGenerator::class.java,
                        c
                )
            } else {
                null
            }
        } catch (ignored: Exception) {
            null
        }

        createWorldServerOld = try {
            WorldServer::class.java.getDeclaredConstructor(
                    MinecraftServer::class.java,
                    Executor::class.java,
                    Convertable.ConversionSession::class.java,
                    IWorldDataServer::class.java,
                    ResourceKey::class.java,
                    DimensionManager::class.java,
                    WorldLoadListener::class.java,
                    ChunkGenerator::class.java,
                    Boolean::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    MutableList::class.java,
                    Boolean::class.javaPrimitiveType,
                    World.Environment::class.java,
                    org.bukkit.generator.ChunkGenerator::class.java
            )
        } catch (ignored: Exception) {
            null
        }

        // Both constructors are non-public lookups, so access is opened here once instead of on
        // every world creation.
        createWorldServerNew?.isAccessible = true
        createWorldServerOld?.isAccessible = true

        try {
            val fConsole = CraftServer::class.java.getDeclaredField("console")
            fConsole.isAccessible = true
            val fWorlds = CraftServer::class.java.getDeclaredField("worlds")
            fWorlds.isAccessible = true
            // The fields are read in order, so an exception on an earlier line leaves the later
            // properties at their defaults after the stack trace is printed.
            console = fConsole[server] as MinecraftServer
            worlds = fWorlds[server] as Map<String, World>
            hardcore = WorldCreator::class.java.getDeclaredMethod("hardcore")
            hardcore.isAccessible = true
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    // Drops INFO records while a world is being created
    private val closeFilter = Filter { it.level != Level.INFO }
    /**
     * Swaps in closeFilter, which blocks every INFO-level record from the Bukkit logger until
     * startInfo restores the saved filter.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * A double chest contributes its left side's slots followed by its right side's; any other
     * inventory contributes its own storage contents in slot order.
     */
    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items = mutableListOf<ItemStack>()

        if (inventory is CraftInventoryDoubleChest) {
            items += inventory.leftSide.storageContents.toList()
            items += inventory.rightSide.storageContents.toList()
        } else {
            items += inventory.storageContents
        }

        return items
    }

    override fun removeCraftWorld(world: World) {
        // Reads CraftServer's worlds map reflectively and removes the lowercased name, matching
        // the lowercased keys that createWorld checks.
        val map: MutableMap<String, World?>? = server.getProperty<LinkedHashMap<String, World?>>("worlds", isStatic = false)
        map?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        // Drops the handle's dimension key from console.R; nothing happens if console was never
        // resolved.
        console?.R?.remove(worldServer.dimensionKey)
    }

    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        // Stores the handle under its own dimension key, the same key that
        // removeMinecraftServerWorld removes.
        console?.R?.put(
                worldServer.dimensionKey,
                worldServer
        )
    }


    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
        // The finally block restores the logger filter even when creation throws, so INFO logging
        // is never left disabled.
        endInfo()
        val dungeonWorld: World? = try {
            createWorld(creator)
        } finally {
            startInfo()
        }
        val dungeonTeam = dungeon.team
        // Runs after the filter is restored, so the creation message is sent even when createWorld
        // returned null.
        sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonWorld
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val name: String = creator.name()
        var generator = creator.generator()
        val folder = File(worldContainer, name)
        val world = server.getWorld(name)
        val dedicatedServer = server.server
        // An already loaded world with the same name is returned as is, and no generator, session
        // or data is set up.
        if (world != null) return world
        if (generator == null) {
            generator = server.getGenerator(name)
        }
        val environment: World.Environment? = creator.environment()
        val actualDimension: ResourceKey<WorldDimension>
        // Each Bukkit environment maps to one dimension key, and any other or null environment
        // throws before anything is written to disk.
        actualDimension = when (environment) {
            World.Environment.NORMAL -> WorldDimension.b
            World.Environment.NETHER -> WorldDimension.c
            World.Environment.THE_END -> WorldDimension.d
            else -> throw IllegalArgumentException("Illegal dimension")
        }
        // The resulting session is shared by both converters, the stored world data read and the
        // WorldServer constructor.
        val worldSession = Convertable.a(worldContainer.toPath()).c(name, actualDimension)

        MinecraftServer.convertWorld(worldSession)
        // Invokes WorldCreator's hardcore method through reflection and uses its result only when
        // fresh world settings are built.
        val hardcore1 = hardcore(creator) as Boolean
        val ioworlddata: WorldDataServer
        val console = console!!
        val dynamicOps = DynamicOpsNBT.a
        val manager = console.aB.i()
        val ops = RegistryReadOps.a(dynamicOps, manager, console.l)
        // A null result means no stored data could be read, so fresh world data is built from the
        // creator's settings.
        var worlddata: WorldDataServer? = worldSession.a(ops, dedicatedServer.datapackconfiguration) as WorldDataServer?
        if (worlddata == null) {
            val properties = Properties()
            // Objects.toString turns each value into text, and a null yields the text "null"; a
            // seed of 12345 becomes "12345".
            properties["generator-settings"] = Objects.toString(creator.generatorSettings())
            properties["level-seed"] = Objects.toString(creator.seed())
            properties["generate-structures"] = Objects.toString(creator.generateStructures())
            properties["level-type"] = Objects.toString(creator.type().name)
            val generatorsettings = GeneratorSettings.a(console.customRegistry, properties)
            // New worlds take the server's default game mode, a new GameRules set and the server's
            // datapack configuration.
            val worldsettings = WorldSettings(
                    name, EnumGamemode.getById(server.defaultGameMode.value),
                    hardcore1, EnumDifficulty.b, false, GameRules(),
                    dedicatedServer.datapackconfiguration)
            ioworlddata = WorldDataServer(worldsettings, generatorsettings, Lifecycle.stable())
        } else {
            ioworlddata = worlddata
        }
        ioworlddata.invokeMethod<Any>("checkName", name, isStatic = false)
        ioworlddata.a(dedicatedServer.serverModName, dedicatedServer.modded.isPresent)
        // Only with the forceUpgrade launch option is the world upgraded; the supplier always
        // answers true and eraseCache is passed through.
        if (dedicatedServer.options.has("forceUpgrade")) {
            val fixer = DataConverterRegistry.a()
            val has = dedicatedServer.options.has("eraseCache")
            val supplier = BooleanSupplier { true }
            // Every dimension key in the generator settings is re-keyed under IRegistry.P with the
            // same location, which gives the set that Main.convertWorld expects.
            val resourcekeys: ImmutableSet<ResourceKey<DimensionManager>> = ioworlddata.generatorSettings.d()
                .d().stream()
                .map { key: Map.Entry<ResourceKey<WorldDimension>, WorldDimension?> -> ResourceKey.a(IRegistry.P, key.key.a()) }
                .collect(ImmutableSet.toImmutableSet()) as ImmutableSet<ResourceKey<DimensionManager>>
            Main.convertWorld(worldSession, fixer, has, supplier, resourcekeys)
        }

        val j = BiomeManager.a(creator.seed())
        // These spawners reach the constructor only for the NORMAL environment; other environments
        // get an empty list.
        val list = ImmutableList.of(MobSpawnerPhantom(), MobSpawnerPatrol(), MobSpawnerCat(), VillageSiege(), MobSpawnerTrader(ioworlddata))
        val dimensionmanager: DimensionManager
        var chunkgenerator: ChunkGenerator
        val worlddimension: WorldDimension? = ioworlddata.generatorSettings.d().a(actualDimension) as WorldDimension?
        if (worlddimension == null) {
            dimensionmanager = (console.l.d(IRegistry.P).d(DimensionManager.k)) as DimensionManager
            chunkgenerator = GeneratorSettings.a(console.l.d(IRegistry.aO), console.l.d(IRegistry.aH), Random().nextLong())
        } else {
            dimensionmanager = worlddimension.b()
            chunkgenerator = worlddimension.c()
        }
        val properties = dedicatedServer.dedicatedServerProperties
        //使用反射 只为获取properties内的levelname属性
        val levelName = properties.getProperty<String>("levelName", isStatic = false)!!
        val worldKey: ResourceKey<net.minecraft.world.level.World>
        // With a levelName of "world", the name "world_nether" uses World.g, "world_the_end" uses
        // World.h, and "Dungeon_1" gets a new key built from "dungeon_1".
        worldKey = if (name == levelName + "_nether") {
            net.minecraft.world.level.World.g
        } else if (name == levelName + "_the_end") {
            net.minecraft.world.level.World.h
        } else {
            ResourceKey.a(IRegistry.Q, MinecraftKey(name.lowercase()))
        }
        val worldServer: WorldServer = if (createWorldServerNew != null) {
            // The biome provider comes from the creator first, then the server's per-name
            // provider, then the Bukkit generator's default for this world info.
            var biomeProvider = creator.biomeProvider()
            if (biomeProvider == null) {
                biomeProvider = server.getBiomeProvider(name)
            }
            val worldInfo: WorldInfo = CraftWorldInfo(ioworlddata, worldSession, creator.environment(), dimensionmanager)
            if (biomeProvider == null && generator != null) {
                biomeProvider = generator.getDefaultBiomeProvider(worldInfo)
            }
            if (biomeProvider != null) {
                val worldChunkManager: WorldChunkManager = CustomWorldChunkManager(
                        worldInfo,
                        biomeProvider,
                        console.l.b(IRegistry.aO)
                )
                // A noise-based generator is rebuilt around the custom chunk manager, reusing its
                // field e and its g value, so the custom biomes reach terrain generation.
                if (chunkgenerator is ChunkGeneratorAbstract) {
                    chunkgenerator = ChunkGeneratorAbstract(
                            worldChunkManager,
                            chunkgenerator.getProperty<Long>("e", isStatic = false)!!,
                            chunkgenerator.g
                    )
                }
            }
            createWorldServerNew!!.newInstance(
                    this.console,
                    console.az,
                    worldSession,
                    ioworlddata,
                    worldKey,
                    dimensionmanager,
                    console.L.create(11),
                    chunkgenerator,
                    ioworlddata.generatorSettings.isDebugWorld(),
                    j,
                    if (creator.environment() == World.Environment.NORMAL) list else ImmutableList.of(),
                    true,
                    creator.environment(),
                    generator,
                    biomeProvider
            )
        } else {
            // When neither constructor was found, the non-null assertion here throws.
            createWorldServerOld!!.newInstance(
                    this.console,
                    console.az,
                    worldSession,
                    ioworlddata,
                    worldKey,
                    dimensionmanager,
                    console.L.create(11),
                    chunkgenerator,
                    ioworlddata.generatorSettings.isDebugWorld(),
                    j,
                    if (creator.environment() == World.Environment.NORMAL) list else ImmutableList.of(),
                    true,
                    creator.environment(),
                    generator
            )
        }

        // Unless CraftServer's worlds map holds the lowercased name once the constructor returns,
        // null is returned and initialization, game rules and spawn loading are skipped.
        val worlds = server.getProperty<Map<String, World>>("worlds", isStatic = false)
        if (worlds != null) {
            if (!worlds.containsKey(name.lowercase())) {
                return null
            }
        }
        // The same WorldDataServer serves as both the IWorldDataServer and the SaveData argument.
        initWorld(worldServer, ioworlddata, ioworlddata, ioworlddata.generatorSettings)
        // Placed in console.R before spawn loading and ticking, so both run against a world that
        // the console can look up by its key.
        console.R[worldServer.dimensionKey] = worldServer
        worldServer.setSpawnFlags(true, true)
        val internal = worldServer.world
        // Fixed rules for dungeon worlds: inventories are kept, and mob spawning, griefing,
        // daylight, weather, command block output and fire spread are switched off.
        internal.setGameRule<Boolean>(GameRule.KEEP_INVENTORY, true)
        internal.setGameRule<Boolean>(GameRule.DO_MOB_SPAWNING, false)
        internal.setGameRule<Boolean>(GameRule.MOB_GRIEFING, false)
        internal.setGameRule<Boolean>(GameRule.DO_DAYLIGHT_CYCLE, false)
        internal.setGameRule<Boolean>(GameRule.DO_WEATHER_CYCLE, false)
        internal.setGameRule<Boolean>(GameRule.COMMAND_BLOCK_OUTPUT, false)
        internal.setGameRule<Boolean>(GameRule.DO_FIRE_TICK, false)
        // Autosave is off; keeping spawn in memory follows the preload argument.
        internal.setAutoSave(false)
        internal.setKeepSpawnInMemory(preload)
        console.loadSpawn(worldServer.chunkProvider.a.z, worldServer)
        worldServer.G.tick()
        // WorldLoadEvent is fired only when the plugin's dungeonCreateLoadEvent setting is on.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            pluginManager.callEvent(WorldLoadEvent(worldServer.world))
        }
        return internal
    }

    private fun initWorld(worldserver: WorldServer, iworlddataserver: IWorldDataServer, savedata: SaveData, generatorsettings: GeneratorSettings) {
        val flag1 = generatorsettings.isDebugWorld
        // Populators are taken from the Bukkit generator only when one was passed to the
        // WorldServer.
        if (worldserver.generator != null) {
            worldserver.world.populators.addAll(worldserver.generator.getDefaultPopulators(worldserver.world))
        }
        val worldborder = worldserver.worldBorder
        // The world border is set from the stored world data before any spawn setup runs.
        worldborder.a(iworlddataserver.r())

        // WorldInitEvent is fired only when the dungeonCreateInitEvent setting is on, and before
        // spawn setup.
        if (DungeonPlus.pluginManager.dungeonCreateInitEvent) {
            server.pluginManager.callEvent(WorldInitEvent(worldserver.world))
        }
        // Spawn setup runs only while p() reports false; c(true) is called afterwards, so later
        // loads of this data skip the block.
        if (!iworlddataserver.p()) {
            try {
                // Calls the console's method a reflectively with the world, its data,
                // generatorsettings.c() and the debug flag; debug worlds also get a second call
                // that passes console's saveData.
                console!!.invokeMethod<Any>("a", worldserver, iworlddataserver, generatorsettings.c(), flag1, isStatic = true)
                iworlddataserver.c(true)
                if (flag1) {
                    console!!.invokeMethod<Any>("a", console!!.saveData)
                }
            } catch (throwable: Throwable) {
                // Any failure is wrapped in a crash report, the world's a(crashreport) is tried
                // with its own failure ignored, and ReportedException is thrown to the caller.
                val crashreport = CrashReport.a(throwable, "Exception initializing level")
                try {
                    worldserver.a(crashreport)
                } catch (throwable1: Throwable) {
                }
                throw ReportedException(crashreport)
            }
            iworlddataserver.c(true)
        }
    }
}
