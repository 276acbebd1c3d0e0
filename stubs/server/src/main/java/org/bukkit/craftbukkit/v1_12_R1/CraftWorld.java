// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.CraftWorld): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.v1_12_R1.EnumDifficulty;
import net.minecraft.server.v1_12_R1.WorldServer;
import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftChest;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftHumanEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftProjectile;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

/** A world of the in-memory server: a folder, a spawn point, entities, blocks and loaded chunks kept in memory. */
public class CraftWorld implements World {
    private final CraftServer server;
    private final WorldServer handle;
    private final ChunkGenerator generator;
    private final Environment environment;
    private final String name;
    private final UUID uid;
    private final File folder;
    private Location spawn;
    private final List<CraftEntity> entities = new CopyOnWriteArrayList<>();
    private final Map<Long, Material> types = new ConcurrentHashMap<>();
    private final Map<Long, Byte> data = new ConcurrentHashMap<>();
    private final Map<Long, CraftInventory> chests = new ConcurrentHashMap<>();
    private final Map<Long, CraftChunk> loadedChunks = new ConcurrentHashMap<>();
    private final List<BlockPopulator> populators = new CopyOnWriteArrayList<>();
    private final List<ShownParticle> particles = new CopyOnWriteArrayList<>();
    private boolean autoSave = true;
    private boolean keepSpawnInMemory = true;

    /** Made by WorldServer, which registers it with the server. */
    public CraftWorld(CraftServer server, WorldServer handle, ChunkGenerator generator, Environment environment) {
        this.server = server;
        this.handle = handle;
        this.generator = generator;
        this.environment = environment == null ? Environment.NORMAL : environment;
        this.name = handle.getWorldData().getName();
        // The UID is a name-based UUID of "World:" plus the world's name, so a world with the same
        // name always gets the same UID; CraftBukkit instead keeps a random UUID in the world
        // folder's uid.dat.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.folder = handle.getDataManager().getDirectory();
        // Here the spawn starts at this fixed point; CraftBukkit takes the spawn from the world's
        // saved level data.
        this.spawn = new Location(this, 0.5, 64, 0.5);
        folder.mkdirs();
    }

    public WorldServer getHandle() {
        return handle;
    }

    // ---- blocks and chunks (kept in memory) ----

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** The stored type at a position (air where nothing was set). */
    public Material getTypeAt(int x, int y, int z) {
        return types.getOrDefault(key(x, y, z), Material.AIR);
    }

    public byte getDataAt(int x, int y, int z) {
        return data.getOrDefault(key(x, y, z), (byte) 0);
    }

    /** Sets a block; a chest keeps its inventory while it stays a chest. */
    public void setBlockAt(int x, int y, int z, Material type, byte value) {
        long k = key(x, y, z);
        if (type == null || type == Material.AIR) {
            types.remove(k);
            data.remove(k);
        } else {
            types.put(k, type);
            data.put(k, value);
        }
        if (type != Material.CHEST && type != Material.TRAPPED_CHEST) {
            chests.remove(k);
        }
    }

    /** The inventory of the chest at a position (made on first use). */
    public CraftInventory chestInventory(int x, int y, int z, CraftChest holder) {
        return chests.computeIfAbsent(key(x, y, z), k -> new CraftInventory(holder, InventoryType.CHEST, 27, "Chest"));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        getChunkAt(x >> 4, z >> 4);
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The chunk, loaded if it was not. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        return loadedChunks.computeIfAbsent(chunkKey(x, z), k -> new CraftChunk(this, x, z));
    }

