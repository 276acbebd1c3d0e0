// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.MethodProfiler): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class MethodProfiler {
}
