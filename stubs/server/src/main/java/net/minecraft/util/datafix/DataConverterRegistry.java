// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.util.datafix): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public class DataConverterRegistry {
    public static DataFixer a() {
        return null;
    }
}
