// Stand-in for the Bukkit API (org.bukkit.WorldCreator): only the members this project calls.
package org.bukkit;

import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private long seed = new java.util.Random().nextLong();
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator;
    private BiomeProvider biomeProvider;
    private WorldType type = WorldType.NORMAL;
    private boolean generateStructures = true;
    private String generatorSettings = "";
    private boolean hardcore;

    public WorldCreator(String name) {
        if (name == null) {
            throw new IllegalArgumentException("A world needs a name");
        }
        this.name = name;
    }

    public String name() {
        return name;
    }

    public long seed() {
        return seed;
    }

    public World.Environment environment() {
        return environment;
    }

    public WorldCreator environment(World.Environment env) {
        this.environment = env;
        return this;
    }

    public WorldType type() {
        return type;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public BiomeProvider biomeProvider() {
        return biomeProvider;
    }

    public String generatorSettings() {
        return generatorSettings;
    }

    public boolean generateStructures() {
        return generateStructures;
    }

    public boolean hardcore() {
        return hardcore;
    }

    public WorldCreator hardcore(boolean hardcore) {
        this.hardcore = hardcore;
        return this;
    }

    public World createWorld() {
        return Bukkit.createWorld(this);
    }
}
