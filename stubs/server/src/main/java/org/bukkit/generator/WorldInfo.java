// Stand-in for the Bukkit API (org.bukkit.generator.WorldInfo): only the members this project calls.
package org.bukkit.generator;

public interface WorldInfo {
}
