/*
 * Creates, registers and removes Bukkit worlds on a CraftBukkit v1_19_R3 server by driving the
 * server internals directly, and reads the contents of chests. Construction reads CraftServer's
 * private console and worlds fields by reflection and looks up whichever CraftWorldInfo
 * constructor exists; the world-building code depends on both. The dungeon overload of createWorld
 * silences INFO logging around the build, then announces the result. The main createWorld loads or
 * creates level data, builds a WorldServer, checks that the world is registered, runs initWorld,
 * adds the level to the dedicated server, forces fixed game rules and may fire WorldLoadEvent.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import com.mojang.datafixers.util.Pair
import com.mojang.serialization.DynamicOps
import java.io.File
import java.lang.reflect.Constructor
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.function.BooleanSupplier
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger
import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.HolderLookup
import net.minecraft.core.IRegistryCustom
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.DynamicOpsNBT
import net.minecraft.nbt.NBTBase
import net.minecraft.resources.MinecraftKey
import net.minecraft.resources.RegistryOps
import net.minecraft.resources.ResourceKey
import net.minecraft.server.Main
import net.minecraft.server.MinecraftServer
import net.minecraft.server.dedicated.DedicatedServer
import net.minecraft.server.dedicated.DedicatedServerProperties.WorldDimensionData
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
import net.minecraft.world.level.border.WorldBorder
import net.minecraft.world.level.chunk.ChunkGenerator
import net.minecraft.world.level.dimension.DimensionManager
import net.minecraft.world.level.dimension.WorldDimension
import net.minecraft.world.level.levelgen.MobSpawnerPatrol
import net.minecraft.world.level.levelgen.MobSpawnerPhantom
import net.minecraft.world.level.levelgen.WorldDimensions
import net.minecraft.world.level.levelgen.WorldOptions
import net.minecraft.world.level.storage.Convertable
import net.minecraft.world.level.storage.Convertable.ConversionSession
import net.minecraft.world.level.storage.IWorldDataServer
import net.minecraft.world.level.storage.SaveData
import net.minecraft.world.level.storage.WorldDataServer
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_19_R3.CraftServer
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld
import org.bukkit.craftbukkit.v1_19_R3.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftInventoryDoubleChest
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

class WorldVersion19R3 : WorldCreatorAPI() {

    /**
     * Set only by the reflective read in init. If that read fails it stays null: the add and
     * remove level methods then do nothing, and createWorld throws at its non-null assertion.
     */
    private var console: MinecraftServer? = null

    private var pluginManager: PluginManager = Bukkit.getPluginManager()

    private var server: CraftServer = Bukkit.getServer() as CraftServer

    private var worlds: Map<String, World>? = null

    private var logger: Logger = Bukkit.getLogger()

    /**
     * Captured once at construction. startInfo puts back this filter, so a filter that other code
     * sets on the logger later is replaced.
     */
    private var originalFilter = logger.filter

    /**
     * Drops only records at exactly INFO. Warnings, errors and records at any other level still
     * pass.
     */
    private var closeFilter = Filter { record ->
        record.level != Level.INFO
    }

    /**
     * Only the three caught reflection exceptions are handled. A ClassCastException from an
     * unexpected field type would escape the constructor.
     */
    init {
        try {
            val f_console = CraftServer::class.java.getDeclaredField("console")
            f_console.isAccessible = true
            val f_worlds = CraftServer::class.java.getDeclaredField("worlds")
            f_worlds.isAccessible = true
            console = f_console[server] as MinecraftServer
            worlds = f_worlds[server] as Map<String, World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Silences INFO output until startInfo is called. The two methods are meant to be used as a
     * pair around noisy work.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * A double chest is read half by half, left side first. Two 27-slot halves give a 54-entry
     * list whose first 27 entries come from the left side. Any other inventory gives its storage
     * contents in slot order.
     */
    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items = ArrayList<ItemStack>()
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(inventory.leftSide.storageContents.toList())
            items.addAll(inventory.rightSide.storageContents.toList())
        } else {
            items.addAll(inventory.storageContents)
        }
        return items
    }

    override fun removeCraftWorld(world: World) {
        // The map is keyed by lowercased name, so "Dungeon_1" is removed under "dungeon_1".
        // Nothing happens if the property cannot be read.
        server.getProperty<LinkedHashMap<String, World>>("worlds", false)?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        // Acts on the server's level handle rather than the Bukkit wrapper. It is a no-op when
        // console was never resolved.
        console?.removeLevel(worldServer)
    }

    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        console?.addLevel(worldServer)
    }

    /**
     * startInfo runs in finally, so logging is restored even if creation throws. sendCreateInfo
     * runs only when creation returns, including when it returns null.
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

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val worldName = creator.name()
        var chunkGenerator = creator.generator()
        var biomeProvider = creator.biomeProvider()
        val folder = File(worldContainer, worldName)
        val dedicatedServer: DedicatedServer = server.server
        val world = server.getWorld(worldName)
        // An already loaded world with this name is returned unchanged, and the creator's settings
        // are ignored.
        if (world != null) return world
        if (chunkGenerator == null) chunkGenerator = server.getGenerator(worldName)
        if (biomeProvider == null) biomeProvider = server.getBiomeProvider(worldName)
        // Only the three standard environments map to a dimension key. CUSTOM or any other value
        // throws before any files are touched.
        val actualDimension = when (creator.environment()) {
            World.Environment.NORMAL -> WorldDimension.b
            World.Environment.NETHER -> WorldDimension.c
            World.Environment.THE_END -> WorldDimension.d
            else -> throw java.lang.IllegalArgumentException("Illegal dimension")
        }
        val access = Convertable.a(worldContainer.toPath()).createAccess(worldName, actualDimension)
        val flag = creator.hardcore()
        val console = console!!
        val worldLoaderA = console.worldLoader
        var iRegistry = worldLoaderA.d().d(Registries.aG)
        // A null pair means no stored level data was found, so the else branch builds fresh data
        // from the creator.
        val pair: Pair<SaveData, WorldDimensions.b>?
        pair = access.a(RegistryOps.a(DynamicOpsNBT.a, worldLoaderA.c() as HolderLookup.b) as DynamicOps<NBTBase>, worldLoaderA.b(), iRegistry, worldLoaderA.c().d())
        val worlddata: WorldDataServer
        if (pair != null) {
            worlddata = pair.first as WorldDataServer
            iRegistry = (pair.second as WorldDimensions.b).dimensions
        } else {
            val worldOptions = WorldOptions(creator.seed(), creator.generateStructures(), false)
            var settings = creator.generatorSettings()
            // An empty settings string becomes "{}" so that the parser always receives a JSON
            // object.
            settings = if (settings.isEmpty()) "{}" else settings
            val settingsNbt = ChatDeserializer.a(settings)
            val properties = WorldDimensionData(settingsNbt, creator.type().name.lowercase(Locale.ROOT))
            // New worlds take the server's default game mode, the creator's hardcore flag, a fixed
            // difficulty constant and default game rules.
            val worldSettings = WorldSettings(
                worldName,
                EnumGamemode.a(Bukkit.getDefaultGameMode().value),
                flag,
                EnumDifficulty.b,
                false,
                GameRules(),
                worldLoaderA.dataConfiguration()
            )
            val worldDimensions = properties.a(worldLoaderA.datapackWorldgen() as IRegistryCustom)
            val worldDimensionsB = worldDimensions.a(iRegistry)
            val lifecycle = worldDimensionsB.a().add(worldLoaderA.c().d())
            worlddata = WorldDataServer(worldSettings, worldOptions, worldDimensionsB.specialWorldProperty, lifecycle)
            iRegistry = worldDimensionsB.dimensions
        }
        // A failure to store the dimensions here is swallowed, and creation continues with the
        // data as it is.
        try {
            worlddata.customDimensions = iRegistry
        } catch (e: Exception) {
            // ignored
        }
        worlddata.checkName(worldName)
        val serverModName = console.serverModName
        worlddata.a(serverModName, console.K().a())
        // Runs the upgrade pass only when the server was started with forceUpgrade. It also passes
        // whether eraseCache was given and a supplier that always returns true.
        if (console.options.has("forceUpgrade")) {
            val fixer = DataConverterRegistry.a()
            Main.a(
                access,
                fixer,
                console.options.has("eraseCache"),
                BooleanSupplier { true },
                iRegistry,
            )
        }
        val j = BiomeManager.a(creator.seed())
        // These five spawners are passed to the level only in the NORMAL environment. The other
        // environments get an empty list.
        val list = ImmutableList.of(
            MobSpawnerPhantom(), MobSpawnerPatrol(), MobSpawnerCat(), VillageSiege(), MobSpawnerTrader(
                worlddata as IWorldDataServer,
            )
        )
        // The non-null assertions below throw if the dimension registry holds no entry for the
        // chosen key.
        val worlddimension = iRegistry.a(actualDimension) as WorldDimension?
        val paperCraftWorldInfo = paperCraftWorldInfo
        // The six-argument constructor is preferred when it exists. Otherwise the four-argument
        // one is used. If neither was found, the assertion on spigotCraftWorldInfo throws.
        val worldInfo = if (paperCraftWorldInfo != null) paperCraftWorldInfo.newInstance(
            worlddata,
            access,
            creator.environment(),
            worlddimension!!.a().a(),
            worlddimension.b(),
            server.handle.b().aX()
        ) else spigotCraftWorldInfo!!.newInstance(
            worlddata,
            access,
            creator.environment(),
            worlddimension!!.a().a()
        )
        // The creator's provider comes first, then the server's per-world one, then the
        // generator's default. The result can be null when there is no generator.
        val biomeProvider_f = biomeProvider ?: chunkGenerator?.getDefaultBiomeProvider(worldInfo)
        val levelName = dedicatedServer.a().m
        // With levelName "world", "world_nether" and "world_the_end" get the fixed level keys. A
        // name like "Dungeon_1" gets a new key "dungeon_1".
        val resourceKey = when (worldName) {
            "${levelName}_nether" -> net.minecraft.world.level.World.i
            "${levelName}_the_end" -> net.minecraft.world.level.World.j
            else -> ResourceKey.a(Registries.aF, MinecraftKey(worldName.lowercase(Locale.ROOT)))
        }

        val worldServer = WorldServer(
            this.console,
            console.`as`,
            access,
            worlddata,
            resourceKey,
            worlddimension,
            dedicatedServer.H.create(11),
            worlddata.C(),
            j,
            if (creator.environment() == World.Environment.NORMAL) list else ImmutableList.of(),
            true,
            creator.environment(),
            chunkGenerator,
            biomeProvider_f
        )
        // the new world must have been registered with the server
        server.getProperty<Any>("worlds", false)
            ?.let { it as Map<String, World> }
            ?.let { if (!it.containsKey(worldName.lowercase(Locale.ROOT))) return null }
        // This point is reached only when the worlds property could not be read or already holds
        // the lowercased name. The earlier null return leaves worldServer without initWorld and
        // never added to the dedicated server.
        val worldData: IWorldDataServer = worlddata as IWorldDataServer
        // initWorld runs before addLevel, so WorldInitEvent and spawn setup happen before the
        // server holds the level.
        initWorld(worldServer, worldData, worlddata as SaveData, worlddata.A())
        worldServer.a(true, true)
        dedicatedServer.addLevel(worldServer)
        // Every world built here gets the same rules: inventory kept, no mob spawning, griefing,
        // daylight, weather, command block output or fire tick, and autosave off. preload decides
        // whether the spawn area stays in memory.
        val internal: World = worldServer.getWorld() as World
        (internal as CraftWorld).run {
            setGameRule(GameRule.KEEP_INVENTORY, true)
            setGameRule(GameRule.DO_MOB_SPAWNING, false)
            setGameRule(GameRule.MOB_GRIEFING, false)
            setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
            setGameRule(GameRule.DO_WEATHER_CYCLE, false)
            setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
            setGameRule(GameRule.DO_FIRE_TICK, false)
            setAutoSave(false)
            keepSpawnInMemory = preload
        }
        dedicatedServer.prepareLevels(worldServer.k().a.E, worldServer)
        // This runs whenever the Spigot constructor was found, even when the Paper one was used to
        // build the world info.
        spigotCraftWorldInfo?.let { worldServer.L.a() }
        // WorldLoadEvent is fired only when the plugin flag is set. WorldInitEvent, by contrast,
        // is always fired in initWorld.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            this.pluginManager.callEvent(WorldLoadEvent(internal))
        }
        return internal
    }

    /**
     * Looks up the four-argument form. Any lookup failure yields null instead of propagating.
     */
    private var spigotCraftWorldInfo: Constructor<CraftWorldInfo>? = try {
        CraftWorldInfo::class.java.getConstructor(
            IWorldDataServer::class.java,
            ConversionSession::class.java,
            World.Environment::class.java,
            DimensionManager::class.java
        )
    } catch (e: Exception) {
        null
    }

    /**
     * Looks up the six-argument form that also takes a chunk generator and registry access. It is
     * null when this server has no such constructor.
     */
    private var paperCraftWorldInfo: Constructor<CraftWorldInfo>? = try {
        CraftWorldInfo::class.java.getConstructor(
            IWorldDataServer::class.java,
            ConversionSession::class.java,
            World.Environment::class.java,
            DimensionManager::class.java,
            ChunkGenerator::class.java,
            IRegistryCustom.Dimension::class.java
        )
    } catch (e: Exception) {
        null
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Placing this block
     * after both properties is what makes them non-null here when found.
     */
    init {
        spigotCraftWorldInfo?.isAccessible = true
        paperCraftWorldInfo?.isAccessible = true
    }

    /**
     * Adds the generator's default populators, applies the stored border settings to the level's
     * border and fires WorldInitEvent. Only when p() returns false does it run the console's setup
     * calls and mark the data with c(true).
     */
    fun initWorld(
        worldServer: WorldServer,
        iWorldDataServer: IWorldDataServer,
        saveData: SaveData,
        worldOptions: WorldOptions
    ) {
        val flag: Boolean = saveData.C()
        val internal: World = worldServer.getWorld() as World
        if (worldServer.generator != null) {
            val populators = internal.populators
            populators.addAll(worldServer.generator.getDefaultPopulators(worldServer.getWorld() as World))
        }
        val worldBorder: WorldBorder = worldServer.p_()
        worldBorder.a(iWorldDataServer.r())
        server.getPluginManager().callEvent(WorldInitEvent(worldServer.getWorld() as CraftWorld))
        if (!iWorldDataServer.p()) {
            try {
                val console = console!!
                // The method is found by the name "a" and the runtime types of the four spread
                // arguments. A mismatch ends in the catch block below.
                console.invokeMethod<Any>(
                    "a",
                    *arrayOf(worldServer, iWorldDataServer, worldOptions.d(), flag)
                )
                iWorldDataServer.c(true)
                if (flag) {
                    console.invokeMethod<Any>("a", *arrayOf<Any?>(console.aW()))
                }
            } catch (throwable: Throwable) {
                // Any failure is turned into a crash report and attached to the level, and a
                // failure while attaching is ignored. ReportedException then aborts world
                // creation.
                val crashreport = CrashReport.a(throwable, "Exception initializing level")
                try {
                    worldServer.a(crashreport)
                } catch (throwable1: Throwable) {
                }
                throw ReportedException(crashreport)
            }
            iWorldDataServer.c(true)
        }
    }

}
