// Stand-in for the Bukkit API (org.bukkit.generator.BiomeProvider): only the members this project calls.
package org.bukkit.generator;

/** Newer Bukkit API (biomes by world); nothing on 1.12.2 reaches it. */
public abstract class BiomeProvider {
}
