// Stand-in for Bukkit's PlayerInteractEvent: a click with the held item, on a block or in the air.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {
    private final Action action;
    private final Block clicked;
    private final ItemStack item;

    public PlayerInteractEvent(Player player, Action action, Block clicked, ItemStack item) {
        super(player);
        this.action = action;
        this.clicked = clicked;
        this.item = item;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clicked;
    }

    public ItemStack getItem() {
        return item;
    }
}
