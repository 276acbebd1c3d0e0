// Stand-in for Minecraft 1.17-1.18.2 (net.minecraft.world.level.levelgen): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.levelgen;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.world.level.biome.WorldChunkManager;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** One class for several versions: a field's name (and the constructor's form) is the one a version gives it. */
public class ChunkGeneratorAbstract extends ChunkGenerator {
    /** The registries it draws on. */
    public IRegistry<?> b, k, i;
    public long j, e;
    /** The noise settings. */
    public Supplier<?> g, f;
    public Holder<?> h;

    public ChunkGeneratorAbstract(WorldChunkManager biomeSource, long seed, Supplier<?> settings) {
    }

    public ChunkGeneratorAbstract(IRegistry<?> noises, WorldChunkManager biomeSource, long seed, Supplier<?> settings) {
    }

    public ChunkGeneratorAbstract(IRegistry<?> structures, IRegistry<?> noises, WorldChunkManager biomeSource, long seed,
                                  Holder<?> settings) {
    }
}
