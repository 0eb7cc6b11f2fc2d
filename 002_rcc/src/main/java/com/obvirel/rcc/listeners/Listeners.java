/*
 * Event handlers that run the clicker game. On join they seed the player's Redis keys, start a
 * ClicksPerSecondHandler task and put a named cookie in the configured slot. Left-clicking with a
 * cookie adds one to the player's score in the sorted set "cookies" and may trigger an achievement
 * through getIsReward. Right-clicking opens a building shop that deducts cookies and increments
 * that player's building counters. The last two handlers stop cookies from being dropped and block
 * clicks on the configured slot. Each handler call borrows one pooled connection and closes it in
 * finally.
 */
package com.obvirel.rcc.listeners;

import com.obvirel.rcc.RCookieClicker;
import redis.clients.jedis.Jedis;
import com.obvirel.rcc.utils.ClicksPerSecondHandler;
import com.obvirel.rcc.utils.IconMenu;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitScheduler;

public class Listeners implements Listener {

	private RCookieClicker plugin;
	
	public Listeners(RCookieClicker plugin) {
		this.plugin = plugin;
	}
	
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerJoinEventCPSHandler(PlayerJoinEvent e) {
		Jedis j = null;
		Player p = e.getPlayer();
		try{
			j = plugin.getJedisPool().getResource();
			// Only the dirt key is tested. If it is missing, all three counters are written as
			// "0", which getIsReward later parses as integers.
			if(j.get("buildings:" + p.getUniqueId().toString() + ":dirt") == null) {
				j.set("buildings:" + p.getUniqueId().toString() + ":dirt", "0");
				j.set("buildings:" + p.getUniqueId().toString() + ":stone", "0");
				j.set("buildings:" + p.getUniqueId().toString() + ":iron", "0");
			}
			// Starts with no delay and repeats every 20 ticks; a new task is started on each join.
			new ClicksPerSecondHandler(plugin, p).runTaskTimer(plugin, 0, 20);
		}finally{
			j.close();
		}
	}
	
	@EventHandler
	public void onPlayerJoinEventCookieHandler(PlayerJoinEvent e) {
		Jedis j = null;
		try{
			j = plugin.getJedisPool().getResource();
			Player p = e.getPlayer();
			// The slot is written twice; the named cookie set at the end replaces this plain one.
			p.getInventory().setItem(plugin.getConfig().getInt("slot"), new ItemStack(Material.COOKIE));
			// New players get a score of 0, so later zscore reads on click and in the shop return
			// a value instead of null.
			if(j.zscore("cookies", p.getUniqueId().toString()) == null)
				j.zadd("cookies", 0, p.getUniqueId().toString());
			ItemStack is = new ItemStack(Material.COOKIE);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Click for " + ChatColor.GOLD + "" + ChatColor.BOLD + "cookies!");
			is.setItemMeta(im);
			p.getInventory().setItem(plugin.getConfig().getInt("slot"),is);
		}finally{
			j.close();
		}
	}
	
