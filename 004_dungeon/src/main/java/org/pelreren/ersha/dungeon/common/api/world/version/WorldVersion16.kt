/*
 * Creates, registers and unregisters worlds on a 1.16 R3 CraftBukkit server by driving server
 * internals directly, with private CraftServer fields and methods reached through reflection set
 * up in init. createWorld builds the whole chain by hand: dimension key, save session, level data,
 * dimension and chunk generator, a WorldServer, then initWorld, registration in the console's
 * world map, fixed game rules and spawn loading. The add and remove methods edit two world maps
 * separately: CraftServer's, keyed by lowercased name, and the MinecraftServer's, keyed by
 * dimension key. Each map is changed only by its own method. The dungeon overload swaps the filter
 * on the shared Bukkit logger around creation and puts the earlier filter back afterwards.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableSet
import com.mojang.serialization.DynamicOps
import com.mojang.serialization.Lifecycle
import java.io.File
import java.lang.reflect.Method
import java.util.Random
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger
import net.minecraft.server.v1_16_R3.BiomeManager
import net.minecraft.server.v1_16_R3.Convertable
import net.minecraft.server.v1_16_R3.CrashReport
import net.minecraft.server.v1_16_R3.DataConverterRegistry
import net.minecraft.server.v1_16_R3.DimensionManager
import net.minecraft.server.v1_16_R3.DynamicOpsNBT
import net.minecraft.server.v1_16_R3.EnumDifficulty
import net.minecraft.server.v1_16_R3.EnumGamemode
import net.minecraft.server.v1_16_R3.GameRules
import net.minecraft.server.v1_16_R3.GeneratorSettings
import net.minecraft.server.v1_16_R3.IRegistry
import net.minecraft.server.v1_16_R3.IWorldDataServer
import net.minecraft.server.v1_16_R3.Main
import net.minecraft.server.v1_16_R3.MinecraftKey
import net.minecraft.server.v1_16_R3.MinecraftServer
import net.minecraft.server.v1_16_R3.MobSpawnerCat
import net.minecraft.server.v1_16_R3.MobSpawnerPatrol
import net.minecraft.server.v1_16_R3.MobSpawnerPhantom
import net.minecraft.server.v1_16_R3.MobSpawnerTrader
import net.minecraft.server.v1_16_R3.RegistryReadOps
import net.minecraft.server.v1_16_R3.ReportedException
import net.minecraft.server.v1_16_R3.ResourceKey
import net.minecraft.server.v1_16_R3.SaveData
import net.minecraft.server.v1_16_R3.VillageSiege
import net.minecraft.server.v1_16_R3.WorldDataServer
import net.minecraft.server.v1_16_R3.WorldDimension
import net.minecraft.server.v1_16_R3.WorldServer
import net.minecraft.server.v1_16_R3.WorldSettings
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_16_R3.CraftServer
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventoryDoubleChest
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

class WorldVersion16 : WorldCreatorAPI() {

    /**
     * Read from CraftServer's private console field in init; stays null if that lookup throws, and
     * every later use goes through a safe call or a non-null assertion.
     */
    var console: MinecraftServer? = null

    var pluginManager: PluginManager = Bukkit.getPluginManager()

    /**
     * The cast holds only on a CraftBukkit server; any other Server implementation throws
     * ClassCastException when this class is constructed.
     */
    private val server: CraftServer = Bukkit.getServer() as CraftServer

    /**
     * The live map object held by CraftServer, not a snapshot, so createWorld's final containsKey
     * check sees worlds registered after init.
     */
    private var worlds: Map<String, World>? = null

    /**
     * Bukkit's shared logger, so swapping its filter affects every record logged through it, not
     * only this class's.
     */
    private var logger: Logger = Bukkit.getLogger()
    /**
     * Whatever filter was installed at construction, possibly null; startInfo puts it back.
     */
    private var originalFilter: Filter?
    private var closeFilter: Filter

    private lateinit var initWorldA: Method
    private lateinit var initWorldAA: Method
    private lateinit var hardcore: Method

    /**
     * Reflection is done once per instance; the fields and methods made accessible here are reused
     * by every later call.
     */
    init {
        this.originalFilter = logger.filter
        // Drops INFO records while a dungeon world is being created
        this.closeFilter = Filter { l -> l.level != Level.INFO }

        try {
            val fConsole = CraftServer::class.java.getDeclaredField("console")
            val fWorlds = CraftServer::class.java.getDeclaredField("worlds")
            fConsole.isAccessible = true
            fWorlds.isAccessible = true
            this.console = fConsole[this.server] as MinecraftServer
            this.worlds = fWorlds[this.server] as Map<String, World>
            this.initWorldA =
                MinecraftServer::class.java.getDeclaredMethod(
                    "a",
                    WorldServer::class.java,
                    IWorldDataServer::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType
                )
            this.initWorldAA = MinecraftServer::class.java.getDeclaredMethod("a", SaveData::class.java)
            this.hardcore = WorldCreator::class.java.getDeclaredMethod("hardcore")
            initWorldA.isAccessible = true
            initWorldAA.isAccessible = true
            hardcore.isAccessible = true
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Installs closeFilter, so INFO records are dropped until startInfo runs.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    /**
     * Restores the filter captured at construction, which may be null, meaning no filtering.
     */
    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * For a double chest the two halves are read separately and joined, left half's slots first,
     * then the right's, each in slot order.
     */
    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items = arrayListOf<ItemStack>()
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(inventory.leftSide.storageContents.toList())
            items.addAll(inventory.rightSide.storageContents.toList())
        } else {
            items.addAll(inventory.storageContents)
        }
        return items
    }

    override fun removeCraftWorld(world: World) {
        // Fetches CraftServer's worlds map by reflection and removes the entry under the
        // lowercased name, the same key the final check in createWorld uses; a null map leaves
        // nothing changed.
        val worlds = server.getProperty<Any>("worlds", false) as LinkedHashMap<String, World>?
        worlds?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: World) {
        val nmsWorld = (world as CraftWorld).handle
        // Only the MinecraftServer's map keyed by dimension key is touched; the CraftServer map is
        // handled by removeCraftWorld. A null console makes this a no-op.
        console?.worldServer?.remove(nmsWorld.dimensionKey)
    }

    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: World) {
        val nmsWorld = (world as CraftWorld).handle
        // Puts the NMS handle back under its own dimension key; a key already present is replaced.
        console?.worldServer?.put(nmsWorld.dimensionKey, nmsWorld)
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val name = creator.name()
        var generator = creator.generator()

        File(worldContainer, name)

        // A world already loaded under this name is returned as is, so none of the creator's
        // settings are applied to it.
        if (server.getWorld(name) != null) {
            return server.getWorld(name)
        }

        // The creator's generator wins; the server's configured generator for this name is only a
        // fallback.
        if (generator == null) {
            generator = server.getGenerator(name)
        }
        val environment = creator.environment()
        // Only the three standard environments map to a dimension; anything else throws
        // IllegalArgumentException before any files are touched.
        val actualDimension: ResourceKey<WorldDimension> = when (environment) {
            World.Environment.THE_END -> WorldDimension.THE_END
            World.Environment.NETHER -> WorldDimension.THE_NETHER
            World.Environment.NORMAL -> WorldDimension.OVERWORLD
            else -> throw java.lang.IllegalArgumentException("Illegal dimension")
        }
        // worldSession is the handle every later step uses: conversion, level data loading and the
        // WorldServer itself.
        val worldSession = Convertable.a(worldContainer.toPath()).c(name, actualDimension)

        MinecraftServer.convertWorld(worldSession)

        // Built from the console's datapack resources and custom registry, so stored level data is
        // read against the server's registries.
        val registryreadops =
            RegistryReadOps.a(
                DynamicOpsNBT.a as DynamicOps<Any?>,
                console!!.dataPackResources.h(),
                console!!.customRegistry
            )
        // A null result sends the branch below to build fresh level data from the creator.
        var worlddata: WorldDataServer? =
            worldSession.a(registryreadops, console!!.datapackconfiguration) as WorldDataServer?
        val hardcore = this.hardcore.invoke(creator) as Boolean

        if (worlddata == null) {
            // The creator's settings are packed under server.properties key names, for example
            // "level-seed" set to the seed's decimal string.
            val properties = java.util.Properties()
            properties["generator-settings"] = creator.generatorSettings().toString()
            properties["level-seed"] = creator.seed().toString()
            properties["generate-structures"] = creator.generateStructures().toString()
            properties["level-type"] = creator.type().getName().toString()
            val dedicatedserverproperties: GeneratorSettings = GeneratorSettings.a(console!!.customRegistry, properties)

            // New data uses the server's default game mode, the creator's hardcore flag and EASY
            // difficulty, with default game rules.
            val worldSettings = WorldSettings(
                name,
                EnumGamemode.getById(server.defaultGameMode.value),
                hardcore,
                EnumDifficulty.EASY,
                false,
                GameRules(),
                console!!.datapackconfiguration
            )

            worlddata = WorldDataServer(worldSettings, dedicatedserverproperties, Lifecycle.stable())
        }

        worlddata.checkName(name)
        worlddata.a(console!!.serverModName, console!!.modded.isPresent)

        // Runs only when the server was started with the forceUpgrade option; eraseCache is passed
        // through from the same options.
        if (console!!.options.has("forceUpgrade")) {
            Main.convertWorld(
                worldSession,
                DataConverterRegistry.a(),
                console!!.options.has("eraseCache"),
                { true },
                worlddata.generatorSettings.d().d().stream().map { entry ->
                    ResourceKey.a(
                        IRegistry.K,
                        entry.key.a()
                    )
                }.collect(ImmutableSet.toImmutableSet())
            )
        }

        // j is derived from the creator's seed and passed straight into the WorldServer
        // constructor.
        val j = BiomeManager.a(creator.seed())
        // These spawners reach the WorldServer only for NORMAL worlds; nether and end worlds get
        // an empty list.
        val list: List<Any?> = ImmutableList.of<Any>(
            MobSpawnerPhantom(),
            MobSpawnerPatrol(),
            MobSpawnerCat(),
            VillageSiege(),
            MobSpawnerTrader(worlddata as IWorldDataServer?)
        )
        val registrymaterials = worlddata.generatorSettings.d()
        // worlddimension is null when the level data has no entry for actualDimension, which
        // selects the fallback branch.
        var worlddimension = registrymaterials.a(actualDimension)

        val dimensionmanager: DimensionManager
        val chunkgenerator: Any?

        if (worlddimension == null) {
            dimensionmanager = console!!.customRegistry.a()
                .d(DimensionManager.OVERWORLD) as DimensionManager
            // Fallback uses the overworld dimension type and a generator seeded with
            // Random().nextLong(), not the creator's seed, so terrain can differ on every such
            // creation.
            chunkgenerator = GeneratorSettings.a(
                console!!.customRegistry.b<Any?>(IRegistry.ay),
                console!!.customRegistry.b<Any?>(IRegistry.ar),
                Random().nextLong()
            )
        } else {
            dimensionmanager = worlddimension.b()
            chunkgenerator = worlddimension.c()
        }

        val levelName: String = server.server.dedicatedServerProperties.levelName
        // Example with levelName "world": "world_nether" gets the vanilla nether key,
        // "world_the_end" the end key, and "Dungeon_1" a custom key built from "dungeon_1".
        // Resource keys accept only lowercase paths, hence the lowercase().
        var worldKey: ResourceKey<net.minecraft.server.v1_16_R3.World?>?
        worldKey = if (name == "$levelName${"_nether"}") {
            net.minecraft.server.v1_16_R3.World.THE_NETHER
        } else if (name == "$levelName${"_the_end"}") {
            net.minecraft.server.v1_16_R3.World.THE_END
        } else {
            ResourceKey.a(
                IRegistry.L, MinecraftKey(
                    name.lowercase()
                )
            )
        }
        // The environment test decides whether the spawner list is passed; the creator's
        // generator, or the server's fallback, goes in last.
        val internal = WorldServer(
            console, console!!.executorService, worldSession,
            worlddata as IWorldDataServer, worldKey!!, dimensionmanager,
            server.server.worldLoadListenerFactory.create(11),
            chunkgenerator as net.minecraft.server.v1_16_R3.ChunkGenerator,
            worlddata.generatorSettings.isDebugWorld, j,
            if ((creator.environment() == World.Environment.NORMAL)) list else ImmutableList.of(), true,
            creator.environment(), generator
        )

        // initWorld runs before the world is put into the console's map below, so WorldInitEvent
        // fires before that registration.
        this.initWorld(internal, worlddata as IWorldDataServer, worlddata as SaveData, worlddata.generatorSettings)
        console!!.worldServer.put(internal.dimensionKey, internal)
        // Monsters and animals are allowed here, but DO_MOB_SPAWNING is switched off just below.
        internal.setSpawnFlags(true, true)

        val world: World = internal.world

        // Each created world gets this fixed rule set, overriding any stored values.
        world.setGameRule(GameRule.KEEP_INVENTORY, true)
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false)
        world.setGameRule(GameRule.MOB_GRIEFING, false)
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
        world.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
        world.setGameRule(GameRule.DO_FIRE_TICK, false)
        // Autosave is disabled for the world.
        world.setAutoSave(false)
        // preload decides whether spawn chunks stay loaded, and is set before loadSpawn below.
        world.setKeepSpawnInMemory(preload)

        console!!.loadSpawn(
            internal.chunkProvider.playerChunkMap.worldLoadListener,
            internal
        )

        // WorldLoadEvent is sent only when the plugin's dungeonCreateLoadEvent setting is on.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent)
            pluginManager.callEvent(WorldLoadEvent(internal.world))

        // Returns null when CraftServer's map read in init has no entry under the lowercased name,
        // even though the world was built.
        return if (!worlds!!.containsKey(name.lowercase())) null else internal.world
    }

    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
        // INFO logging is muted only around world creation and comes back even when createWorld
        // throws.
        endInfo()
        val dungeonWorld = try {
            createWorld(creator)
        } finally {
            startInfo()
        }
        // sendCreateInfo runs only after the logger filter is restored.
        val team = dungeon.team
        sendCreateInfo(dungeon, team, key)
        return dungeonWorld
    }

    /**
     * Gets the world ready after construction: it adds the generator's default populators, sets
     * the border from the level data and may fire WorldInitEvent. Console-side setup runs only
     * when iWorldDataServer.p() returns false.
     */
    private fun initWorld(
        worldServer: WorldServer,
        iWorldDataServer: IWorldDataServer,
        saveData: SaveData,
        generatorsettings: GeneratorSettings
    ) {
        val flag = generatorsettings.isDebugWorld

        if (worldServer.generator != null) {
            // Populators are added only when the world has a custom generator.
            worldServer.world.populators.addAll(worldServer.generator!!.getDefaultPopulators(worldServer.world as World))
        }

        worldServer.worldBorder.a(iWorldDataServer.r())

        if (DungeonPlus.pluginManager.dungeonCreateInitEvent)
            // WorldInitEvent is sent only when the plugin's dungeonCreateInitEvent setting is on.
            server.pluginManager.callEvent(WorldInitEvent(worldServer.world))

        if (!iWorldDataServer.p()) {
            try {
                // The console's method is called by name through the reflex helper. findToParent
                // lets the lookup reach methods declared on a superclass of the console's runtime
                // class.
                console!!.invokeMethod<Any>(
                    "a",
                    worldServer,
                    iWorldDataServer,
                    generatorsettings.c(),
                    flag,
                    true,
                    findToParent = true
                )
                iWorldDataServer.c(true)

                // The extra call with the console's saveData runs only for a debug world, per
                // flag.
                if (flag) {
                    console!!.invokeMethod<Any>("a", console!!.saveData)
                }
            } catch (throwable: Throwable) {
                // Any failure is wrapped in a CrashReport and rethrown as ReportedException. An
                // error from worldServer.a(crashreport) is swallowed so the original report still
                // propagates.
                val crashreport = CrashReport.a(throwable, "Exception initializing level")

                try {
                    worldServer.a(crashreport)
                } catch (throwable1: Throwable) {
                    ;
                }

                throw ReportedException(crashreport)
            }
            iWorldDataServer.c(true)
        }
    }

}
