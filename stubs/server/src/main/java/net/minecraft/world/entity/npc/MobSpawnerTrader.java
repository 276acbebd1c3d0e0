// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.entity.npc): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.entity.npc;

import net.minecraft.world.level.MobSpawner;
import net.minecraft.world.level.storage.IWorldDataServer;

public class MobSpawnerTrader implements MobSpawner {
    public MobSpawnerTrader(IWorldDataServer worldData) {
    }
}