	@EventHandler
	public void onPlayerRightClickEvent(PlayerInteractEvent e) {
		if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if(e.getItem() == null || e.getItem().getType() != Material.COOKIE) return;
		}else return;
		// Clicking a "Not enough cookies!" option only plays a click sound. Otherwise the option
		// name picks the purchase: Shack subtracts 300 and increments dirt, House subtracts 500
		// and increments stone, and Factory subtracts 700 and increments iron. Any counter at 1 or
		// more then makes getIsReward return false, which the message announces.
		IconMenu menu = new IconMenu(ChatColor.GOLD + "Buy Buildings", 9, new IconMenu.OptionClickEventHandler() {
			@Override
			public void onOptionClick(IconMenu.OptionClickEvent event) {
				event.setWillDestroy(true);
				Player p = event.getPlayer();
				if(event.getName().equals(ChatColor.RED + "Not enough cookies!")) {
					p.playSound(p.getLocation(), Sound.CLICK, 1, 1);
					return;
				}
				Jedis j = null;
				try{
					j = plugin.getJedisPool().getResource();
					if(event.getName().equals(ChatColor.GOLD + "Shack")) {
						j.zincrby("cookies", -300, p.getUniqueId().toString());
						j.incr("buildings:" + p.getUniqueId().toString() + ":dirt");
					}
					if(event.getName().equals(ChatColor.GOLD + "House")) {
						j.zincrby("cookies", -500, p.getUniqueId().toString());
						j.incr("buildings:" + p.getUniqueId().toString() + ":stone");
					}
					if(event.getName().equals(ChatColor.GOLD + "Factory")) {
						j.zincrby("cookies", -700, p.getUniqueId().toString());
						j.incr("buildings:" + p.getUniqueId().toString() + ":iron");
					}
					event.getPlayer().sendMessage(ChatColor.RED + "By purchasing a building you are now ineligible for achievements.");
				}finally{
					j.close();
				}
			}
		},plugin);
		Jedis jedis = null;
		try{
			jedis = plugin.getJedisPool().getResource();
			// The current score picks which of slots 0, 4 and 8 offer a building. For example, 650
			// cookies offers Shack and House, while slot 8 shows "Not enough cookies!".
			int cookies = jedis.zscore("cookies", e.getPlayer().getUniqueId().toString()).intValue();
			if(cookies < 300) {
				menu.setOption(0, new ItemStack(Material.REDSTONE_BLOCK), ChatColor.RED + "Not enough cookies!");
				menu.setOption(4, new ItemStack(Material.REDSTONE_BLOCK), ChatColor.RED + "Not enough cookies!");
				menu.setOption(8, new ItemStack(Material.REDSTONE_BLOCK), ChatColor.RED + "Not enough cookies!");
				menu.open(e.getPlayer());
				return;
			}else if(cookies >= 300 && cookies < 500) {
				menu.setOption(0, new ItemStack(Material.DIRT), ChatColor.GOLD + "Shack", ChatColor.AQUA + "+" + 1 + " Clicks per second for " + 100 + " cookies.");
				menu.setOption(4, new ItemStack(Material.REDSTONE_BLOCK), ChatColor.RED + "Not enough cookies!",  "");
				menu.setOption(8, new ItemStack(Material.REDSTONE_BLOCK), ChatColor.RED + "Not enough cookies!",  "");
				menu.open(e.getPlayer());
				return;
			}else if(cookies >= 500 && cookies < 700) {
				menu.setOption(0, new ItemStack(Material.DIRT), ChatColor.GOLD + "Shack", ChatColor.AQUA + "+" + 1 + " Clicks per second for " + 100 + " cookies.");
				menu.setOption(4, new ItemStack(Material.STONE), ChatColor.GOLD + "House", ChatColor.AQUA + "+" + 3 + " Clicks per second for " + 300 + " cookies.");
				menu.setOption(8, new ItemStack(Material.REDSTONE_BLOCK), ChatColor.RED + "Not enough cookies!", "");
				menu.open(e.getPlayer());
				return;
			}else if(cookies < 700) return;
			// Reached only with 700 or more cookies, so all three buildings are offered.
			menu.setOption(0, new ItemStack(Material.DIRT), ChatColor.GOLD + "Shack", ChatColor.AQUA + "+" + 1 + " Clicks per second for " + 100 + " cookies.");
			menu.setOption(4, new ItemStack(Material.STONE), ChatColor.GOLD + "House", ChatColor.AQUA + "+" + 3 + " Clicks per second for " + 300 + " cookies.");
			menu.setOption(8, new ItemStack(Material.IRON_BLOCK), ChatColor.GOLD + "Factory", ChatColor.AQUA + "+" + 7 + " Clicks per second for " + 700 + " cookies.");
			menu.open(e.getPlayer());
		}finally{
			jedis.close();
		}
	}
	
	@EventHandler
	public void onPlayerLeftClickEvent(PlayerInteractEvent e) {
		if(e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
			if(e.getItem() == null || e.getItem().getType() != Material.COOKIE) return;
		}else return;
		// Cancelling keeps the left click from also acting on a block.
		e.setCancelled(true);
		Jedis jedis = null;
		final Player p = e.getPlayer();
		try{
			jedis = plugin.getJedisPool().getResource();
			// Adds one to the score, then reads the new score back to build the item's display
			// name.
			jedis.zincrby("cookies", 1, p.getUniqueId().toString());
			ItemStack is = new ItemStack(Material.COOKIE);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + jedis.zscore("cookies", p.getUniqueId().toString()).intValue() + ChatColor.GOLD + ChatColor.BOLD + " cookies");
			is.setItemMeta(im);
			p.getInventory().setItem(plugin.getConfig().getInt("slot"),is);
			// pr keeps the score right after this click. The delayed task resets the name only if
			// the slot still shows exactly this count, so a newer click's count is left in place.
			final Double pr = jedis.zscore("cookies", p.getUniqueId().toString());
			BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
			// Restore the default item name after three seconds unless the player clicked again.
			scheduler.scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					if(p.getInventory().getItem(plugin.getConfig().getInt("slot")).getItemMeta().getDisplayName().equals(ChatColor.AQUA + "" + ChatColor.BOLD + pr.intValue() + ChatColor.GOLD + "" + ChatColor.BOLD + " cookies")) { 
						ItemStack is = p.getInventory().getItem(plugin.getConfig().getInt("slot"));
						ItemMeta im = is.getItemMeta();
						im.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Click for " + ChatColor.GOLD + "" + ChatColor.BOLD + "cookies!");
						is.setItemMeta(im);
						p.getInventory().setItem(plugin.getConfig().getInt("slot"),is);
					}
				}
			}, 60L);
			// The reward is the score divided by 10. For example, 400 cookies deposits 40.0, and
			// the message shows $40 from the truncated int score.
			if(plugin.getIsReward(jedis.zscore("cookies", p.getUniqueId().toString()), p)) {
				if(RCookieClicker.doRewards)
					RCookieClicker.econ.depositPlayer(p, (jedis.zscore("cookies", p.getUniqueId().toString()) / 10));
				// Titles are sent by running the title command as the console with a JSON text
				// component; the subtitle shows the score as a Double, e.g. "200.0 cookies!".
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "title " + p.getName() + " subtitle {text:\""
						+ jedis.zscore("cookies", p.getUniqueId().toString()) + " cookies!\",color:\"gold\",bold:true}");
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "title " + p.getName() + " title {text:\"Achievement Get!\",color:\"aqua\",bold:true}");
				p.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "<--> Achievement Get! <-->");
				p.sendMessage(ChatColor.AQUA + "You have earned an achievement: " + ChatColor.GOLD + jedis.zscore("cookies", p.getUniqueId().toString()).intValue() + " cookies.");
				if(RCookieClicker.doRewards)
					p.sendMessage(ChatColor.AQUA + "You were awarded $" + jedis.zscore("cookies", p.getUniqueId().toString()).intValue() / 10 + "!");
				p.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "<---------------------->");
			}
		}finally{
			jedis.close();
		}
	}
	
	@EventHandler
	public void onPlayerDropItemEvent(PlayerDropItemEvent e) {
		// Any cookie item is blocked from dropping, not only the one in the configured slot.
		if(e.getItemDrop().getItemStack().getType() == Material.COOKIE)
			e.setCancelled(true);
	}
	
	@EventHandler
	public void onInventoryClickEvent(InventoryClickEvent e) {
		// getSlot is the index within the clicked inventory, so the configured index is blocked in
		// any inventory the player clicks, not only their hotbar.
		if(e.getSlot() == plugin.getConfig().getInt("slot"))
			e.setCancelled(true);
	}
	
}
