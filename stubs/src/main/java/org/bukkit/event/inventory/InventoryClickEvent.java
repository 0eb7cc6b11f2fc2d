// Stand-in for Bukkit's InventoryClickEvent: a click on a slot of a view, whose top inventory is the event's
// inventory; raw slots count on through the player's own inventory below it.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final Inventory inventory;
    private final int rawSlot;
    private final int slot;

    public InventoryClickEvent(Player player, Inventory inventory, int rawSlot, int slot) {
        super(player);
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return getPlayer();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return slot;
    }
}
