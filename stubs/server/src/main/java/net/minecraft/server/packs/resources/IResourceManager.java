// Stand-in for Minecraft 1.17 (net.minecraft.server.packs.resources): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.packs.resources;

public interface IResourceManager {
}
