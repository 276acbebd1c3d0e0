// Stand-in for Magic's plug-in class: present so the project's hook finds the plug-in enabled.
package standins.magic;

import org.bukkit.plugin.java.JavaPlugin;

public class MagicPlugin extends JavaPlugin {
}
