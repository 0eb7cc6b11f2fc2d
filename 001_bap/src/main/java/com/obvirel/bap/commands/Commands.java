/*
 * Handles the /prefix command for players only. With no arguments it starts a prefix creation
 * session through Utils.prefixFactory; "clear" removes the sender's own prefix, and "clear <name>"
 * removes another player's. Each removal deletes the UUID-string key from the shared map in
 * BuildAPrefix and, when Redis is enabled, from Redis too. It then resets the tab-list name to the
 * bare player name where that player is online.
 */
package com.obvirel.bap.commands;

import com.obvirel.bap.BuildAPrefix;
import com.obvirel.bap.utils.Utils;
import redis.clients.jedis.Jedis;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are refused, because every branch needs a player
        // UUID.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You can't use this command!");
        } else {
            Player p = (Player) sender;
            if (args.length == 0) {
                if (p.hasPermission("buildaprefix.prefix")) {
                    Utils.prefixFactory(p);
                } else {
                    p.sendMessage(ChatColor.RED + "You don't have permission to make a prefix!");
                }
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("clear")) {
                    if (p.hasPermission("buildaprefix.clear")) {
                        // Only an existing entry is removed; otherwise the player is told there is
                        // nothing to clear.
                        if (BuildAPrefix.prefixes.containsKey(p.getUniqueId().toString())) {
                            BuildAPrefix.prefixes.remove(p.getUniqueId().toString());
                            if (BuildAPrefix.databaseEnabled) {
                                Jedis j = null;
                                try {
                                    // Borrows a pooled connection, authenticates with the
                                    // configured password and deletes the key; close in finally
                                    // hands the connection back to the pool.
                                    j = BuildAPrefix.pool.getResource();
                                    j.auth(BuildAPrefix.bap.getConfig().getString("redis.auth"));
                                    j.connect();
                                    j.del(p.getUniqueId().toString());
                                } finally {
                                    j.close();
                                }
                            }
                            // Resets the tab-list entry to the plain name so the old prefix stops
                            // showing at once.
                            p.setPlayerListName(p.getName());
                            p.sendMessage(ChatColor.RED + "'Aight. We've cleared you're prefix, pal.");
                        } else {
                            p.sendMessage(ChatColor.RED + "How does one kill that which does not exist? (You don't have a prefix.)");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Sorry, pardner, but 'm 'fraid I can't let you do that.");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Hey, buddy, try /prefix to make a new prefix or /prefix clear to clear one. I'm not sure what /prefix " + args[0] + "... is.");
                }
            } else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("clear")) {
                    if (p.hasPermission("buildaprefix.clearother")) {
                        // Looks the player up by name. hasPlayedBefore is false for someone who
                        // has never joined, such as a misspelt name, so that target is rejected
                        // before the map is touched.
                        OfflinePlayer op = Bukkit.getOfflinePlayer(args[1]);
                        if (op == null || !op.hasPlayedBefore()) {
                            p.sendMessage(ChatColor.GOLD + "Sorry, pardner. This here player, " + args[1] + ", 'aint never done played here b'fore.");
                        } else {
                            if (!BuildAPrefix.prefixes.containsKey(op.getUniqueId().toString())) {
                                p.sendMessage(ChatColor.GOLD + "Sorry, pardner. This here player, " + args[1] + ", don' got no prefix.");
                            } else {
                                BuildAPrefix.prefixes.remove(op.getUniqueId().toString());
                                if (BuildAPrefix.databaseEnabled) {
                                    Jedis j = null;
                                    try {
                                        j = BuildAPrefix.pool.getResource();
                                        j.auth(BuildAPrefix.bap.getConfig().getString("redis.auth"));
                                        j.connect();
                                        j.del(op.getUniqueId().toString());
                                    } finally {
                                        j.close();
                                    }
                                }
                                // An offline target has no list entry to reset; on its next join
                                // the map has no entry for it, so TabBarHandler leaves the name
                                // plain.
                                if (op.isOnline()) {
                                    if (op.getPlayer() != null) {
                                        op.getPlayer().setPlayerListName(op.getName());
                                    }
                                }
                                p.sendMessage(ChatColor.GOLD + "'Aight, feller. We done removed " + args[1] + "'s prefix.");
                            }
                        }
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Hey, buddy, try /prefix to make a new prefix or /prefix clear to clear one. I'm not sure what /prefix " + args[0] + "... is.");
                }
            } else {
                // Three or more arguments land here; args[0] exists because the length is not 0.
                p.sendMessage(ChatColor.RED + "Hey, buddy, try /prefix to make a new prefix or /prefix clear to clear one. I'm not sure what /prefix " + args[0] + "... is.");
            }
        }
        // Returning true stops Bukkit from also printing the usage text from plugin.yml.
        return true;
    }
}
