/*
 * Creates, registers and removes dungeon worlds on a CraftBukkit server by building the server's
 * internal world objects directly, with the chest and logging helpers that the WorldCreatorAPI
 * base class expects. The init block gathers its shared state: the server console and the worlds
 * map, read from private fields, and whichever CraftWorldInfo constructor the running server
 * offers. createWorld opens a save session, loads or builds level data, picks a constructor and
 * builds a WorldServer. initWorld then prepares that world before the rules are applied and the
 * world is returned.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.util.Locale
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.IRegistry
import net.minecraft.core.IRegistryCustom
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.DynamicOpsNBT
import net.minecraft.resources.MinecraftKey
import net.minecraft.resources.RegistryOps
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
import net.minecraft.world.level.MobSpawner
import net.minecraft.world.level.WorldSettings
import net.minecraft.world.level.biome.BiomeManager
import net.minecraft.world.level.chunk.ChunkGenerator
import net.minecraft.world.level.dimension.DimensionManager
import net.minecraft.world.level.dimension.WorldDimension
import net.minecraft.world.level.levelgen.MobSpawnerPatrol
import net.minecraft.world.level.levelgen.MobSpawnerPhantom
import net.minecraft.world.level.levelgen.WorldDimensions
import net.minecraft.world.level.levelgen.WorldOptions
import net.minecraft.world.level.storage.Convertable
import net.minecraft.world.level.storage.IWorldDataServer
import net.minecraft.world.level.storage.SaveData
import net.minecraft.world.level.storage.WorldDataServer
import net.minecraft.world.level.validation.ContentValidationException
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_20_R2.CraftServer
import org.bukkit.craftbukkit.v1_20_R2.CraftWorld
import org.bukkit.craftbukkit.v1_20_R2.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftInventoryDoubleChest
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

class WorldVersion20R2 : WorldCreatorAPI() {

    /**
     * Read by reflection from CraftServer's private console field; if that lookup fails it stays
     * null, so the console?. calls do nothing while the console!! calls throw
     * NullPointerException.
     */
    private var console: MinecraftServer? = null
    private val pluginManager: PluginManager
    private val server: CraftServer
    /**
     * Set once from CraftServer's private worlds field; createWorld and removeCraftWorld read that
     * field again rather than using this copy.
     */
    private var worlds: Map<String, World>? = null
    private val logger: Logger
    /**
     * The filter the Bukkit logger had when this object was built; startInfo puts it back,
     * replacing any filter installed since.
     */
    private val originalFilter: Filter?
    private val closeFilter: Filter
    /**
     * Only one of these two constructors may exist on a given server, so either may stay null;
     * createWorld needs at least one of them.
     */
    private var spigotCraftWorldInfo: Constructor<CraftWorldInfo>? = null
    private var paperCraftWorldInfo: Constructor<CraftWorldInfo>? = null

    override fun endInfo() {
        // Drops only records at exactly INFO level; WARNING, SEVERE and finer levels such as FINE
        // still pass.
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        // For a double chest the left half comes first, then the right; two 27-slot halves give a
        // 54-entry list.
        val items = ArrayList<ItemStack>()
        if (inventory is CraftInventoryDoubleChest) {
            val big = inventory
            items.addAll(listOf(*big.leftSide.storageContents))
            items.addAll(listOf(*big.rightSide.storageContents))
        } else {
            items.addAll(listOf(*inventory.storageContents))
        }
        return items
    }

    /**
     * 移除世界 (CB)
     *
     * @param world World
     */
    override fun removeCraftWorld(world: World) {
        // CraftServer keys this map by the lower-cased name, so "Dungeon_A" is removed under
        // "dungeon_a"; if the field cannot be read, nothing is removed.
        val map = server.getProperty<LinkedHashMap<String?, World?>>("worlds")
        map?.remove(world.name.lowercase(Locale.ROOT))
    }

    /**
     * 移除世界 (MC)
     *
     * @param world World
     */
    override fun removeMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        // Affects only the server's level list; removeCraftWorld must also be called to drop the
        // Bukkit-side entry.
        console?.removeLevel(worldServer)
    }

    /**
     * 加入世界 (CB)
     *
     * @param world World
     */
    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    /**
     * 加入世界 (MC)
     *
     * @param world World
     */
    override fun addMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        console?.addLevel(worldServer)
    }

    /**
     * 创建地牢世界
     *
     * @param creator WorldCreator
     * @param dungeon Dungeon
     * @param key     地牢队伍
     * @return World
     */
    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
        // INFO logging stays muted for the whole creation and comes back even when createWorld
        // throws.
        endInfo()
        val dungeonWorld = try {
            // The single-argument overload; the team notice below is sent only when no exception
            // escapes.
            createWorld(creator)
        } finally {
            startInfo()
        }
        val dungeonTeam = dungeon.team
        sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonWorld
    }

    /**
     * CraftServer createWorld
     *
     * @param creator WorldCreator
     * @return org.bukkit.World
     */
    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val name = creator.name()
        var generator = creator.generator()
        var biomeProvider = creator.biomeProvider()
        val folder = File(worldContainer, name)
        val dedicatedServer = server.server
        // An already loaded world of the same name is returned as is, and the creator's other
        // settings are ignored.
        val world = server.getWorld(name)
        if (world != null) {
            return world
        }
        // A missing generator or biome provider falls back to what the server has configured for
        // this world name.
        if (generator == null) {
            generator = server.getGenerator(name)
        }
        if (biomeProvider == null) {
            biomeProvider = server.getBiomeProvider(name)
        }
        val env = creator.environment()

        // Each environment maps to its own WorldDimension key; CUSTOM and any other value stop
        // creation before anything is opened on disk.
        val actualDimension = when (env) {
            World.Environment.NORMAL -> WorldDimension.b
            World.Environment.NETHER -> WorldDimension.c
            World.Environment.THE_END -> WorldDimension.d
            else -> throw IllegalArgumentException("Illegal dimension")
        }

        val worldSession = try {
            // Static method "b" is called by reflection on the world container path; the result is
            // asserted non-null.
            val convertable = Convertable::class.java.invokeMethod<Convertable>("b", worldContainer.toPath(), isStatic = true)!!
            convertable.validateAndCreateAccess(name, actualDimension)
        } catch (content: ContentValidationException) {
            // Both checked failures are rethrown unchecked, so callers see a RuntimeException
            // carrying the cause.
            throw RuntimeException(content)
        } catch (io: IOException) {
            throw RuntimeException(io)
        }

        val hardcore = creator.hardcore()
        val worldLoader = console!!.worldLoader
        var registry: IRegistry<WorldDimension> = worldLoader.d().d(Registries.aI)
        val ops = RegistryOps.a(DynamicOpsNBT.a, worldLoader.c())
        val dynamicops = ops
        val pair = worldSession.a(dynamicops, worldLoader.b(), registry, worldLoader.c().d())
        val worlddata: WorldDataServer
        // A non-null pair means saved level data was found: it and its dimension registry are
        // used, and the creator's seed and settings are ignored.
        if (pair != null) {
            worlddata = pair.first as WorldDataServer
            registry = (pair.second as WorldDimensions.b).c()
        } else {
            val worldOptions = WorldOptions(creator.seed(), creator.generateStructures(), false)
            val sequence = creator.generatorSettings()
            // An empty generator-settings string becomes "{}" so the parser always gets a JSON
            // object.
            val settings = ChatDeserializer.a(if (sequence.isEmpty()) "{}" else sequence)
            // The world type enum name is lower-cased, so FLAT is passed as "flat".
            val typeName = creator.type().name.lowercase(Locale.ROOT)
            val properties = DedicatedServerProperties.WorldDimensionData(settings, typeName)
            val worldSettings = WorldSettings(
                name, EnumGamemode.a(
                    Bukkit.getDefaultGameMode().value
                ), hardcore, EnumDifficulty.b, false, GameRules(), worldLoader.b()
            )
            val worlddimensions = properties.a(worldLoader.c())
            val worlddimensions_b = worlddimensions.a(registry)
            val lifecycle = worlddimensions_b.a().add(worldLoader.c().d())
            worlddata = WorldDataServer(worldSettings, worldOptions, worlddimensions_b.d(), lifecycle)
            registry = worlddimensions_b.c()
        }
        // Both branches end with a registry, which is stored as the data's custom dimensions and
        // also read below for the dimension entry.
        worlddata.customDimensions = registry
        worlddata.checkName(name)
        worlddata.a(console!!.getServerModName(), console!!.K().a())
        // The world is upgraded only when the server was started with forceUpgrade, and the cache
        // is erased only if eraseCache was also given.
        if (console!!.options.has("forceUpgrade")) {
            val fixer = DataConverterRegistry.a()
            Main.a(
                worldSession,
                fixer,
                console!!.options.has("eraseCache"),
                { true },
                registry
            )
        }

        // Derived from the creator's seed alone, even when saved data supplied a different seed.
        val j = BiomeManager.a(creator.seed())
        val list = ImmutableList.of(
            MobSpawnerPhantom(),
            MobSpawnerPatrol(),
            MobSpawnerCat(),
            VillageSiege(),
            MobSpawnerTrader(worlddata)
        )
        val list1: List<MobSpawner> = list
        val worlddimension = registry.a(actualDimension)
        val info: CraftWorldInfo
        // The six-argument constructor is preferred; the Spigot one is used only when it is
        // missing.
        if (paperCraftWorldInfo != null) {
            val i = paperCraftWorldInfo!!.newInstance(
                worlddata,
                worldSession,
                creator.environment(),
                worlddimension!!.a().a(),
                worlddimension.b(),
                server.handle.b().aU()
            )
            info = i
        } else {
            val i = spigotCraftWorldInfo!!.newInstance(
                worlddata,
                worldSession,
                creator.environment(),
                worlddimension!!.a().a()
            )
            info = i
        }
        // A generator's default biome provider is used only when neither the creator nor the
        // server configuration supplied one.
        if (biomeProvider == null && generator != null) {
            biomeProvider = generator.getDefaultBiomeProvider(info)
        }
        val levelName = dedicatedServer.a().m
        val worldKey: ResourceKey<net.minecraft.world.level.World?> =
            if (name == levelName + "_nether") net.minecraft.world.level.World.i else if (name == levelName + "_the_end") net.minecraft.world.level.World.j else ResourceKey.a(
                Registries.aH,
                MinecraftKey(name.lowercase(Locale.ROOT))
            )
        val ar = console!!.ar
        val listener = dedicatedServer.H.create(
            11
        )
        val z = worlddata.C()
        // 仅主世界使用自定义生物生成器
        val list2 = if (creator.environment() == World.Environment.NORMAL) list1 else ImmutableList.of<MobSpawner>()
        val internal = WorldServer(
            console,
            ar,
            worldSession,
            worlddata,
            worldKey,
            worlddimension,
            listener,
            z,
            j,
            list2,
            true,
            console!!.D().H(),
            creator.environment(),
            generator,
            biomeProvider
        )
        val worlds = server.getProperty<Map<String, World>>("worlds")

        // 世界未登记到 CraftServer 时放弃加载
        if (worlds == null || worlds.containsKey(name.lowercase(Locale.ROOT))) {
            val options = worlddata.A()
            // Runs before addLevel, so populators, border and init event are set up before the
            // server ticks the level.
            initWorld(
                internal,
                worlddata as IWorldDataServer,
                worlddata as SaveData,
                options
            )
            internal.a(true, true)
            dedicatedServer.addLevel(internal)
            val internalWorld = internal.world

            // The world is fixed as a dungeon: inventories kept, no mob spawning, griefing, day,
            // weather or fire-tick changes, and no command block output.
            internalWorld.setGameRule(GameRule.KEEP_INVENTORY, true)
            internalWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false)
            internalWorld.setGameRule(GameRule.MOB_GRIEFING, false)
            internalWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
            internalWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
            internalWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
            internalWorld.setGameRule(GameRule.DO_FIRE_TICK, false)
            // With auto-save off, changes reach disk only through an explicit save.
            internalWorld.isAutoSave = false
            // With preload false, spawn chunks are not kept loaded.
            internalWorld.keepSpawnInMemory = preload
            dedicatedServer.prepareLevels(internal.k().a.D, internal)
            // Runs whenever the Spigot-signature constructor was found, even if the Paper one was
            // found too.
            if (spigotCraftWorldInfo != null) {
                internal.M.a()
            }
            // Listeners get WorldLoadEvent only when the plugin's dungeonCreateLoadEvent setting
            // is on.
            if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
                pluginManager.callEvent(WorldLoadEvent(internalWorld))
            }
            return internalWorld
        }

        return null
    }

    fun initWorld(
        worldServer: WorldServer,
        iWorldDataServer: IWorldDataServer,
        saveData: SaveData,
        worldOptions: WorldOptions
    ) {
        val flag = saveData.C()
        // Default populators are added on top of any already on the world, so they are applied
        // only to worlds with a custom generator.
        if (worldServer.generator != null) {
            val populators = worldServer.world.populators
            val defaultPopulators = worldServer.generator.getDefaultPopulators(worldServer.world)
            populators.addAll(defaultPopulators)
        }
        val worldborder = worldServer.B_()
        // The world border is set from the level data before plugins see WorldInitEvent.
        worldborder.a(iWorldDataServer.r())
        server.pluginManager.callEvent(WorldInitEvent(worldServer.world))
        // Setup runs only when p() returns false; afterwards c(true) is stored on the data.
        if (!iWorldDataServer.p()) {
            try {
                // Console methods named "a" are called by reflection with these arguments; the
                // second call happens only when C() on the save data returned true.
                console!!.invokeMethod<Any>("a", worldServer, iWorldDataServer, worldOptions.d(), flag)
                iWorldDataServer.c(true)
                if (flag) {
                    console!!.invokeMethod<Any>("a", console!!.aT())
                }
            } catch (throwable: Throwable) {
                val crashreport = CrashReport.a(throwable, "Exception initializing level")
                // A failure while recording the crash report is swallowed, so the
                // ReportedException holding the original cause is always thrown.
                try {
                    worldServer.a(crashreport)
                } catch (ignored: Throwable) {
                }
                throw ReportedException(crashreport)
            }
            iWorldDataServer.c(true)
        }
    }

    init {

        pluginManager = Bukkit.getPluginManager()
        server = Bukkit.getServer() as CraftServer
        logger = Bukkit.getLogger()
        originalFilter = logger.filter
        // Built once so endInfo installs the same filter object on every call.
        closeFilter =
            Filter { record: LogRecord -> record.level != Level.INFO }

        // Spigot 与 Paper 的 CraftWorldInfo 构造器签名不同, 找不到时为 null
        spigotCraftWorldInfo = try {
            CraftWorldInfo::class.java.getConstructor(
                IWorldDataServer::class.java,
                Convertable.ConversionSession::class.java,
                World.Environment::class.java,
                DimensionManager::class.java
            )
        } catch (e: Exception) {
            null
        }

        paperCraftWorldInfo = try {
            CraftWorldInfo::class.java.getConstructor(
                IWorldDataServer::class.java,
                Convertable.ConversionSession::class.java,
                World.Environment::class.java,
                DimensionManager::class.java,
                ChunkGenerator::class.java,
                IRegistryCustom.Dimension::class.java
            )
        } catch (e: Exception) {
            null
        }

        // Making the constructors accessible up front lets createWorld call newInstance without a
        // second lookup.
        spigotCraftWorldInfo?.setAccessible(true)

        paperCraftWorldInfo?.setAccessible(true)

        try {
            val consoleField = CraftServer::class.java.getDeclaredField("console")
            consoleField.setAccessible(true)

            val worldsField = CraftServer::class.java.getDeclaredField("worlds")
            worldsField.setAccessible(true)

            // If either field is missing or unreadable, the stack trace is printed and
            // construction still succeeds, leaving console or worlds null.
            console = consoleField[server] as MinecraftServer
            worlds = worldsField[server] as Map<String, World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }
}
