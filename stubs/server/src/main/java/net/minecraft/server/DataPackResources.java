// Stand-in for Minecraft 1.17 (net.minecraft.server): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server;

import net.minecraft.server.packs.resources.IResourceManager;

public class DataPackResources {
    /** The resource manager. */
    public IResourceManager i() {
        return null;
    }
}
