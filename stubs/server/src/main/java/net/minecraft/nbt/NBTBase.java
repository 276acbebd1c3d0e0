// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.nbt): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.nbt;

public interface NBTBase {
}
