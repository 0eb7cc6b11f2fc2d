/*
 * On join, shows a player's stored prefix in the tab list when they hold buildaprefix.tabbar,
 * using the same opening, prefix, closing and reset layout as chat.
 */
package com.obvirel.bap.listeners;

import com.obvirel.bap.BuildAPrefix;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class TabBarHandler implements Listener {
    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent e) {
        if (e.getPlayer().hasPermission("buildaprefix.tabbar")) {
            if (BuildAPrefix.prefixes.containsKey(e.getPlayer().getUniqueId().toString())) {
                // Players without a stored prefix keep their default list name.
                e.getPlayer().setPlayerListName(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("prefix.opening") + BuildAPrefix.prefixes.get(e.getPlayer().getUniqueId().toString()) + BuildAPrefix.bap.getConfig().getString("prefix.closing") + ChatColor.RESET + e.getPlayer().getName()));
            }
        }
    }
}
