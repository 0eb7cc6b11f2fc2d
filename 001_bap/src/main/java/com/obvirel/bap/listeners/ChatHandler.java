/*
 * Intercepts chat for two purposes. For a player whose UUID string is in Utils.inFac, the chat
 * message is taken as the new prefix. It is checked against the censor, the blacklist and the
 * configured length limits, stripped of color codes the player may not use, and stored in the
 * shared map and, when enabled, in Redis. For any other player with a stored prefix, the prefix is
 * put in front of the chat format and the tab-list name is refreshed.
 */
package com.obvirel.bap.listeners;

import com.obvirel.bap.BuildAPrefix;
import com.obvirel.bap.utils.Utils;
import redis.clients.jedis.Jedis;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatHandler implements Listener {
    @EventHandler
    public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        if (Utils.inFac.contains(p.getUniqueId().toString())) {
            // Cancelled so the prefix text typed during a session never reaches public chat, even
            // when it is rejected.
            e.setCancelled(true);
            if (e.getMessage().equalsIgnoreCase("cancel")) {
                Utils.inFac.remove(e.getPlayer().getUniqueId().toString());
                e.getPlayer().sendMessage(ChatColor.RED + "'Aight, feller, no prefix fo' now.");
                return;
            }
            String rem = e.getMessage();
            // Codes like "&c" are removed before the censor check, so "&cAB&cC" is tested as "ABC"
            // and codes cannot split a word apart.
            rem = rem.replaceAll("&[a-zA-Z1-9]", "");
            if (!p.hasPermission("buildaprefix.bypasscensor") && BuildAPrefix.bap.getConfig().getBoolean("censor") && Utils.isProfane(rem)) {
                p.sendMessage(ChatColor.GOLD + "Hey... No profanity! Try again.");
            } else {
                if (!p.hasPermission("buildaprefix.bypassblacklist") && Utils.isBlacklisted(e.getMessage())) {
                    p.sendMessage(ChatColor.GOLD + "That prefix contains some blacklisted stuff. Try again.");
                } else {
                    // Lengths count the raw text with its codes, so "&aPro" counts as 5
                    // characters, not 3.
                    if (e.getMessage().length() > BuildAPrefix.bap.getConfig().getInt("prefix.max-length")) {
                        p.sendMessage(ChatColor.GOLD + "Sorry, too long. Max is " + BuildAPrefix.bap.getConfig().getInt("prefix.max-length"));
                    } else {
                        if (e.getMessage().length() < BuildAPrefix.bap.getConfig().getInt("prefix.min-length")) {
                            p.sendMessage(ChatColor.GOLD + "Sorry, too short. Min is " + BuildAPrefix.bap.getConfig().getInt("prefix.min-length"));
                        } else {
                            String remUnallowedColors = e.getMessage();
                            // Unless the player has buildaprefix.colors.ALL, every code whose
                            // buildaprefix.colors.<char> permission is missing is removed in
                            // either letter case, except white. With only buildaprefix.colors.a,
                            // "&aHi&cYo" becomes "&aHiYo".
                            for (ChatColor cc : ChatColor.values()) {
                                if (p.hasPermission("buildaprefix.colors.ALL")) {
                                    break;
                                }
                                if (!p.hasPermission("buildaprefix.colors." + cc.getChar()) && cc != ChatColor.WHITE) {
                                    remUnallowedColors = remUnallowedColors.replaceAll("(?i)&" + cc.getChar(), "");
                                }
                            }
                            BuildAPrefix.prefixes.put(p.getUniqueId().toString(), remUnallowedColors);
                            if (BuildAPrefix.databaseEnabled) {
                                Jedis j = null;
                                try {
                                    j = BuildAPrefix.pool.getResource();
                                    j.auth(BuildAPrefix.bap.getConfig().getString("redis.auth"));
                                    j.connect();
                                    j.set(p.getUniqueId().toString(), remUnallowedColors);
                                } finally {
                                    j.close();
                                }
                            }
                            if (p.hasPermission("buildaprefix.tabbar")) {
                                p.setPlayerListName(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("prefix.opening") + BuildAPrefix.prefixes.get(p.getUniqueId().toString()) + BuildAPrefix.bap.getConfig().getString("prefix.closing") + ChatColor.RESET + p.getName()));
                            }
                            // The session ends only after a prefix is stored; a rejected attempt
                            // keeps the player in it to try again.
                            Utils.inFac.remove(e.getPlayer().getUniqueId().toString());
                            p.sendMessage(ChatColor.GREEN + "'Aight, pardner, 'njoy the new prefix.");
                        }
                    }
                }
            }
        } else if (BuildAPrefix.prefixes.containsKey(p.getUniqueId().toString())) {
            // Once the player lacks buildaprefix.prefix, the stored prefix is dropped from the map
            // and the message is sent without it.
            if (!p.hasPermission("buildaprefix.prefix")) {
                BuildAPrefix.prefixes.remove(p.getUniqueId().toString());
                p.setPlayerListName(p.getName());
                return;
            }
            // The chat format is a String.format pattern, so a % in the prefix is doubled: "100%"
            // becomes "100%%" and prints as "100%".
            e.setFormat(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("prefix.opening") + BuildAPrefix.prefixes.get(p.getUniqueId().toString()).replace("%", "%%") + BuildAPrefix.bap.getConfig().getString("prefix.closing") + ChatColor.RESET + e.getFormat()));
            if (p.hasPermission("buildaprefix.tabbar")) {
                p.setPlayerListName(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("prefix.opening") + BuildAPrefix.prefixes.get(p.getUniqueId().toString()) + BuildAPrefix.bap.getConfig().getString("prefix.closing") + ChatColor.RESET + p.getName()));
            }
        }
    }
}
