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
            throw new IllegalArgumentException("World name cannot be null");
        }
        this.name = name;
    }

    public String name() {
        return name;
    }

    public long seed() {
        return seed;
    }

    public WorldCreator seed(long seed) {
        this.seed = seed;
        return this;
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

    public WorldCreator type(WorldType type) {
        this.type = type;
        return this;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public BiomeProvider biomeProvider() {
        return biomeProvider;
    }

    public WorldCreator biomeProvider(BiomeProvider provider) {
        this.biomeProvider = provider;
        return this;
    }

    public String generatorSettings() {
        return generatorSettings;
    }

    public WorldCreator generatorSettings(String settings) {
        this.generatorSettings = settings;
        return this;
    }

    public boolean generateStructures() {
        return generateStructures;
    }

    public WorldCreator generateStructures(boolean generate) {
        this.generateStructures = generate;
        return this;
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
