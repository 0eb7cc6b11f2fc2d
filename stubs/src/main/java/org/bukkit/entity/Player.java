// Stand-in for Bukkit's Player: an online player with permissions, a tab-list name and an inventory whose
// held item is slot 0. What the plug-ins send them is printed.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Keeps a player's state in public fields. Messages, menus, sounds and kicks are only printed
 * through the server.
 */
public class Player extends OfflinePlayer implements CommandSender, InventoryHolder {
    public boolean op;
    public final Set<String> permissions = new HashSet<>();
    public Inventory openInventory;
    public Sign sign;
    private final Inventory inventory = new Inventory("Inventory", 36);
    private String playerListName;

    public Player(String name, UUID id) {
        super(name, id);
        playerListName = name;
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + getName() + "] " + message);
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String name) {
        playerListName = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory menu) {
        openInventory = menu;
        Bukkit.getServer().print(getName() + " sees the menu " + menu);
    }

    public void closeInventory() {
        openInventory = null;
    }

    public Location getLocation() {
        // Unlike Bukkit, which gives the player's position, this always returns a new default
        // Location.
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[sound to " + getName() + "] " + sound);
    }

    public void kickPlayer(String message) {
        Bukkit.getServer().print(getName() + " was kicked: " + message);
        Bukkit.getServer().quit(getName());
    }
}
