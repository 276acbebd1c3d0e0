/*
 * Creates, registers and unregisters dungeon worlds on a CraftBukkit server by building the
 * server's internal world objects directly. The constructor uses reflection to read the console
 * and worlds map from CraftServer. The add and remove methods keep the Bukkit name map and the
 * console's R collection in step. createWorld loads or creates level data, picks the dimension and
 * chunk generator, and builds a WorldServer. It then runs initWorld, registers the world, applies
 * fixed game rules and fires load events, while the dungeon overload hides INFO log records for
 * the duration of the build.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import com.mojang.serialization.DynamicOps
import com.mojang.serialization.Lifecycle
import java.io.File
import java.lang.reflect.Field
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Objects
import java.util.Properties
import java.util.Random
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger
import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.IRegistry
import net.minecraft.core.RegistryMaterials
import net.minecraft.resources.MinecraftKey
import net.minecraft.resources.ResourceKey
import net.minecraft.server.Main
import net.minecraft.server.MinecraftServer
import net.minecraft.server.dedicated.DedicatedServer
import net.minecraft.server.level.WorldServer
import net.minecraft.util.datafix.DataConverterRegistry
import net.minecraft.world.EnumDifficulty
import net.minecraft.world.entity.ai.village.VillageSiege
import net.minecraft.world.entity.npc.MobSpawnerCat
import net.minecraft.world.entity.npc.MobSpawnerTrader
import net.minecraft.world.level.EnumGamemode
import net.minecraft.world.level.GameRules
import net.minecraft.world.level.MobSpawner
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
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_18_R1.CraftServer
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld
import org.bukkit.craftbukkit.v1_18_R1.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_18_R1.generator.CustomWorldChunkManager
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftInventoryDoubleChest
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.generator.BiomeProvider
import org.bukkit.generator.ChunkGenerator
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

class WorldVersion18R1 : WorldCreatorAPI() {

    /**
     * Stays null if the reflective lookup in init fails. The remove and add methods skip their
     * work through safe calls, but createWorld dereferences it with !! and would throw.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()
    private var server: CraftServer
    /**
     * Filled once in init, but removeCraftWorld and createWorld read the map again through
     * getProperty instead of using this copy.
     */
    private var worlds: MutableMap<String, World>? = null
    private var logger: Logger
    /**
     * Captured once at construction, so startInfo restores this filter and overwrites any filter
     * installed on the logger later.
     */
    private var originalFilter: Filter?
    private var closeFilter: Filter

    init {
        server = Bukkit.getServer() as CraftServer
        logger = Bukkit.getLogger()
        originalFilter = logger.filter
        // Drops only INFO records: WARNING and SEVERE pass, and so do finer levels such as FINE.
        closeFilter = Filter { it.level != Level.INFO }

        try {
            // getDeclaredField sees only fields declared on CraftServer itself. These fields are
            // private, so isAccessible must be set before reading them.
            val fConsole: Field = CraftServer::class.java.getDeclaredField("console").apply { isAccessible = true }
            val fWorlds: Field = CraftServer::class.java.getDeclaredField("worlds").apply { isAccessible = true }

            console = fConsole[server] as MinecraftServer
            worlds = fWorlds[server] as MutableMap<String, World>
        } catch (exception: NoSuchFieldException) {
            // Failures are only printed, so construction still succeeds with console and worlds
            // left null.
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Installs the quiet filter. Callers must pair it with startInfo, as the dungeon createWorld
     * does in a finally block.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * A double chest is read as its two halves in left-then-right order, so two 27-slot halves
     * give 54 entries. Any other inventory contributes its storage contents directly.
     */
    override fun getChestItems(inventory: Inventory): MutableList<ItemStack> {
        val items: MutableList<ItemStack> = mutableListOf()
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(inventory.leftSide.storageContents.toList())
            items.addAll(inventory.rightSide.storageContents.toList())
        } else {
            items.addAll(inventory.storageContents)
        }
        return items
    }

    override fun removeCraftWorld(world: World) {
        // Returns quietly if the field cannot be read. Keys are lowercased names, so the lookup
        // lowercases the world name to match.
        val worlds: LinkedHashMap<String, World> =
            server.getProperty<LinkedHashMap<String, World>>("worlds", false) ?: return

        worlds.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: World) {
        // Throws ClassCastException for any World that is not a CraftWorld.
        val internal: WorldServer = (world as CraftWorld).handle

        // Mirrors addMinecraftServerWorld by removing under the same aa() key, and does nothing
        // when console is null.
        console?.R?.remove(internal.aa())
    }

    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: World) {
        val internal: WorldServer = (world as CraftWorld).handle

        console?.R?.put(internal.aa(), internal)
    }

    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
        // INFO logging is suppressed only while the world is built. The finally block restores the
        // original filter even if creation throws, and in that case no create info is sent.
        endInfo()
        val dungeonWorld: World? = try {
            createWorld(creator)
        } finally {
            startInfo()
        }
        val dungeonTeam: Team = dungeon.team
        // Runs even when creation returned null, so callers must check the returned world.
        sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonWorld
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val name = creator.name()
        var generator: ChunkGenerator? = creator.generator()
        var biomeProvider: BiomeProvider? = creator.biomeProvider()
        val folder = File(worldContainer, name)
        val dedicatedServer: DedicatedServer = server.server
        // An already loaded world is returned as is, and none of the creator's settings are
        // applied to it.
        var world: World? = server.getWorld(name)
        if (world != null) {
            return world
        }
        // Generator and biome provider fall back to whatever the server has configured for this
        // world name.
        if (generator == null) {
            generator = server.getGenerator(name)
        }
        if (biomeProvider == null) {
            biomeProvider = server.getBiomeProvider(name)
        }
        val environment = creator.environment()
        // Only the three standard environments map to a dimension key; any other environment
        // throws before anything is created.
        val key: ResourceKey<WorldDimension> = when (environment) {
            World.Environment.NORMAL -> WorldDimension.b
            World.Environment.NETHER -> WorldDimension.c
            World.Environment.THE_END -> WorldDimension.d
            else -> throw IllegalArgumentException("Illegal dimension")
        }
        val dimension: ResourceKey<WorldDimension> = key
        val hardcore = creator.hardcore()
        val sa = Convertable.a(worldContainer.toPath())
        val worldSession = sa.createAccess(name, dimension)
        // Null here means the save has no level data, so new settings are built below.
        var worlddata: WorldDataServer? = worldSession.a(
            console!!.registryreadops_2 as DynamicOps<Any>,
            console!!.datapackconfiguration
        ) as WorldDataServer?
        var worldSettings: WorldSettings?
        if (worlddata == null) {
            // Objects.toString turns a null creator value into the text "null" rather than
            // omitting the property.
            val properties = Properties().apply {
                put("generator-settings", Objects.toString(creator.generatorSettings()))
                put("level-seed", Objects.toString(creator.seed()))
                put("generate-structures", Objects.toString(creator.generateStructures()))
                put("level-type", Objects.toString(creator.type().getName()))
            }

            val generatorsettings: GeneratorSettings = GeneratorSettings.a(console!!.aV(), properties)
            val gamemode: EnumGamemode = EnumGamemode.a(server.defaultGameMode.value)
            // Difficulty is fixed to this constant and does not follow the server's setting.
            val b: EnumDifficulty = EnumDifficulty.b
            val rules = GameRules()

            worldSettings = WorldSettings(name, gamemode, hardcore, b, false, rules, console!!.datapackconfiguration)
            worlddata = WorldDataServer(worldSettings, generatorsettings, Lifecycle.stable())
        }
        worlddata.checkName(name)
        worlddata.a(console!!.serverModName, console!!.K().a())
        // With the forceUpgrade launch option, the session is upgraded before use, and eraseCache
        // is passed through.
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
        // Used only for NORMAL worlds; other environments get an empty spawner list in the
        // constructor below.
        val list = ImmutableList.of<MobSpawner>(
            MobSpawnerPhantom(),
            MobSpawnerPatrol(),
            MobSpawnerCat(),
            VillageSiege(),
            MobSpawnerTrader(worlddata as IWorldDataServer?)
        )
        val list1 = list
        val d: RegistryMaterials<WorldDimension> = worlddata.A().d()
        val registrymaterials = d
        // Null when the saved dimension registry has no entry for this dimension key.
        val worlddimension = registrymaterials.a(dimension) as WorldDimension?
        val dimensionmanager: DimensionManager
        var chunkgenerator: net.minecraft.world.level.chunk.ChunkGenerator

        if (worlddimension == null) {
            val o: Any = console!!.n.d(IRegistry.Q).d(DimensionManager.m)
            dimensionmanager = o as DimensionManager

            // This fallback draws a fresh random seed, so its terrain does not follow
            // creator.seed().
            chunkgenerator = GeneratorSettings.a(console!!.n, Random().nextLong())
        } else {
            dimensionmanager = worlddimension.b()
            chunkgenerator = worlddimension.c()
        }

        val worldInfo: WorldInfo =
            CraftWorldInfo(worlddata, worldSession, creator.environment(), dimensionmanager)
        // Biome provider precedence is the creator first, then the server configuration, then the
        // generator's default.
        if (biomeProvider == null && generator != null) {
            biomeProvider = generator.getDefaultBiomeProvider(worldInfo)
        }

        if (biomeProvider != null) {
            val biomeSource = CustomWorldChunkManager(worldInfo, biomeProvider, console!!.n.b(IRegistry.aR))

            // Only a ChunkGeneratorAbstract is rebuilt around the custom biome source. Other
            // generator types keep their own biome source, so the provider has no effect on them.
            if (chunkgenerator is ChunkGeneratorAbstract) {
                chunkgenerator = ChunkGeneratorAbstract(
                    chunkgenerator.i,
                    biomeSource,
                    chunkgenerator.e,
                    chunkgenerator.f
                )
            }
        }

        val levelName = dedicatedServer.a().p
        // The names levelName_nether and levelName_the_end map to fixed keys. Any other name gets
        // a key from its lowercased form, so "Dungeon_1" becomes "dungeon_1".
        val actualDimension: ResourceKey<net.minecraft.world.level.World> = when (name) {
            levelName + "_nether" -> net.minecraft.world.level.World.h
            levelName + "_the_end" -> net.minecraft.world.level.World.g

            else -> ResourceKey.a(IRegistry.R, MinecraftKey(name.lowercase(Locale.ROOT)))
        }
        val internal = WorldServer(
            console!!,
            console!!.az,
            worldSession,
            worlddata as IWorldDataServer,
            actualDimension,
            dimensionmanager,
            dedicatedServer.L.create(11),
            chunkgenerator,
            worlddata.A().g(),
            j,
            if (creator.environment() == World.Environment.NORMAL) list1 else ImmutableList.of(),
            true,
            creator.environment(),
            generator,
            biomeProvider
        )
        // If the worlds map can be read but lacks the lowercased name, the method returns null and
        // skips initialisation and registration. If the map cannot be read, it carries on.
        val worlds = server.getProperty<MutableMap<String, World>>("worlds", false)
        if (worlds != null) {
            if (!worlds.containsKey(name.lowercase())) {
                return null
            }
        }
        // Runs before the world is added to console.R.
        initWorld(
            internal,
            worlddata as IWorldDataServer,
            worlddata as SaveData,
            worlddata.A()
        )
        console!!.R.put(
            internal.aa(),
            internal
        )
        internal.a(true, true)
        world = internal.world as World
        // Keep inventory is switched on, while mob spawning, griefing, daylight, weather, command
        // block output and fire tick are switched off. Autosave is disabled, and spawn chunks stay
        // loaded only when preload is true.
        if (world is CraftWorld) {
            world.setGameRule(GameRule.KEEP_INVENTORY, true)
            world.setGameRule(GameRule.DO_MOB_SPAWNING, false)
            world.setGameRule(GameRule.MOB_GRIEFING, false)
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
            world.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
            world.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
            world.setGameRule(GameRule.DO_FIRE_TICK, false)
            world.setAutoSave(false)
            world.keepSpawnInMemory = preload
        }
        console!!.prepareLevels(internal.k().a.B, internal)
        internal.P.a()
        // WorldLoadEvent fires only when the plugin's dungeonCreateLoadEvent setting is on,
        // whereas WorldInitEvent always fires inside initWorld.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            pluginManager.callEvent(
                WorldLoadEvent(internal.world)
            )
        }
        return world
    }

    private fun initWorld(
        worldServer: WorldServer,
        iWorldDataServer: IWorldDataServer,
        saveData: SaveData,
        generatorsettings: GeneratorSettings
    ) {
        // Read once, then both passed into the reflective init call and used to decide whether the
        // second call runs.
        val flag = generatorsettings.g()
        if (worldServer.generator != null) {
            // The generator's default populators are appended to any the world already has.
            worldServer.world.populators.addAll(worldServer.generator.getDefaultPopulators(worldServer.world))
        }

        val worldborder = worldServer.p_()

        worldborder.a(iWorldDataServer.r())

        server.pluginManager.callEvent(WorldInitEvent(worldServer.world))
        // The initialisation block runs only when p() reports false.
        if (!iWorldDataServer.p()) {
            try {
                // Calls console's method "a" reflectively, matched by name and arguments;
                // findToParent lets the search continue into superclasses.
                console!!.invokeMethod<Any>(
                    "a",
                    worldServer,
                    iWorldDataServer,
                    generatorsettings.c(),
                    flag,
                    findToParent = true
                )

                iWorldDataServer.c(true)

                if (flag) {
                    console!!.invokeMethod<Any>(
                        "a",
                        console!!.aT()
                    )
                }
            } catch (throwable: Throwable) {
                // Any failure is wrapped in a crash report and the world adds its details. A
                // failure while adding those details is ignored so the original error is still
                // rethrown as ReportedException.
                val crashreport = CrashReport.a(throwable, "Exception initializing level")

                try {
                    worldServer.a(crashreport)
                } catch (throwable1: Throwable) {
                    // Do nothing
                }

                throw ReportedException(crashreport)
            }

            iWorldDataServer.c(true)
        }
    }


}
