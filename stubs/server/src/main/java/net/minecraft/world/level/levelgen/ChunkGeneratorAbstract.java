// Stand-in for Minecraft 1.17 (net.minecraft.world.level.levelgen): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.levelgen;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.world.level.biome.WorldChunkManager;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ChunkGeneratorAbstract extends ChunkGenerator {
    /** The noise settings. */
    public Supplier<?> g;

    public ChunkGeneratorAbstract(WorldChunkManager biomeSource, long seed, Supplier<?> settings) {
    }

    public IRegistry<?> b;
    public IRegistry<?> k;
    public long j;
    public Holder<?> h;

    public ChunkGeneratorAbstract(IRegistry<?> structures, IRegistry<?> noises, WorldChunkManager biomeSource, long seed,
                                  Holder<?> settings) {
    }

    public IRegistry<?> i;
    public long e;
    public Supplier<?> f;

    public ChunkGeneratorAbstract(IRegistry<?> noises, WorldChunkManager biomeSource, long seed, Supplier<?> settings) {
    }
}
