// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.IProgressUpdate): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public interface IProgressUpdate {
    void a(String s);

    void a(int i);

    void c(String s);
}
