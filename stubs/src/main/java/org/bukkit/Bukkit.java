// Stand-in for Bukkit's static gateway to the running stand-in server (org.bukkit.Server).
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

/**
 * Passes static calls to the server held in the package field. Unlike Bukkit, createInventory
 * ignores its owner, so the inventory keeps no holder.
 */
public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static List<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player p = server.players.get(name.toLowerCase());
        return p != null ? p : new OfflinePlayer(name, Server.offlineUuid(name));
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : server.players.values()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return new OfflinePlayer(null, id);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(title, size);
    }
}
