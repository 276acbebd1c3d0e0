// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.Convertable): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public interface Convertable {
    boolean isConvertable(String name);

    boolean convert(String name, IProgressUpdate progress);
}
