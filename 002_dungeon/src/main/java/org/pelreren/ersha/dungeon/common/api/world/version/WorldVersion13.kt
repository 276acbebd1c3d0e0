/*
 * Creates and loads Bukkit worlds for dungeons on a 1.13 server by building the NMS WorldServer
 * directly instead of going through Bukkit's own world creation. The init block reads the server's
 * console and its name-to-world map from CraftServer by reflection, and createWorld relies on
 * both. The dungeon overload hides INFO log records while the world is built, then sends creation
 * info. The core overload picks a free dimension id, builds world data and a WorldServer, applies
 * fixed game rules and loads chunks. It leaves registration and the init and load events to submit
 * tasks, so reservedDimensions holds ids between a call and its scheduled task.
 */
package org.pelreren.ersha.dungeon.common.api.world.version

import com.google.gson.JsonParser
import java.io.File
import java.util.function.Function
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.LogRecord
import net.minecraft.server.v1_13_R2.ChunkCoordIntPair
import net.minecraft.server.v1_13_R2.DimensionManager
import net.minecraft.server.v1_13_R2.EntityTracker
import net.minecraft.server.v1_13_R2.EnumDifficulty
import net.minecraft.server.v1_13_R2.EnumGamemode
import net.minecraft.server.v1_13_R2.ForcedChunk
import net.minecraft.server.v1_13_R2.IDataManager
import net.minecraft.server.v1_13_R2.MinecraftServer
import net.minecraft.server.v1_13_R2.PersistentCollection
import net.minecraft.server.v1_13_R2.ServerNBTManager
import net.minecraft.server.v1_13_R2.World
import net.minecraft.server.v1_13_R2.WorldData
import net.minecraft.server.v1_13_R2.WorldManager
import net.minecraft.server.v1_13_R2.WorldProvider
import net.minecraft.server.v1_13_R2.WorldServer
import net.minecraft.server.v1_13_R2.WorldSettings
import net.minecraft.server.v1_13_R2.WorldType
import org.bukkit.Bukkit
import org.bukkit.GameRule
import org.bukkit.WorldCreator
import org.bukkit.craftbukkit.v1_13_R2.CraftServer
import org.bukkit.event.world.WorldInitEvent
import org.bukkit.event.world.WorldLoadEvent
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class WorldVersion13 : WorldCreatorAPI() {
    val version = MinecraftVersion.major
    /**
     * Set by reflection in init; if the lookup fails it stays null, and createWorld's non-null
     * assertions on it then throw.
     */
    var console: MinecraftServer? = null
    var pluginManager: PluginManager = Bukkit.getPluginManager()
    private val server: CraftServer = Bukkit.getServer() as CraftServer
    /**
     * The server's world map, read by reflection; createWorld looks up the lowercase world name
     * here to tell whether the new WorldServer registered itself.
     */
    private var worlds: Map<String, World>? = null
    private val logger = Bukkit.getLogger()
    /**
     * Captured once at construction, so startInfo restores the filter that was active then, not
     * whichever one was set just before endInfo.
     */
    private val originalFilter = logger.filter
    private val closeFilter = Filter { isNotInfoRecord(it) }
    /**
     * Dimension ids already handed out whose worlds are not yet stored in console.worldServer; an
     * id leaves the set in the submit task, or at once if registration fails.
     */
    private val reservedDimensions = mutableSetOf<Int>()

    init {
        try {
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
     * Paired with startInfo: this installs closeFilter, which drops INFO records and lets every
     * other level through.
     */
    override fun endInfo() {
        logger.filter = closeFilter
    }

    override fun startInfo() {
        logger.filter = originalFilter
    }

    /**
     * The finally block restores the log filter even if creation throws; sendCreateInfo runs
     * whether or not a world was returned.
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

    /**
     * An already loaded world with the same name is returned unchanged, and preload decides
     * whether initChunk loads chunks around the spawn.
     */
    override fun createWorld(creator: WorldCreator, preload: Boolean): org.bukkit.World? {
        val name = creator.name()
        var generator = creator.generator()

        val filedirectory = File(worldContainer, name)
        val world = server.getWorld(name)
        val type = WorldType.getType(creator.type().name)
        val generateStructures = creator.generateStructures()
        if (world != null) {
            return world
        }
        // Falls back to the generator the server has configured for this world name.
        if (generator == null) {
            generator = server.getGenerator(name)
        }
        console!!.convertWorld(name)

        var dimension = 0
        dimension = nextDimension(3010)

        // Dimension ids are probed upward from nextDimension(3010) until no loaded WorldServer
        // uses the id and no world still awaiting registration holds it, so two dungeon worlds
        // never share a dimension id.
        while (reservedDimensions.contains(dimension) || this.console?.worlds?.any { (it as WorldServer).dimension.dimensionID == dimension } == true) {
            dimension = nextDimension(dimension)
        }
        // The id is reserved before the WorldServer exists, so a second call made before this
        // call's submit task runs skips it.
        reservedDimensions.add(dimension)
        val hardcore = false
        val sdm: IDataManager = ServerNBTManager(worldContainer, name, server.server, server.handle.server.dataConverterManager)
        val persistentcollection = PersistentCollection(sdm)
        var worlddata = sdm.worldData
        var worldSettings: WorldSettings? = null
        // No saved level data, so fresh settings come from the creator: its seed, the server's
        // default game mode, its structure flag and type, with hardcore off. Generator settings
        // are applied only when the creator's string parses to a JSON object.
        if (worlddata == null) {
            worldSettings = WorldSettings(creator.seed(), EnumGamemode.getById(server.defaultGameMode.value), generateStructures, hardcore, type)
            val parsedSettings = JsonParser().parse(creator.generatorSettings())
            if (parsedSettings.isJsonObject) {
                worldSettings.setGeneratorSettings(parsedSettings.asJsonObject)
            }

            worlddata = WorldData(worldSettings, name)
        }

        worlddata.checkName(name)
        val internalDimension = DimensionManager(dimension, name, name) { createWorldProvider(creator) }
        val worldServer = WorldServer(
            console, sdm, persistentcollection,
            worlddata, internalDimension, console!!.methodProfiler,
            creator.environment(), generator
        ).i_()
        // The world is expected to have registered itself with the server during initialisation
        if (!worlds!!.containsKey(name.lowercase())) {
            // Releases the reserved id so a later call can reuse it, and signals failure with
            // null.
            reservedDimensions.remove(dimension)
            return null
        }
        // worldSettings is non-null only on the fresh-data path, so a(worldSettings) runs only for
        // worlds without saved level data.
        if (worldSettings != null) {
            worldServer.a(worldSettings)
        }

        worldServer.tracker = EntityTracker(worldServer)
        worldServer.addIWorldAccess(WorldManager(this.console, worldServer))
        worldServer.worldData.setDifficulty(EnumDifficulty.EASY)
        worldServer.setSpawnFlags(true, true)
        // Storing the world in console.worldServer under its dimension and freeing the reserved id
        // happen together in this task. WorldInitEvent fires only when getDungeonCreateInitEvent
        // is on.
        submit {
            console!!.worldServer[worldServer.dimension] = worldServer
            reservedDimensions.remove(dimension)
            if (DungeonPlus.pluginManager.getDungeonCreateInitEvent()) {
                pluginManager.callEvent(WorldInitEvent(worldServer.world))
            }
        }
        val world1 = worldServer.world
        // Dungeon worlds keep inventories and have mob spawning, mob griefing, the daylight and
        // weather cycles, command block output, fire tick and autosave turned off.
        world1.setGameRule(GameRule.KEEP_INVENTORY, true)
        world1.setGameRule(GameRule.DO_MOB_SPAWNING, false)
        world1.setGameRule(GameRule.MOB_GRIEFING, false)
        world1.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false)
        world1.setGameRule(GameRule.DO_WEATHER_CYCLE, false)
        world1.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false)
        world1.setGameRule(GameRule.DO_FIRE_TICK, false)
        world1.setAutoSave(false)

        initChunk(worldServer, preload)
        val dimensionmanager = internalDimension.e().getDimensionManager()
        // Reads the forced-chunk data stored under "chunks", with createForcedChunk as the
        // factory. Each packed long is decoded by ChunkCoordIntPair into x and z, and that chunk
        // is loaded.
        val forcedChunk: ForcedChunk? = persistentcollection.get(dimensionmanager, Function { s: String -> createForcedChunk(s) }, "chunks")
        if (forcedChunk != null) {
            val iterator = forcedChunk.a().iterator()
            while (iterator.hasNext()) {
                val k = iterator.nextLong()
                val chunkcoordintpair = ChunkCoordIntPair(k)
                worldServer.getChunkProvider().getChunkAt(chunkcoordintpair.x, chunkcoordintpair.z, true, true)
            }
        }
        // Scheduled after the init task and behind the same flag, so WorldLoadEvent follows
        // WorldInitEvent.
        submit {
            if (DungeonPlus.pluginManager.getDungeonCreateInitEvent()) {
                pluginManager.callEvent(WorldLoadEvent(worldServer.world))
            }
        }
        return worldServer.world
    }

    /**
     * Offsets run from -196 to 188 in steps of 16 on both axes, which is 25 by 25 block positions
     * around the spawn. Each one is shifted right by 4, because infix shr binds looser than +.
     * With the spawn at x 0 this covers chunk x from -13 (-196 shr 4) to 11 (188 shr 4).
     */
    private fun initChunk(worldServer: WorldServer, keepSpawnInMemory: Boolean) {
        // 加载出生点周围的区块
        if (keepSpawnInMemory) {
            val short1 = 196
            var i = System.currentTimeMillis()
            for (k in -short1..short1 step 16) {
                var l = -short1
                while (l <= short1) {
                    val j1 = System.currentTimeMillis()
                    if (j1 < i) {
                        i = j1
                    }
                    if (j1 > i + 1000L) {
                        i = j1
                    }
                    val spawn = worldServer.spawn
                    val j2 = spawn.x + k shr 4
                    val k2 = spawn.z + l shr 4
                    val chunkProviderServer = worldServer.chunkProvider //保证这此参数（区块坐标位置）所在位置的区块已完成载入
                    chunkProviderServer.getChunkAt(
                        j2, k2, true,
                        true
                    )
                    l += 16
                }
            }
        }
    }

    /**
     * Used by closeFilter: it passes every record except those logged exactly at INFO.
     */
    private fun isNotInfoRecord(record: LogRecord): Boolean {
        return record.level != Level.INFO
    }

    /**
     * Asserts that DimensionManager.a returns a manager for the creator's environment id, then
     * returns that manager's e().
     */
    private fun createWorldProvider(creator: WorldCreator): WorldProvider {
        val manager = DimensionManager.a(creator.environment().id)!!
        return manager.e()
    }

    /**
     * Factory that persistentcollection.get uses for the "chunks" entry.
     */
    private fun createForcedChunk(name: String): ForcedChunk {
        return ForcedChunk(name)
    }
}
