/*
 * Turns signs into prefix controls. When a permitted player writes "[Prefix]" on the first line,
 * the sign is rewritten with the configured header and then either the clear texts (when the
 * second line is "clear") or the create texts. Clicking a sign whose first line equals the
 * translated header either clears the clicker's prefix, as /prefix clear does, or starts a
 * creation session through Utils.prefixFactory.
 */
package com.obvirel.bap.listeners;

import com.obvirel.bap.BuildAPrefix;
import com.obvirel.bap.utils.Utils;
import redis.clients.jedis.Jedis;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignHandler implements Listener {
    @EventHandler
    public void onSignChangeEvent(SignChangeEvent e) {
        // The header match ignores case; without buildaprefix.sign the typed lines are left
        // unchanged.
        if (e.getLine(0).equalsIgnoreCase("[Prefix]")) {
            if (e.getPlayer().hasPermission("buildaprefix.sign")) {
                e.setLine(0, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.header")));
                // Any second line other than "clear", including an empty one, gives a create sign.
                if (e.getLine(1).equalsIgnoreCase("clear")) {
                    e.setLine(1, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.clear.tag")));
                    e.setLine(2, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.clear.comment-one")));
                    e.setLine(3, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.clear.comment-two")));
                } else {
                    e.setLine(1, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.create.tag")));
                    e.setLine(2, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.create.comment-one")));
                    e.setLine(3, ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.create.comment-two")));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        // Both left and right clicks on a block count; other actions, such as clicks on air, are
        // ignored.
        if (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (e.getClickedBlock().getState() instanceof Sign) {
                Sign s = (Sign) e.getClickedBlock().getState();
                // Compares against the same translated config string that was written at creation,
                // so changing sign.header in the config stops older signs from matching.
                if (s.getLine(0).equals(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.header")))) {
                    // Cancelled so the click's default use of the block is stopped.
                    e.setCancelled(true);
                    // A player already in a session cannot clear or start a prefix from a sign
                    // until they type cancel in chat.
                    if (Utils.inFac.contains(e.getPlayer().getUniqueId().toString())) {
                        e.getPlayer().sendMessage(ChatColor.RED + "Tryin' to double up, now are we? (Already in a creation session. Type 'cancel' to exit.)");
                    } else {
                        // The second line is compared with the translated clear tag; any other
                        // content is treated as a create sign.
                        if (s.getLine(1).equals(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("sign.clear.tag")))) {
                            if (e.getPlayer().hasPermission("buildaprefix.clear")) {
                                if (BuildAPrefix.prefixes.containsKey(e.getPlayer().getUniqueId().toString())) {
                                    BuildAPrefix.prefixes.remove(e.getPlayer().getUniqueId().toString());
                                    if (BuildAPrefix.databaseEnabled) {
                                        Jedis j = null;
                                        try {
                                            j = BuildAPrefix.pool.getResource();
                                            j.auth(BuildAPrefix.bap.getConfig().getString("redis.auth"));
                                            j.connect();
                                            // Removes the Redis key through a pooled connection
                                            // that is authenticated with the configured password
                                            // and returned to the pool in finally.
                                            j.del(e.getPlayer().getUniqueId().toString());
                                        } finally {
                                            j.close();
                                        }
                                    }
                                    e.getPlayer().setPlayerListName(e.getPlayer().getName());
                                    e.getPlayer().sendMessage(ChatColor.RED + "'Aight. We've cleared you're prefix, pal.");
                                } else {
                                    e.getPlayer().sendMessage(ChatColor.RED + "How does one kill that which does not exist? (You don't have a prefix.)");
                                }
                            } else {
                                e.getPlayer().sendMessage(ChatColor.RED + "Sorry, pardner, but 'm 'fraid I can't let you do that.");
                            }
                        } else {
                            if (!e.getPlayer().hasPermission("buildaprefix.prefix")) {
                                e.getPlayer().sendMessage(ChatColor.RED + "Sorry, pardner, but 'm 'fraid I can't let you do that.");
                            } else {
                                Utils.prefixFactory(e.getPlayer());
                            }
                        }
                    }
                }
            }
        }
    }
}
