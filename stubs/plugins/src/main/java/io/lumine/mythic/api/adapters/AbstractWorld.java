// Stand-in for MythicMobs 5's AbstractWorld: only what the stand-in's own locations need.
package io.lumine.mythic.api.adapters;

public interface AbstractWorld {

    String getName();
}
