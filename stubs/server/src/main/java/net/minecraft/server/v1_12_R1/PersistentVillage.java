// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.PersistentVillage): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class PersistentVillage {
    private final String id;

    public PersistentVillage(String id) {
        this.id = id;
    }
}
