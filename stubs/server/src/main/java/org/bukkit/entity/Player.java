// Stand-in for the Bukkit API (org.bukkit.entity.Player): only the members this project calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    void kickPlayer(String message);

    void chat(String message);

    boolean performCommand(String command);

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);

    double getHealthScale();

    void setHealthScale(double scale);

    boolean isHealthScaled();

    void setHealthScaled(boolean scale);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    /** Opens a written book (pages are plain text or JSON chat components). */
    void openBook(ItemStack book);
}
