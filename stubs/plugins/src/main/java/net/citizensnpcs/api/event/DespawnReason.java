// Stand-in for Citizens' DespawnReason: the reasons this project and the stand-in pass.
package net.citizensnpcs.api.event;

public enum DespawnReason {
    PENDING_RESPAWN,
    PLUGIN,
    REMOVAL
}
