// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftEntityEquipment): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A human's equipment is its inventory; a mob keeps its own six slots. Empty slots read as air. */
public class CraftEntityEquipment implements EntityEquipment {
    private final LivingEntity entity;
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    public CraftEntityEquipment(LivingEntity entity) {
        this.entity = entity;
    }

    private ItemStack get(EquipmentSlot slot) {
        ItemStack item;
        if (entity instanceof HumanEntity) {
            PlayerInventory inv = ((HumanEntity) entity).getInventory();
            switch (slot) {
                case HAND:
                    item = inv.getItemInMainHand();
                    break;
                case OFF_HAND:
                    item = inv.getItemInOffHand();
                    break;
                case HEAD:
                    item = inv.getHelmet();
                    break;
                case CHEST:
                    item = inv.getChestplate();
                    break;
                case LEGS:
                    item = inv.getLeggings();
                    break;
                default:
                    item = inv.getBoots();
            }
        } else {
            // A mob's stored stack is handed out itself, so edits to it change the slot;
            // CraftBukkit returns a copy.
            item = slots.get(slot);
        }
        return CraftInventory.isEmpty(item) ? new ItemStack(Material.AIR, 0) : item;
    }

    private void set(EquipmentSlot slot, ItemStack item) {
        if (entity instanceof HumanEntity) {
            PlayerInventory inv = ((HumanEntity) entity).getInventory();
            switch (slot) {
                case HAND:
                    inv.setItemInMainHand(item);
                    break;
                case OFF_HAND:
                    inv.setItemInOffHand(item);
                    break;
                case HEAD:
                    inv.setHelmet(item);
                    break;
                case CHEST:
                    inv.setChestplate(item);
                    break;
                case LEGS:
                    inv.setLeggings(item);
                    break;
                default:
                    inv.setBoots(item);
            }
        } else if (CraftInventory.isEmpty(item)) {
            slots.remove(slot);
        } else {
            slots.put(slot, item.clone());
        }
    }

    @Override
    public ItemStack getItemInMainHand() {
        return get(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        set(EquipmentSlot.HAND, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return get(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        set(EquipmentSlot.OFF_HAND, item);
    }

    @Override
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    public ItemStack getHelmet() {
        return get(EquipmentSlot.HEAD);
    }

    @Override
    public void setHelmet(ItemStack item) {
        set(EquipmentSlot.HEAD, item);
    }

    @Override
    public ItemStack getChestplate() {
        return get(EquipmentSlot.CHEST);
    }

    @Override
    public void setChestplate(ItemStack item) {
        set(EquipmentSlot.CHEST, item);
    }

    @Override
    public ItemStack getLeggings() {
        return get(EquipmentSlot.LEGS);
    }

    @Override
    public void setLeggings(ItemStack item) {
        set(EquipmentSlot.LEGS, item);
    }

    @Override
    public ItemStack getBoots() {
        return get(EquipmentSlot.FEET);
    }

    @Override
    public void setBoots(ItemStack item) {
        set(EquipmentSlot.FEET, item);
    }
}