    @Override
    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return loadedChunks.values().toArray(new Chunk[0]);
    }

    /** Fires ChunkUnloadEvent; unless cancelled, the chunk is no longer loaded (its blocks stay). */
    @Override
    public boolean unloadChunk(int x, int z, boolean save) {
        CraftChunk chunk = loadedChunks.get(chunkKey(x, z));
        if (chunk == null) {
            return true;
        }
        ChunkUnloadEvent event = new ChunkUnloadEvent(chunk);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        loadedChunks.remove(chunkKey(x, z));
        return true;
    }

    /** Forgets the loaded chunks without events (the world is being unloaded). */
    public void forgetChunks() {
        loadedChunks.clear();
    }

    /** A particle is only an effect: it is kept for two seconds, for the console's particles verb to show. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        // Nothing is sent to players; CraftBukkit sends particle packets to the players near the
        // location. Here the particle is only recorded, and count, offsets and extra are ignored.
        long now = System.currentTimeMillis();
        particles.removeIf(shown -> shown.time < now - 2000);
        particles.add(new ShownParticle(now, particle, location.clone()));
    }

    /** The particles spawned in this world in the last two seconds. */
    public List<ShownParticle> recentParticles() {
        long now = System.currentTimeMillis();
        List<ShownParticle> out = new ArrayList<>();
        for (ShownParticle shown : particles) {
            if (shown.time >= now - 2000) {
                out.add(shown);
            }
        }
        return out;
    }

    /** One particle spawned at a location at a time. */
    public static final class ShownParticle {
        public final long time;
        public final Particle particle;
        public final Location location;

        ShownParticle(long time, Particle particle, Location location) {
            this.time = time;
            this.particle = particle;
            this.location = location;
        }
    }

    @Override
    public void save() {
        // Saving only makes sure the folder exists; CraftBukkit writes the loaded chunks and the
        // level data to disk, while here blocks live only in the in-memory maps.
        folder.mkdirs();
    }

    @Override
    public boolean isAutoSave() {
        return autoSave;
    }

    @Override
    public void setAutoSave(boolean value) {
        this.autoSave = value;
    }

    @Override
    public boolean getKeepSpawnInMemory() {
        return keepSpawnInMemory;
    }

    @Override
    public void setKeepSpawnInMemory(boolean keepLoaded) {
        // Only the flag changes; in CraftBukkit, setting it also loads or unloads the chunks
        // around the spawn.
        this.keepSpawnInMemory = keepLoaded;
    }

    @Override
    public Difficulty getDifficulty() {
        return Difficulty.getByValue(handle.getWorldData().getDifficulty().ordinal());
    }

    @Override
    public void setDifficulty(Difficulty difficulty) {
        handle.getWorldData().setDifficulty(EnumDifficulty.getById(difficulty.getValue()));
    }

    @Override
    public String getGameRuleValue(String rule) {
        return rule == null ? null : handle.getWorldData().w().get(rule);
    }

    @Override
    public boolean setGameRuleValue(String rule, String value) {
        if (rule == null || value == null || !handle.getWorldData().w().contains(rule)) {
            return false;
        }
        handle.getWorldData().w().set(rule, value);
        return true;
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        return setGameRuleValue(rule.getName(), String.valueOf(newValue));
    }

    @Override
    public List<BlockPopulator> getPopulators() {
        return populators;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public File getWorldFolder() {
        return folder;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e instanceof CraftPlayer && ((CraftPlayer) e).isOnline()) {
                out.add((Player) e);
            }
        }
        return out;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e instanceof LivingEntity) {
                out.add((LivingEntity) e);
            }
        }
        return out;
    }

    /** Puts an entity in this world's list (the host's own member; CraftEntity uses it when it moves). */
    public void addEntity(CraftEntity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        getChunkAt(entity.getLocation());
    }

    public void removeEntity(CraftEntity entity) {
        entities.remove(entity);
    }

    /** Adds the entity to the world and fires EntitySpawnEvent; a cancelled spawn leaves no entity. */
    public <T extends CraftEntity> T spawn(T entity) {
        addEntity(entity);
        server.registerEntity(entity);
        // This is always the plain EntitySpawnEvent; CraftBukkit fires CreatureSpawnEvent for
        // living entities and ItemSpawnEvent for items, so listeners of those subclasses hear
        // nothing here.
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            entity.remove();
        }
        return entity;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        UUID id = UUID.randomUUID();
        switch (type) {
            case ARMOR_STAND:
                return spawn(new CraftArmorStand(server, id, at));
            case ARROW:
                return spawn(new CraftArrow(server, id, at));
            case SNOWBALL:
                return spawn(new CraftProjectile(server, type, id, at));
            // CraftBukkit refuses to spawn the player type, but here it makes a human entity.
            case PLAYER:
                // a human that is not an online player (as NPC plug-ins make)
                return spawn(new CraftHumanEntity(server, type, id, at));
            default:
                // Other non-living types, such as boats, minecarts or primed TNT, throw here,
                // though CraftBukkit can spawn them.
                if (!type.isSpawnable() || !type.isAlive()) {
                    throw new IllegalArgumentException("Cannot spawn an entity for " + type);
                }
                return spawn(new CraftLivingEntity(server, type, id, at));
        }
    }

    /** Drops an item entity at the location. */
    @Override
    public Item dropItem(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        return spawn(new CraftItem(server, UUID.randomUUID(), at, item));
    }

    /** Only an effect: nothing is hurt and nothing is recorded. */
    @Override
    public void strikeLightningEffect(Location location) {
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
