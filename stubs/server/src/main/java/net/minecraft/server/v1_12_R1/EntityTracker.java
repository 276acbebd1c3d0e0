// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.EntityTracker): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class EntityTracker {
    private final WorldServer world;

    public EntityTracker(WorldServer world) {
        this.world = world;
    }
}
