// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.storage): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public interface SaveData {
    /** The generator settings (the world options from 1.19.3 on). */
    WorldOptions A();

    /** Whether this is a debug world. */
    boolean C();
}
