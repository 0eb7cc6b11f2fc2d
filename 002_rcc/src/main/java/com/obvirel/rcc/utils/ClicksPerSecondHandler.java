/*
 * Adds cookies to one player's total on each scheduled run of this task, based on how many
 * buildings of each kind they own, and shows the new total as a named cookie item in their
 * inventory. Building counts come from per-player Redis string keys, and totals live in the shared
 * "cookies" sorted set, keyed by player UUID.
 */
package com.obvirel.rcc.utils;

import com.obvirel.rcc.RCookieClicker;
import redis.clients.jedis.Jedis;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class ClicksPerSecondHandler extends BukkitRunnable {

    private RCookieClicker plugin;
    private Player p;

    public ClicksPerSecondHandler(RCookieClicker plugin, Player p) {
        this.plugin = plugin;
        this.p = p;
    }

    @Override
    public void run() {
        // Cancelling here stops all later scheduled runs once the player goes offline.
        if (!p.isOnline()) {
            cancel();
            return;
        }

        Jedis j = null;
        try {
            // The pooled connection is handed back by the close call in the finally block.
            j = plugin.getJedisPool().getResource();

            // each owned building adds its fixed cookie yield per run: dirt 1, stone 3, iron 7
            if (Integer.valueOf(j.get("buildings:" + p.getUniqueId().toString() + ":dirt")) != 0) {
                j.zincrby("cookies", 1*Integer.parseInt(j.get("buildings:" + p.getUniqueId().toString() + ":dirt")), p.getUniqueId().toString());
            }
            if (Integer.valueOf(j.get("buildings:" + p.getUniqueId().toString() + ":stone")) != 0) {
                // Example: 2 stone buildings add 3*2 = 6 to the player's score.
                j.zincrby("cookies", 3*Integer.parseInt(j.get("buildings:" + p.getUniqueId().toString() + ":stone")), p.getUniqueId().toString());
            }
            if (Integer.valueOf(j.get("buildings:" + p.getUniqueId().toString() + ":iron")) != 0) {
                j.zincrby("cookies", 7*Integer.parseInt(j.get("buildings:" + p.getUniqueId().toString() + ":iron")), p.getUniqueId().toString());
            }

            ItemStack is = new ItemStack(Material.COOKIE);
            ItemMeta im = is.getItemMeta();
            // The score is read after the increments, so the label shows the new total, with any
            // fractional part of the double score dropped.
            im.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + j.zscore("cookies", p.getUniqueId().toString()).intValue() + ChatColor.GOLD + ChatColor.BOLD + " cookies");
            is.setItemMeta(im);
            // The slot index comes from the plugin config key "slot", and whatever item is there
            // is replaced on every run.
            p.getInventory().setItem(plugin.getConfig().getInt("slot"), is);

        } finally {
            j.close();
        }
    }

}
