// Stand-in for Minecraft 1.19.3-1.20.2 (net.minecraft.server): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server;

import net.minecraft.core.IRegistryCustom;
import net.minecraft.world.level.WorldDataConfiguration;

public class WorldLoader {
    /** What the server's data packs loaded. */
    public static class a {
        public WorldDataConfiguration dataConfiguration() {
            return null;
        }

        public IRegistryCustom.Dimension datapackWorldgen() {
            return null;
        }

        public IRegistryCustom.Dimension datapackDimensions() {
            return null;
        }

        /** The data configuration. */
        public WorldDataConfiguration b() {
            return null;
        }

        /** The world generation registries. */
        public IRegistryCustom.Dimension c() {
            return null;
        }

        /** The dimension registries. */
        public IRegistryCustom.Dimension d() {
            return null;
        }
    }
}
