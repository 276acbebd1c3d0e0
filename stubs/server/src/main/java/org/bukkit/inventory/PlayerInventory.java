// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getHelmet();

    void setHelmet(ItemStack item);

    ItemStack getChestplate();

    void setChestplate(ItemStack item);

    ItemStack getLeggings();

    void setLeggings(ItemStack item);

    ItemStack getBoots();

    void setBoots(ItemStack item);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getItemInHand();

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
