// Stand-in for Minecraft 1.19.3 (org.bukkit.craftbukkit.v1_19_R2.generator): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_19_R2.generator;

import org.bukkit.generator.WorldInfo;

public abstract class CraftWorldInfo implements WorldInfo {
}
