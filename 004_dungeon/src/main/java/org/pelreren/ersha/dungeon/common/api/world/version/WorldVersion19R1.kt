/*
 * Creates, registers and unregisters Bukkit worlds for dungeons on a 1.19 CraftBukkit server by
 * building the server's internal level objects directly. The constructor looks up CraftWorldInfo
 * constructors and reads the CraftServer console and worlds fields by reflection. createWorld uses
 * console to load or build world data, construct a WorldServer, run initWorld, add the level to
 * the dedicated server and apply fixed game rules. endInfo and startInfo swap the shared Bukkit
 * logger filter, and the dungeon overload of createWorld calls them around creation so INFO
 * records are dropped only while the world is built. The add and remove methods come in pairs, one
 * acting on the CraftServer world map and one on the server's level list.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import com.mojang.serialization.Lifecycle
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.util.Locale
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.LogRecord
import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.IRegistry
import net.minecraft.core.IRegistryCustom
import net.minecraft.resources.MinecraftKey
import net.minecraft.resources.ResourceKey
import net.minecraft.server.Main
import net.minecraft.server.MinecraftServer
import net.minecraft.server.dedicated.DedicatedServer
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
import net.minecraft.world.level.chunk.ChunkGenerator
import net.minecraft.world.level.dimension.DimensionManager
import net.minecraft.world.level.dimension.WorldDimension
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
import org.bukkit.craftbukkit.v1_19_R1.CraftServer
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld
import org.bukkit.craftbukkit.v1_19_R1.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryDoubleChest
import org.bukkit.event.Event
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.generator.WorldInfo
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod

class WorldVersion19R1() : WorldCreatorAPI() {

    /**
     * Set by reflection in init and left null if that fails; createWorld dereferences it with !!,
     * so it must be set before any world is created, while the add and remove level methods
     * silently do nothing when it is null.
     */
    private var console: MinecraftServer? = null
    private val pluginManager = Bukkit.getPluginManager()
    private val server = Bukkit.getServer() as CraftServer
    private var worlds: Map<String, World>? = null
    private val logger = Bukkit.getLogger()
    /**
     * Captured once at construction, so startInfo always restores the filter that was in place
     * when this object was made, not one installed later.
     */
    private var originalFilter = logger.filter
    /**
     * Rejects every INFO record and passes every other level, so a WARNING still reaches the
     * handlers.
     */
    private val closeFilter = Filter { filterNonInfo(it) }

    // Spigot and Paper expose different CraftWorldInfo constructors
    private var spigotCraftWorldInfo: Constructor<CraftWorldInfo>? = null
    /**
     * createWorld prefers this six-argument form and falls back to the four-argument one; if
     * neither resolved, building the world info fails with a null-pointer exception.
     */
    private var paperCraftWorldInfo: Constructor<CraftWorldInfo>? = null

    init {
        // A failed lookup leaves the field null instead of aborting construction, since each
        // server variant offers only one of the two forms.
        spigotCraftWorldInfo = try {
            CraftWorldInfo::class.java.getConstructor(
                IWorldDataServer::class.java,
                Convertable.ConversionSession::class.java,
                Environment::class.java,
                DimensionManager::class.java
            )
        } catch (exception: Exception) {
            null
        }

        paperCraftWorldInfo = try {
            CraftWorldInfo::class.java.getConstructor(
                IWorldDataServer::class.java,
                Convertable.ConversionSession::class.java,
                Environment::class.java,
                DimensionManager::class.java,
                ChunkGenerator::class.java,
                IRegistryCustom.Dimension::class.java
            )
        } catch (exception: Exception) {
            null
        }

        spigotCraftWorldInfo?.isAccessible = true
        paperCraftWorldInfo?.isAccessible = true

        try {
            val fConsole: Field = CraftServer::class.java.getDeclaredField("console")
            fConsole.isAccessible = true
            val fWorlds: Field = CraftServer::class.java.getDeclaredField("worlds")
            fWorlds.isAccessible = true

            // Each listed failure is printed and swallowed, so construction still succeeds with
            // console and worlds possibly null.
            console = fConsole.get(server) as MinecraftServer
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
     * Installs the INFO-dropping filter, which stays active until startInfo is called.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * Slots are copied in order, the left half of a double chest before the right, so two 27-slot
     * halves give 54 entries with index 27 as the first right-side slot.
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

    /**
     * Removes only the CraftServer map entry, keyed by the name lowercased with Locale.ROOT; the
     * level stays on the server until removeMinecraftServerWorld is also called, and a missing map
     * or entry is ignored.
     */
    override fun removeCraftWorld(world: World) {
        val map = server.getProperty<LinkedHashMap<String, World>>("worlds", false)
        map?.remove(world.name.lowercase(Locale.ROOT))
    }

    override fun removeMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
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
     * The finally block restores the logger filter even when creation throws, and sendCreateInfo
     * runs only after a normal return, with the original filter already back.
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
        val name = creator.name()
        var generator = creator.generator()
        var biomeProvider = creator.biomeProvider()
        val folder = File(worldContainer, name)
        val dedicatedServer: DedicatedServer = server.server

        // An already loaded world of that name is returned as is, so the creator's settings are
        // not applied to it.
        val world = server.getWorld(name)
        if (world != null) {
            return world
        }

        // Falls back to the generator and biome provider that the server has configured for this
        // world name.
        if (generator == null) {
            generator = server.getGenerator(name)
        }

        if (biomeProvider == null) {
            biomeProvider = server.getBiomeProvider(name)
        }

        // Any other environment, such as CUSTOM, throws before a session is opened or data is
        // read.
        val actualDimension = when (creator.environment()) {
            Environment.NORMAL -> WorldDimension.b
            Environment.NETHER -> WorldDimension.c
            Environment.THE_END -> WorldDimension.d
            else -> throw IllegalArgumentException("Illegal dimension")
        }

        val worldSession = Convertable.a(worldContainer.toPath()).createAccess(name, actualDimension)
        val hardcore = creator.hardcore()
        val registryreadops = console!!.registryreadops
        val datapackconfiguration = console!!.datapackconfiguration
        // Level data already in the world folder is loaded first; null means a new world, which is
        // built from the creator below.
        var worlddata: WorldDataServer? = worldSession.a(registryreadops, datapackconfiguration, console!!.N.g()) as WorldDataServer?

        if (worlddata == null) {
            val seed = creator.seed().toString()
            // An empty settings string becomes "{}" so the parser always receives a JSON object.
            val jsonObject = ChatDeserializer.a(creator.generatorSettings().ifEmpty { "{}" })
            val generateStructures = creator.generateStructures()
            val s2 = creator.type().name.lowercase(Locale.ROOT)
            val properties = DedicatedServerProperties.a(seed, jsonObject, generateStructures, s2)
            val settings = properties.a(console!!.aX() as IRegistryCustom)
            val gamemode = EnumGamemode.a(Bukkit.getDefaultGameMode().value)
            // New worlds get this fixed difficulty and default GameRules whatever the creator
            // says; only the game mode follows Bukkit's default.
            val difficulty = EnumDifficulty.b
            val rules = GameRules()
            val worldSettings = WorldSettings(name, gamemode, hardcore, difficulty, false, rules, console!!.datapackconfiguration)
            worlddata = WorldDataServer(worldSettings, settings, Lifecycle.stable())
        }

        // Applied to loaded and newly built data alike.
        worlddata.checkName(name)
        worlddata.a(console!!.serverModName, console!!.J().a())

        // The upgrade pass runs only when the server was started with forceUpgrade, and the
        // eraseCache option is passed through unchanged.
        if (console!!.options.has("forceUpgrade")) {
            val fixer = DataConverterRegistry.a()
            Main.a(worldSession, fixer, console!!.options.has("eraseCache"), ::alwaysTrue, (worlddata as SaveData).A())
        }

        val j = BiomeManager.a(creator.seed())
        // The spawner list reaches the WorldServer only for NORMAL worlds; other environments get
        // an empty list there.
        val list = ImmutableList.of(
            MobSpawnerPhantom(),
            MobSpawnerPatrol(),
            MobSpawnerCat(),
            VillageSiege(),
            MobSpawnerTrader(worlddata as IWorldDataServer)
        )
        val iRegistry = (worlddata as SaveData).A().d()
        val worlddimension = iRegistry.a(actualDimension) as WorldDimension

        // Both forms receive the same data, session, environment and dimension type; the
        // six-argument form also takes the dimension's generator and the server registry.
        val info = if (paperCraftWorldInfo != null) {
            paperCraftWorldInfo!!.newInstance(
                worlddata,
                worldSession,
                creator.environment(),
                worlddimension.a().a(),
                worlddimension.b(),
                server.handle.b().aX()
            )
        } else {
            spigotCraftWorldInfo!!.newInstance(
                worlddata,
                worldSession,
                creator.environment(),
                worlddimension.a().a()
            )
        }

        // The generator's default biome provider is used only when neither the creator nor the
        // server supplied one, and it needs info, so it comes after info is built.
        if (biomeProvider == null && generator != null) {
            biomeProvider = generator.getDefaultBiomeProvider(info as WorldInfo)
        }

        val levelName = dedicatedServer.a().m

        // With level name "world", worlds named "world_nether" and "world_the_end" get the two
        // fixed keys; any other name, for example "Dungeon_1", gets a key built from "dungeon_1".
        val worldKey = when {
            name == "${levelName}_nether"   -> net.minecraft.world.level.World.f
            name == "${levelName}_the_end"  -> net.minecraft.world.level.World.g
            else                            -> ResourceKey.a(IRegistry.P, MinecraftKey(name.lowercase(Locale.ROOT)))
        }

        val nmsWorld = WorldServer(
            console,
            console!!.ar,
            worldSession,
            worlddata as IWorldDataServer,
            worldKey,
            worlddimension,
            dedicatedServer.H.create(11),
            worlddata.A().g(),
            j,
            if (creator.environment() == Environment.NORMAL) list else ImmutableList.of(),
            true,
            creator.environment(),
            generator,
            biomeProvider
        )

        // Read after the WorldServer is constructed: if the map exists but lacks the lowercased
        // name, null is returned without initialization, adding the level or firing events, while
        // an unreadable map does not stop creation.
        val worlds = server.getProperty<Map<String, World>>("worlds", false)

        if (worlds != null && !worlds.containsKey(name.lowercase(Locale.ROOT))) {
            return null
        }

        // Runs before the level is added to the dedicated server, so WorldInitEvent and spawn
        // setup see a level that is not yet in the level list.
        initWorld(nmsWorld,
            worlddata as IWorldDataServer,
            worlddata as SaveData,
            worlddata!!.A()
        )

        nmsWorld.a(true, true)

        dedicatedServer.addLevel(nmsWorld)

        val internalWorld = nmsWorld.world
        val craftWorld = internalWorld as CraftWorld

        // Every world created here gets the same rules, overriding loaded data: inventory is kept,
        // while mob spawning, mob griefing, daylight and weather cycles, command-block output,
        // fire tick and autosave are turned off.
        craftWorld.setGameRule(GameRule.KEEP_INVENTORY, true)
        craftWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false)
        craftWorld.setGameRule(GameRule.MOB_GRIEFING, false)
        craftWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
        craftWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
        craftWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
        craftWorld.setGameRule(GameRule.DO_FIRE_TICK, false)
        craftWorld.setAutoSave(false)
        craftWorld.setKeepSpawnInMemory(preload)

        // Runs after the rules and keep-spawn flag are set on the level.
        dedicatedServer.prepareLevels(nmsWorld.k().a.D, nmsWorld)

        // Runs whenever the four-argument constructor resolved, whichever constructor actually
        // built info.
        if (spigotCraftWorldInfo != null) {
            nmsWorld.P.a()
        }

        // WorldLoadEvent depends on the plugin's dungeonCreateLoadEvent flag, whereas initWorld
        // fires WorldInitEvent every time.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            pluginManager.callEvent(WorldLoadEvent(internalWorld) as Event)
        }

        return internalWorld
    }

    /**
     * Adds the generator's default populators, sets the world border from the saved data and fires
     * WorldInitEvent, then does spawn setup only when p() on the data is false, calling c(true)
     * after it.
     */
    fun initWorld(worldServer: WorldServer, iWorldDataServer: IWorldDataServer, saveData: SaveData, generatorsettings: GeneratorSettings) {
        val flag = generatorsettings.g()
        if (worldServer.generator != null) {
            worldServer.world.populators.addAll(worldServer.generator.getDefaultPopulators(worldServer.world as World))
        }

        val worldborder = worldServer.p_()
        worldborder.a(iWorldDataServer.r())
        server.pluginManager.callEvent(WorldInitEvent(worldServer.world as World) as Event)

        if (!iWorldDataServer.p()) {
            try {
                // Initializes the level spawn through the server's obfuscated method
                console!!.invokeMethod<Any>("a", worldServer, iWorldDataServer, generatorsettings.c(), flag)
                iWorldDataServer.c(true)

                if (flag) {
                    // A second reflective call made only when g() on the generator settings
                    // returned true.
                    console!!.invokeMethod<Any>("a", console!!.aW())
                }
            } catch (throwable: Throwable) {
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

    /**
     * Returning false drops the record, so only INFO is filtered out.
     */
    private fun filterNonInfo(record: LogRecord): Boolean {
        return record.level != Level.INFO
    }

    /**
     * Passed as the boolean callback to Main.a in the forceUpgrade path.
     */
    private fun alwaysTrue(): Boolean = true
}
