// Stand-in for Minecraft 1.19.3-1.20.2 (net.minecraft.core.registries): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.dimension.WorldDimension;

/** The keys of the worlds' and of the dimensions' registries, by version. */
public class Registries {
    public static final ResourceKey<IRegistry<World>> aA = null, aF = null, aH = null;
    public static final ResourceKey<IRegistry<WorldDimension>> aB = null, aG = null, aI = null;
}
