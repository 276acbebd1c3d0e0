// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.IWorldAccess): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public interface IWorldAccess {
}
