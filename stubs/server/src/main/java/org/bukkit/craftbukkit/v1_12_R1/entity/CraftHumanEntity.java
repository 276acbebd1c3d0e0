// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftHumanEntity): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A human: an inventory, the view it has open (its own crafting view when none), a game mode, a shield raised or not. */
public class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final CraftInventoryPlayer inventory;
    private final CraftInventoryView defaultView;
    private InventoryView openView;
    private GameMode mode = GameMode.SURVIVAL;
    private boolean blocking;

    public CraftHumanEntity(CraftServer server, EntityType type, UUID uuid, Location location) {
        super(server, type, uuid, location);
        this.inventory = new CraftInventoryPlayer(this);
        this.defaultView = new CraftInventoryView(this, new CraftInventory(this, InventoryType.CRAFTING, 5, "Crafting"),
                inventory);
        this.openView = defaultView;
    }

    @Override
    protected double defaultValue(Attribute a) {
        switch (a) {
            case GENERIC_ATTACK_DAMAGE:
                return 1;
            case GENERIC_MOVEMENT_SPEED:
                return 0.1;
            default:
                return super.defaultValue(a);
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /**
     * Closes what is open (InventoryCloseEvent), fires InventoryOpenEvent and, unless it is cancelled,
     * shows the inventory; null when cancelled.
     */
    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != defaultView) {
            closeInventory();
        }
        CraftInventoryView view = new CraftInventoryView(this, inv, inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        inv.getViewers().add(this);
        shown(view);
        return view;
    }

    /** Called once a view is open (a player prints it). */
    protected void shown(InventoryView view) {
    }

    @Override
    public void closeInventory() {
        // Nothing fires here while only the own inventory is shown, unlike CraftBukkit, which
        // fires InventoryCloseEvent for that view too.
        if (openView == defaultView) {
            return;
        }
        InventoryView closing = openView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        closing.getTopInventory().getViewers().remove(this);
        if (openView == closing) {
            openView = defaultView;
        }
    }

    /** The player closes what it sees, its own inventory too (the host's own member: the console's close verb). */
    public void closeWindow() {
        if (openView != defaultView) {
            closeInventory();
        } else {
            server.getPluginManager().callEvent(new InventoryCloseEvent(defaultView));
        }
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("A game mode must be given");
        }
        this.mode = mode;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    /** Raises or lowers the shield (the host's own member: tests and console verbs use it). */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }
}
