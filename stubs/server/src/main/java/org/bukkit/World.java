// Stand-in for the Bukkit API (org.bukkit.World): only the members this project calls.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    UUID getUID();

    File getWorldFolder();

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    Chunk[] getLoadedChunks();

    boolean unloadChunk(int x, int z, boolean save);

    List<Player> getPlayers();

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    void strikeLightningEffect(Location location);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
                       double extra);

    void save();

    boolean isAutoSave();

    void setAutoSave(boolean value);

    boolean getKeepSpawnInMemory();

    void setKeepSpawnInMemory(boolean keepLoaded);

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    String getGameRuleValue(String rule);

    boolean setGameRuleValue(String rule, String value);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    List<BlockPopulator> getPopulators();

    enum Environment {
        NORMAL(0), NETHER(-1), THE_END(1);

        private final int id;

        Environment(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
