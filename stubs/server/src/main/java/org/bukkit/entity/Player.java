// Stand-in for the Bukkit API (org.bukkit.entity.Player): only the members this project calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.messaging.PluginMessageRecipient;
import org.bukkit.inventory.ItemStack;

public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();

    void kickPlayer(String message);

    void chat(String message);

    int getLevel();

    void setLevel(int level);

    double getHealthScale();

    void setHealthScale(double scale);

    boolean isHealthScaled();

    void setHealthScaled(boolean scale);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    boolean isFlying();

    void setFlying(boolean value);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean isSprinting();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);

    /** Opens a written book (pages are plain text or JSON chat components). */
    void openBook(ItemStack book);
}
