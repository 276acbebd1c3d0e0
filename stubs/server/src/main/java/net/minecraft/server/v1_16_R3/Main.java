// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.DataFixer;
import java.util.function.BooleanSupplier;

public class Main {
    public static void convertWorld(Convertable.ConversionSession session, DataFixer dataFixer, boolean eraseCache,
                                    BooleanSupplier running, ImmutableSet<ResourceKey<World>> worlds) {
    }
}
