// Stand-in for Citizens' SpawnReason: the reasons this project and the stand-in pass.
package net.citizensnpcs.api.event;

public enum SpawnReason {
    PLUGIN,
    RESPAWN
}
