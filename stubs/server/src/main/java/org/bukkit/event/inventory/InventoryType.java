// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): only the members this project calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST("Chest"), DISPENSER("Dispenser"), DROPPER("Dropper"), FURNACE("Furnace"),
    WORKBENCH("Crafting"), CRAFTING("Crafting"), ENCHANTING("Enchanting"), BREWING("Brewing"),
    PLAYER("Player"), CREATIVE("Creative"), MERCHANT("Villager"), ENDER_CHEST("Ender Chest"),
    ANVIL("Repairing"), BEACON("container.beacon"), HOPPER("Item Hopper"), SHULKER_BOX("Shulker Box");

    private final String title;

    InventoryType(String title) {
        this.title = title;
    }

    public String getDefaultTitle() {
        return title;
    }
}
