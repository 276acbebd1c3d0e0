// Stand-in for Minecraft 1.17 (net.minecraft.core.registries): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.dimension.WorldDimension;

public class Registries {
    public static final ResourceKey<IRegistry<World>> aA = null;
    public static final ResourceKey<IRegistry<WorldDimension>> aB = null;

    public static final ResourceKey<IRegistry<World>> aF = null;
    public static final ResourceKey<IRegistry<WorldDimension>> aG = null;

    public static final ResourceKey<IRegistry<World>> aH = null;
    public static final ResourceKey<IRegistry<WorldDimension>> aI = null;
}
