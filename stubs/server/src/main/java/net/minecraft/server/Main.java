// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server;

import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.DataFixer;
import java.util.function.BooleanSupplier;
import net.minecraft.core.IRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.DimensionManager;
import net.minecraft.world.level.dimension.WorldDimension;
import net.minecraft.world.level.levelgen.GeneratorSettings;
import net.minecraft.world.level.storage.Convertable;

public class Main {
    /**
     * Empty here, as are both a overloads, so no world is upgraded, unlike the server's Main,
     * which rewrites saved world data.
     */
    public static void convertWorld(Convertable.ConversionSession session, DataFixer dataFixer, boolean eraseCache,
                                    BooleanSupplier running, ImmutableSet<ResourceKey<DimensionManager>> worlds) {
    }

    public static void a(Convertable.ConversionSession session, DataFixer dataFixer, boolean eraseCache,
                         BooleanSupplier running, GeneratorSettings settings) {
    }

    public static void a(Convertable.ConversionSession session, DataFixer dataFixer, boolean eraseCache,
                         BooleanSupplier running, IRegistry<WorldDimension> dimensions) {
    }
}
