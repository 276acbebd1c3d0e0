/*
 * Creates, registers and unregisters Bukkit worlds used as dungeon instances on a server whose
 * CraftBukkit package is v1_19_R2, working directly with the server's internal level objects. The
 * constructor uses reflection to look up the server's internal console and world map, and to find
 * either of two CraftWorldInfo constructors. createWorld then uses whichever constructor was found
 * and expects the console to be set. The dungeon overload of createWorld hides INFO logging around
 * the main createWorld. That method reads or builds level data, constructs the internal level,
 * runs initWorld, adds the level to the server, applies fixed game rules and prepares the level.
 * The add and remove methods attach a world to, or detach it from, the Bukkit world map and the
 * internal server as separate steps.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.common.collect.ImmutableList

import java.io.File
import java.lang.reflect.Constructor
import java.util.logging.Filter
import java.util.logging.Level

import net.minecraft.CrashReport
import net.minecraft.ReportedException
import net.minecraft.core.HolderLookup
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
import net.minecraft.world.level.WorldSettings
import net.minecraft.world.level.biome.BiomeManager
import net.minecraft.world.level.chunk.ChunkGenerator
import net.minecraft.world.level.dimension.DimensionManager
import net.minecraft.world.level.dimension.WorldDimension
import net.minecraft.world.level.levelgen.MobSpawnerPatrol
import net.minecraft.world.level.levelgen.MobSpawnerPhantom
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
import org.bukkit.craftbukkit.v1_19_R2.CraftServer
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld
import org.bukkit.craftbukkit.v1_19_R2.generator.CraftWorldInfo
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftInventoryDoubleChest
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.generator.BiomeProvider
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod

/**
 * Reflection results are gathered once, at construction. If a lookup fails, the related field
 * stays null and every method that depends on it is affected.
 */
class WorldVersion19R2 : WorldCreatorAPI() {

    /**
     * Read reflectively from CraftServer's "console" field. The add and remove methods do nothing
     * while it is null, but createWorld and initWorld throw a NullPointerException through the !!
     * operator.
     */
    private var console: MinecraftServer? = null

    private val pluginManager = Bukkit.getPluginManager()
    private val server = Bukkit.getServer() as CraftServer
    /**
     * Filled from CraftServer's "worlds" field at construction. The methods below re-read that
     * field through getProperty rather than using this copy.
     */
    private var worlds: Map<String, World>? = null

    private val logger = Bukkit.getLogger()
    /**
     * Captured once at construction. startInfo always restores this filter and replaces any filter
     * that was installed in the meantime.
     */
    private val originalFilter = logger.filter
    /**
     * Drops only records whose level is exactly INFO. For example, WARNING and SEVERE records
     * still pass, and so does FINE.
     */
    private val closeFilter = Filter { it.level != Level.INFO }

    /**
     * Exactly one of the two lookups below usually succeeds, depending on which CraftWorldInfo
     * constructor signature the running server provides. createWorld prefers the six-argument one.
     */
    private var spigotCraftWorldInfo: Constructor<CraftWorldInfo>? = null
    private var paperCraftWorldInfo: Constructor<CraftWorldInfo>? = null

