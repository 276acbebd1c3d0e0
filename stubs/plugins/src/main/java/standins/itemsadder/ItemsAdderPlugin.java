// Stand-in for ItemsAdder's plug-in class: the dungeon plug-in only asks whether a plug-in of that name is there.
package standins.itemsadder;

import org.bukkit.plugin.java.JavaPlugin;

public class ItemsAdderPlugin extends JavaPlugin {
}
