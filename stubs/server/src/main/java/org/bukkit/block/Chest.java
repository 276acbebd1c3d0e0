// Stand-in for the Bukkit API (org.bukkit.block.Chest): only the members this project calls.
package org.bukkit.block;

public interface Chest extends Container {
}
