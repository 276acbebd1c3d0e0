// Stand-in for MythicMobs 4's AbstractWorld: only what the stand-in's own locations need.
package io.lumine.xikage.mythicmobs.adapters;

public interface AbstractWorld {

    String getName();
}
