/*
 * Creates, registers and unregisters Bukkit worlds for dungeons on a 1.13 CraftBukkit server by
 * working with the server's internal world classes directly. The init block reads the internal
 * MinecraftServer and CraftServer's world map by reflection. createWorld picks a free dimension
 * id, builds the save handler, world data and WorldServer, and applies fixed game rules. It then
 * loads spawn and forced chunks, and defers registration in the dimension map and the world events
 * to submitted tasks. Each add/remove pair edits only one of the two maps, CraftServer's name map
 * or the MinecraftServer dimension map.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.Field
import java.util.Locale
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.Logger
import net.minecraft.server.v1_13_R2.ChunkCoordIntPair
import net.minecraft.server.v1_13_R2.DimensionManager
import net.minecraft.server.v1_13_R2.EntityTracker
import net.minecraft.server.v1_13_R2.EnumDifficulty
import net.minecraft.server.v1_13_R2.EnumGamemode
import net.minecraft.server.v1_13_R2.ForcedChunk
import net.minecraft.server.v1_13_R2.IDataManager
import net.minecraft.server.v1_13_R2.MinecraftServer
import net.minecraft.server.v1_13_R2.PersistentCollection
import net.minecraft.server.v1_13_R2.PersistentVillage
import net.minecraft.server.v1_13_R2.ServerNBTManager
import net.minecraft.server.v1_13_R2.WorldData
import net.minecraft.server.v1_13_R2.WorldManager
import net.minecraft.server.v1_13_R2.WorldServer
import net.minecraft.server.v1_13_R2.WorldSettings
import net.minecraft.server.v1_13_R2.WorldType
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_13_R2.CraftServer
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftInventoryDoubleChest
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.PluginManager
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.setProperty
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class WorldVersion13 : WorldCreatorAPI() {
    val version: Int = MinecraftVersion.major

    /**
     * Taken from CraftServer's private console field in init; if that lookup fails it stays null,
     * and the !! uses in createWorld throw NullPointerException.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()
    private val server: CraftServer = Bukkit.getServer() as CraftServer
    /**
     * Live reference to CraftServer's private name-to-world map, keyed by lowercase world name;
     * createWorld reads it to confirm the new world was registered.
     */
    private var worlds: Map<String, net.minecraft.server.v1_13_R2.World>? = null
    private val logger: Logger = Bukkit.getLogger()
    private val originalFilter = logger.filter
    /**
     * Dimension ids already handed out by createWorld but not yet put into worldServer. An id
     * leaves the set when the deferred registration task runs or when creation returns null, so
     * two creations in that gap never share an id.
     */
    private val reservedDimensions = mutableSetOf<Int>()
    // hides INFO log records while a world is being created
    private val closeFilter: Filter = Filter {
        it.level != Level.INFO
    }

    /**
     * Each of the three caught reflection errors is only printed, which leaves console and worlds
     * null.
     */
    init {
        val fConsole: Field
        val fWorlds: Field
        try {
            fConsole = CraftServer::class.java.getDeclaredField("console")
            fConsole.setAccessible(true)
            fWorlds = CraftServer::class.java.getDeclaredField("worlds")
            fWorlds.setAccessible(true)
            console = fConsole.get(server) as MinecraftServer
            worlds = fWorlds[server] as Map<String, net.minecraft.server.v1_13_R2.World>
        } catch (exception: NoSuchFieldException) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        } catch (exception: IllegalAccessException) {
            exception.printStackTrace()
        }
    }

    /**
     * Installs the filter that drops INFO records; the dungeon overload of createWorld calls this
     * before building and startInfo afterwards.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    /**
     * Restores the filter the logger had when this object was built, which may be null.
     */
    override fun startInfo() {
        logger.filter = originalFilter
    }

    override fun getChestItems(inventory: Inventory): List<ItemStack> {
        val items: MutableList<ItemStack> = ArrayList<ItemStack>()
        // A double chest is read as its left half then its right half, one entry per slot, so a
        // 27+27 chest yields 54 entries.
        if (inventory is CraftInventoryDoubleChest) {
            items.addAll(inventory.leftSide.storageContents.toList())
            items.addAll(inventory.rightSide.storageContents.toList())
        } else
            items.addAll(inventory.storageContents)
        return items
    }

    override fun removeCraftWorld(world: World) {
        // Reads the private worlds map through Reflex without remapping and removes the lowercase
        // name; nothing happens if the property comes back null.
        val worlds = server.getProperty<LinkedHashMap<String, World>>("worlds", remap = false)
        worlds?.remove(world.name.lowercase(Locale.ROOT))
    }

    override fun removeMinecraftServerWorld(world: World) {
        world as CraftWorld
        // Drops the dimension-id entry from the internal worldServer map; does nothing when
        // console is null.
        console?.worldServer?.remove(world.handle.dimension)
    }

    override fun addCraftWorld(world: World) {
        server.addWorld(world)
    }

    override fun addMinecraftServerWorld(world: World) {
        world as CraftWorld
        // Registers the handle under its own dimension id, replacing any world already mapped to
        // that id.
        console?.worldServer?.put(world.handle.dimension, world.handle)
    }

    override fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World? {
        // The INFO filter covers only the build; finally restores the old filter even if
        // createWorld throws, and sendCreateInfo still runs when the result is null.
        endInfo()
        val dungeonWorld: World? = try {
            createWorld(creator)
        } finally {
            startInfo()
        }
        val dungeonTeam: Team = dungeon.team
        sendCreateInfo(dungeon, dungeonTeam, key)
        return dungeonWorld
    }

    override fun createWorld(creator: WorldCreator, preload: Boolean, mapName: String?): World? {
        val name = creator.name()
        var generator = creator.generator()
        val folder = File(worldContainer, name)
        val world = server.getWorld(name)
        var worlddata: WorldData?
        val type = WorldType.getType(creator.type().getName())
        var worldSettings: WorldSettings? = null
        val hardcore = false
        val generateStructures = creator.generateStructures()
        // An already loaded world with this name is returned as is, so no dimension is reserved
        // and nothing below runs.
        if (world != null) {
            return world
        }

        // With no generator on the creator, the server's configured generator for this name is
        // used, which may also be null.
        if (generator == null) generator = server.getGenerator(name)
        console!!.convertWorld(name)
        // Dimension ids start from nextDimension(3010) and move up until no loaded WorldServer
        // uses the id and no world still awaiting registration holds it, so each dungeon world
        // gets its own dimension.
        var dimension = nextDimension(3010)

        // skip dimension ids already taken by loaded worlds
        while (reservedDimensions.contains(dimension) || console?.worlds?.any { (it as WorldServer).dimension.dimensionID == dimension } == true) dimension = nextDimension(dimension)
        // Reserved before the world exists because worldServer registration happens later in a
        // submitted task, and until then nothing else marks the id as taken.
        reservedDimensions.add(dimension)

        val sdm: IDataManager = ServerNBTManager(
            worldContainer, name,
            server.server,
            server.handle.server.dataConverterManager
        )
        val persistentcollection = PersistentCollection(sdm)
        worlddata = sdm.worldData

        // Only a world with no saved level data gets new settings: creator seed, server default
        // game mode, structure flag, non-hardcore and creator type. Generator settings apply only
        // when they parse to a JSON object.
        if (worlddata == null) {
            worldSettings = WorldSettings(creator.seed(), EnumGamemode.getById(server.defaultGameMode.value), generateStructures, hardcore, type)
            val parsedSettings = JsonParser().parse(creator.generatorSettings())

            if (parsedSettings.isJsonObject) worldSettings.setGeneratorSettings(parsedSettings.asJsonObject)
            worlddata = WorldData(worldSettings, name)
        }

        worlddata.checkName(name)

        // These game rules are written on every call, overriding whatever a saved world had.
        worlddata.w().apply {
            set("keepInventory", "true", console)
            set("doMobSpawning", "false", console)
            set("mobGriefing", "false", console)
            set("doDaylightCycle", "false", console)
            set("doWeatherCycle", "false", console)
            set("commandBlockOutput", "false", console)
            set("doFireTick", "false",console)
        }

        // Id and both names come from the chosen dimension and world name; the lambda looks up a
        // dimension manager by the creator environment's id, and !! throws if that lookup gives
        // null.
        val internalDimension = DimensionManager(dimension, name, name) {
            val manager = DimensionManager.a(creator.environment().id)!!
            manager.e()
        }

        val internal = WorldServer(
            console,
            sdm,
            persistentcollection,
            worlddata,
            internalDimension,
            console!!.methodProfiler,
            creator.environment(),
            generator
        ).i_()
        // When af() is null, a new PersistentVillage for this name is written into the private
        // villages field and a console message is sent.
        if (internal.af() == null) {
            console().sendMessage("§cDungeon $name village is null §a(fixed)")
            internal.setProperty("villages", PersistentVillage(name), remap = false)
        }
        // The world is expected in CraftServer's map under its lowercase name by now; if it is
        // absent, the reserved id is released and null is returned.
        if (!worlds!!.containsKey(name.lowercase(Locale.ROOT))) {
            reservedDimensions.remove(dimension)
            return null
        }

        // worldSettings is non-null only for a newly created world, so saved worlds keep their
        // stored settings.
        if (worldSettings != null) internal.a(worldSettings)

        internal.tracker = EntityTracker(internal)
        internal.addIWorldAccess(WorldManager(console, internal))
        // Difficulty EASY and both spawn flags are set on every world, new or loaded from disk.
        internal.worldData.difficulty = EnumDifficulty.EASY
        internal.setSpawnFlags(true, true)

        // Deferred to a submitted task that puts the world into the internal dimension map and
        // releases its id from reservedDimensions. WorldInitEvent fires only if
        // dungeonCreateInitEvent is enabled.
        submit {
            console!!.worldServer[internal.dimension] = internal
            reservedDimensions.remove(dimension)
            if (DungeonPlus.pluginManager.dungeonCreateInitEvent) pluginManager.callEvent(WorldInitEvent(internal.world))
        }

        internal.world.isAutoSave = false

        initChunk(internal, preload)
        // Forced chunks stored under the chunks key for this dimension are read back; each packed
        // long becomes an x/z pair and that chunk is loaded.
        val dimensionmanager = internalDimension.e().dimensionManager
        val forcedChunk = persistentcollection.get(
            dimensionmanager, { ForcedChunk(it) }, "chunks"
        ) as ForcedChunk?

        if (forcedChunk != null) {
            val longiterator = forcedChunk.a().iterator()
            while (longiterator.hasNext()) {
                val k = longiterator.nextLong()
                val chunkcoordintpair = ChunkCoordIntPair(k)
                internal.chunkProvider.getChunkAt(chunkcoordintpair.x, chunkcoordintpair.z, true, true)
            }
        }

        // WorldLoadEvent goes through a second submitted task, gated by the same flag.
        submit {
            if (DungeonPlus.pluginManager.dungeonCreateInitEvent) pluginManager.callEvent(WorldLoadEvent(internal.world))
        }

        return internal.world
    }

    /**
     * When keepSpawnInMemory is true, loads a 25 by 25 chunk square around spawn. Offsets run from
     * -196 to 188 in steps of 16, and (x + offset) shr 4 floors to a chunk index, so spawn x 0
     * gives chunks -13 through 11.
     */
    private fun initChunk(internal: WorldServer, keepSpawnInMemory: Boolean) {
        if (keepSpawnInMemory) {
            val short1 = 196
            var i = System.currentTimeMillis()
            var j = -short1
            while (j <= short1) {
                var k = -short1
                while (k <= short1) {
                    val l = System.currentTimeMillis()
                    if (l < i) {
                        i = l
                    }
                    if (l > i + 1000L) {
                        i = l
                    }
                    val chunkcoordinates = internal.spawn
                    internal.chunkProvider.getChunkAt(chunkcoordinates.x + j shr 4, chunkcoordinates.z + k shr 4, true, true)
                    k += 16
                }
                j += 16
            }
        }
    }
}
