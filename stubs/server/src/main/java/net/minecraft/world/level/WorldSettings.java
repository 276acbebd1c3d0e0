// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level;

import net.minecraft.world.EnumDifficulty;

public final class WorldSettings {
    /**
     * Both constructors ignore their arguments, which the real class keeps as the world's
     * settings.
     */
    public WorldSettings(String name, EnumGamemode gamemode, boolean hardcore, EnumDifficulty difficulty,
                         boolean allowCommands, GameRules gameRules, DataPackConfiguration datapacks) {
    }

    public WorldSettings(String name, EnumGamemode gamemode, boolean hardcore, EnumDifficulty difficulty,
                         boolean allowCommands, GameRules gameRules, WorldDataConfiguration dataConfiguration) {
    }
}
