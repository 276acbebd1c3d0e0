// Stand-in for the Bukkit API (org.bukkit.generator.BlockPopulator): only the members this project calls.
package org.bukkit.generator;

/**
 * Bukkit's class declares an abstract populate method; this stub declares none.
 */
public abstract class BlockPopulator {
}