    init {
        try {
            // getConstructor throws when the four-argument signature is absent; the catch leaves
            // the field null so the other lookup can be used.
            this.spigotCraftWorldInfo = CraftWorldInfo::class.java.getConstructor(
                IWorldDataServer::class.java,
                ConversionSession::class.java,
                World.Environment::class.java,
                DimensionManager::class.java
            )
        } catch (e: Exception) {
            spigotCraftWorldInfo = null
        }
        try {
            // This is the six-argument signature that also takes a ChunkGenerator and a registry
            // dimension. It is looked up independently of the first, so both fields can be
            // non-null.
            this.paperCraftWorldInfo = CraftWorldInfo::class.java.getConstructor(
                IWorldDataServer::class.java,
                ConversionSession::class.java,
                World.Environment::class.java,
                DimensionManager::class.java,
                ChunkGenerator::class.java,
                IRegistryCustom.Dimension::class.java
            )
        } catch (e: Exception) {
            paperCraftWorldInfo = null
        }
        // Accessibility is only set on constructors that were found, because the safe call skips
        // null fields.
        spigotCraftWorldInfo?.isAccessible = true
        paperCraftWorldInfo?.isAccessible = true
        try {
            // Private fields are read with getDeclaredField plus isAccessible. Only the three
            // listed exceptions are caught and printed; any other failure propagates out of the
            // constructor.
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

    /**
     * Installs the INFO-dropping filter on the Bukkit logger. Each call should be paired with
     * startInfo, as createWorld does in a finally block.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * For a double chest, the left half's contents are added before the right half's. The result
     * therefore follows the order left slots first, then right slots.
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

    override fun removeCraftWorld(world: World) {
        // The map is keyed by the lowercased world name, so "Dungeon_A" is removed under
        // "dungeon_a". A null property leaves nothing to remove.
        val worlds = server.getProperty<Any>("worlds", isStatic = false) as LinkedHashMap<String, World>?
        worlds?.remove(world.name.lowercase())
    }

    override fun removeMinecraftServerWorld(world: World) {
        // Assumes the world is a CraftWorld. Any other World implementation fails this cast with a
        // ClassCastException.
        val worldServer = (world as CraftWorld).handle
        console?.removeLevel(worldServer)
    }

    override fun addCraftWorld(world: World) = server.addWorld(world)

    override fun addMinecraftServerWorld(world: World) {
        val worldServer = (world as CraftWorld).handle
        console?.addLevel(worldServer)
    }

    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
        // The filter is installed before creation and restored in finally, so logging returns to
        // normal even when createWorld throws. In that case sendCreateInfo is skipped, because the
        // exception propagates past it.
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
        var biomeProvider: BiomeProvider? = creator.biomeProvider()
        File(worldContainer, name)
        val dedicatedServer = server.server

        // 检查世界是否已存在
        val world = server.getWorld(name)
        // An already loaded world is returned as is. None of the game rules or settings below are
        // applied to it.
        if (world != null) {
            return world
        }

        // 解析生成器和群系提供器
        if (generator == null) {
            // When the creator gives no generator or biome provider, the server's configured ones
            // for this world name are looked up instead.
            generator = server.getGenerator(name)
        }
        if (biomeProvider == null) {
            biomeProvider = server.getBiomeProvider(name)
        }

        // 确定世界维度
        val environment = creator.environment()
        // Each supported Bukkit environment selects one WorldDimension key. The same key names the
        // storage session and picks the dimension out of the registry later. Any other environment
        // aborts creation before anything is opened.
        val actualDimension = when (environment) {
            World.Environment.NORMAL -> WorldDimension.b
            World.Environment.NETHER -> WorldDimension.c
            World.Environment.THE_END -> WorldDimension.d
            else -> throw IllegalArgumentException("Illegal dimension")
        }

        // 创建世界存储访问
        val worldSession = Convertable.a(worldContainer.toPath())
            .createAccess(
                name,
                actualDimension
            )

        // 获取控制台相关配置
        val hardcore = creator.hardcore()
        val minecraftServer = console!!
        val worldLoader = minecraftServer.worldLoader
        // This registry is replaced later, either by the dimensions read from saved data or by the
        // newly built ones. That final value is stored as customDimensions and used for the
        // dimension lookup further down.
        var iRegistry = worldLoader.datapackDimensions().d(Registries.aB)

        // 读取配置
        val worldData: WorldDataServer = worldSession.a(
            RegistryOps.a(
                DynamicOpsNBT.a,
                worldLoader.datapackWorldgen() as HolderLookup.b
            ),
            worldLoader.dataConfiguration(),
            iRegistry,
            worldLoader.datapackWorldgen().d()
        )?.let {
            iRegistry = it.second.dimensions()
            it.first as WorldDataServer
        } ?: @Suppress("DEPRECATION") run worldData@ {
            val worldOptions = WorldOptions(creator.seed(), creator.generateStructures(), false)

            // An empty generator-settings string is replaced by an empty JSON object before
            // parsing. The world type name is lowercased, so WorldType.FLAT becomes "flat".
            val properties = DedicatedServerProperties.WorldDimensionData(
                ChatDeserializer.a(creator.generatorSettings().ifEmpty { "{}" }),
                creator.type().name.lowercase()
            )
            // A fresh world takes the server's default game mode, the creator's hardcore flag and
            // a new default GameRules instance.
            val worldSettings = WorldSettings(
                name,
                EnumGamemode.a(Bukkit.getDefaultGameMode().value),
                hardcore,
                EnumDifficulty.b,
                false,
                GameRules(),
                worldLoader.dataConfiguration()
            )

            val worldDimensions = properties.a(worldLoader.datapackWorldgen() as IRegistryCustom)
            val worldDimensionsB = worldDimensions.a(iRegistry)
            val lifecycle = worldDimensionsB.a().add(worldLoader.datapackWorldgen().d())

            iRegistry = worldDimensionsB.dimensions()

            WorldDataServer(worldSettings, worldOptions, worldDimensionsB.specialWorldProperty(), lifecycle)
        }

        // Any exception while setting customDimensions is swallowed, and creation continues with
        // the data as it is.
        try {
            worldData.customDimensions = (iRegistry)
        } catch (ignore: Exception) {
        }
        worldData.checkName(name)
        worldData.a(minecraftServer.serverModName, minecraftServer.J().a())

        // 如果有需要升级世界
        if (minecraftServer.options.has("forceUpgrade")) {
            Main.a(
                worldSession,
                DataConverterRegistry.a(),
                minecraftServer.options.has("eraseCache"),
                { true }, iRegistry
            )
        }

        // 种子
        val biomeSeed = BiomeManager.a(creator.seed())

        // 创建生成器
        val spawners =
            ImmutableList.of(
                MobSpawnerPhantom(),
                MobSpawnerPatrol(),
                MobSpawnerCat(),
                VillageSiege(),
                MobSpawnerTrader(worldData)
            )
        // If the registry has no entry for the chosen dimension key, this is null. The !! in
        // either constructor call below then throws a NullPointerException.
        val worldDimension: WorldDimension? = iRegistry.a(actualDimension) as WorldDimension?
        val info: CraftWorldInfo
        // The six-argument constructor wins when both were found. If neither was found, the spigot
        // branch throws a NullPointerException at its !! operator.
        info = if (this.paperCraftWorldInfo != null) {
            this.paperCraftWorldInfo!!.newInstance(
                worldData,
                worldSession,
                creator.environment(),
                worldDimension!!.a().a(),
                worldDimension.b(),
                server.handle.b().aW()
            )
        } else {
            this.spigotCraftWorldInfo!!.newInstance(
                worldData,
                worldSession,
                creator.environment(),
                worldDimension!!.type().a()
            )
        }
        // A generator's default biome provider is only used when no provider came from the creator
        // or the server lookup.
        if (biomeProvider == null && generator != null) {
            biomeProvider = generator.getDefaultBiomeProvider(info)
        }
        val levelName = dedicatedServer.a().m

        // With a level name of "world", only the exact names "world_nether" and "world_the_end"
        // get the two fixed World keys. Any other name, such as "Dungeon_1", gets a key built from
        // its lowercased form, "dungeon_1".
        val worldKey = if (name == "$levelName" + "_nether") {
            net.minecraft.world.level.World.f
        } else if (name == "$levelName" + "_the_end") {
            net.minecraft.world.level.World.g
        } else {
            ResourceKey.a(Registries.aA, MinecraftKey(name.lowercase()))
        }
        val worldServer = WorldServer(
            minecraftServer,
            minecraftServer.ar,
            worldSession,
            worldData,
            worldKey,
            worldDimension,
            dedicatedServer.H.create(11),
            (worldData.C()),
            biomeSeed,
            if (creator.environment() == World.Environment.NORMAL) spawners else ImmutableList.of(),
            true,
            creator.environment(),
            generator,
            biomeProvider
        )

        // Checked after the level is constructed. If the reflected map exists but has no
        // lowercased entry for this name, null is returned before initialization. A null map skips
        // the check.
        val worlds = server.getProperty<Any>("worlds", isStatic = false) as Map<String, World>?
        // 如果不存在相应子世界则跳出
        if (worlds?.containsKey(name.lowercase()) == false) {
            return null
        }

        // The same worldData object serves as both the IWorldDataServer and the SaveData
        // arguments, and its A() result supplies the WorldOptions.
        initWorld(worldServer, worldData, worldData, worldData.A())

        worldServer.a(true, true)

        // 将新创建的世界加入到服务器
        dedicatedServer.addLevel(worldServer)

        val internalWorld = worldServer.world

        // Every new world gets the same fixed rules: items are kept on death, and mob spawning,
        // griefing, the daylight and weather cycles, command block output and fire tick are all
        // off. Autosave is also off.
        internalWorld.setGameRule(GameRule.KEEP_INVENTORY, true)
        internalWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false)
        internalWorld.setGameRule(GameRule.MOB_GRIEFING, false)
        internalWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
        internalWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
        internalWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
        internalWorld.setGameRule(GameRule.DO_FIRE_TICK, false)
        internalWorld.isAutoSave = false
        // Set before prepareLevels runs, so the caller's preload flag is already in place when the
        // level is prepared.
        internalWorld.keepSpawnInMemory = preload

        dedicatedServer.prepareLevels(worldServer.k().a.E, worldServer)

        // This call on the level is made only when the four-argument constructor was found.
        if (this.spigotCraftWorldInfo != null) {
            worldServer.P.a()
        }

        // WorldLoadEvent is fired only when the plugin's dungeonCreateLoadEvent flag is on;
        // otherwise listeners never see this load.
        if (DungeonPlus.pluginManager.dungeonCreateLoadEvent) {
            pluginManager.callEvent(WorldLoadEvent(internalWorld))
        }

        return internalWorld
    }

    /**
     * Called by createWorld after the level is built and before it is added to the server. The
     * sequence is: attach the generator's populators, apply the stored world border, fire
     * WorldInitEvent, then run one-time initialization unless the data's p() reports true.
     */
    fun initWorld(
        worldServer: WorldServer,
        iWorldDataServer: IWorldDataServer,
        saveData: SaveData,
        worldOptions: WorldOptions
    ) {
        val flag: Boolean = saveData.C()

        if (worldServer.generator != null) {
            // Populators come from the world's own generator and are appended to any populators
            // already on the world.
            worldServer.world.populators += (worldServer.generator.getDefaultPopulators(worldServer.world))
        }

        val worldBorder = worldServer.q_()
        worldBorder.a(iWorldDataServer.r())

        server.pluginManager.callEvent(WorldInitEvent(worldServer.world))

        if (!iWorldDataServer.p()) {
            try {
                // The console methods are resolved by name and arguments at runtime. Any failure
                // here, including a failed lookup, is caught below as a Throwable and turned into
                // a crash report.
                console!!.invokeMethod<Any>("a", worldServer, iWorldDataServer, worldOptions.d(), flag)
                iWorldDataServer.c(true)
                if (flag) {
                    console!!.invokeMethod<Any>("a", console!!.aV())
                }
            } catch (throwable: Throwable) {
                // The crash report is attached to the level on a best-effort basis. Errors while
                // attaching are ignored, so the ReportedException is always thrown with the
                // original cause.
                val crashreport = CrashReport.a(throwable, "Exception initializing level")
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
