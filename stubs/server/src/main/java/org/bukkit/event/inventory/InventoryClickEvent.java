// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): only the members this project calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final int whichSlot;
    private final int rawSlot;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        int top = view.getTopInventory().getSize();
        // Bukkit's convertSlot remaps player-inventory slots below the top so the hotbar is 0 to
        // 8: with a 27-slot chest, raw 54 gives 0 there but 27 here.
        this.whichSlot = rawSlot < top ? rawSlot : rawSlot - top;
        this.click = click;
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        return current != null ? current : getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        current = stack;
        Inventory clicked = getClickedInventory();
        if (clicked != null) {
            clicked.setItem(whichSlot, stack);
        }
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
