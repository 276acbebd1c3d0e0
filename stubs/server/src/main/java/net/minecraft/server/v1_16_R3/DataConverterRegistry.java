// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import com.mojang.datafixers.DataFixer;

public class DataConverterRegistry {
    public static DataFixer a() {
        return null;
    }
}
