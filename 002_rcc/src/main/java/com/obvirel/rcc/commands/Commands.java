/*
 * Command executor that reads and clears the Redis data the listeners maintain. That data is the
 * sorted set "cookies", holding a score per player UUID string, and the counters
 * buildings:<uuid>:dirt, :stone and :iron. The leaderboard prints the ten highest scores. The
 * lookup resolves a name to a UUID with UUIDFetcher before reading the score. Reset deletes either
 * a named player's data or the sender's own: players confirm through an IconMenu, while the
 * console skips the menu. Each branch borrows one pooled Jedis connection and closes it in
 * finally.
 */
package com.obvirel.rcc.commands;

import com.obvirel.rcc.RCookieClicker;
import redis.clients.jedis.Jedis;
import com.obvirel.rcc.utils.IconMenu;
import com.obvirel.rcc.utils.UUIDFetcher;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands implements CommandExecutor {

	private RCookieClicker plugin;
	
	public Commands(RCookieClicker plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {
		// Branches on the command's label and tests each accepted spelling in turn.
		if(command.getLabel().equalsIgnoreCase("ccl") || command.getLabel().equalsIgnoreCase("cookieclickerleaderboard")) {
			sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "Leaderboard:");
			Jedis j = null;
			try{
				j = plugin.getJedisPool().getResource();
				// zrevrange over ranks 0 to 9 gives at most ten members in descending score order;
				// a smaller set prints fewer rows, and an empty set prints only the header and
				// footer.
				Set<String> topTen = j.zrevrange("cookies", 0, 9);
				int i = 1;
				for(String s : topTen) {
					// Members are UUID strings written by the join listener, and UUID.fromString
					// turns each back into an OfflinePlayer for its name.
					OfflinePlayer p = Bukkit.getOfflinePlayer(UUID.fromString(s));
					// The score is fetched again for each row and truncated to an int for display.
					sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + i + ". " + ChatColor.GOLD + "" + ChatColor.BOLD + p.getName()
							+ ChatColor.AQUA + "" + ChatColor.BOLD +" (" + j.zscore("cookies", s).intValue() + ")");
					i++;
				}
				sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "------------");
			}finally{
				j.close();
			}
		}else if(command.getLabel().equalsIgnoreCase("cookies") || command.getLabel().equalsIgnoreCase("cookie") || command.getLabel().equalsIgnoreCase("c")) {
			// No argument prints the about text, two or more arguments print usage, and exactly
			// one argument looks up that player's score.
			if(args.length < 1)
				sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "RCookieClicker was developed by " + ChatColor.GOLD + ChatColor.BOLD +
						"CookieBaker" + ChatColor.AQUA + "" + ChatColor.BOLD + " as a proof of concept for using "
			+ ChatColor.GOLD +  "" + ChatColor.BOLD + "Redis" + ChatColor.AQUA  + "" + ChatColor.BOLD + " as a database.");
			else if(args.length > 1)
				sender.sendMessage(ChatColor.RED + "Incorrect arguments! Use like /cookies <player>");
			else {
				// The name is resolved to a UUID through UUIDFetcher. Any exception is printed and
				// leaves response null, which is then reported like an unknown name.
				UUIDFetcher uuidFetcher = new UUIDFetcher(Arrays.asList(args[0]));
				Map<String, UUID> response = null;
				try {
					response = uuidFetcher.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The map is queried with args[0] exactly as typed; a null map or a missing entry
				// both count as never having played.
				if(response == null || response.get(args[0]) == null) {
					sender.sendMessage(ChatColor.RED + args[0] + " has never played on this server!");
					return true;
				}
				OfflinePlayer p = Bukkit.getOfflinePlayer(response.get(args[0]));
				Jedis j = null;
				try{
					j = plugin.getJedisPool().getResource();
					// A UUID with no score in the sorted set also counts as never having played,
					// since scores are created on join.
					if(j.zscore("cookies", response.get(args[0]).toString()) == null)
						sender.sendMessage(ChatColor.RED + args[0] + " has never played on this server!");
					else
						sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + args[0] + " has " + ChatColor.GOLD + "" + ChatColor.BOLD 
						+ j.zscore("cookies", p.getUniqueId().toString()).intValue() + " cookies" + ChatColor.AQUA + "" + ChatColor.BOLD + ".");
				}finally{
					j.close();
				}
			}
		}else if(command.getLabel().equalsIgnoreCase("ccreset")) {
			// The checks run in this order. Console with no arguments is refused first. One
			// argument without cookieclicker.resetothers is refused next, then more than one
			// argument. One argument resets a named player. The final else is reached only by a
			// player with no arguments.
			if(!(sender instanceof Player) && args.length == 0)
				sender.sendMessage(ChatColor.RED + "Silly console. Only players can reset their own cookie clicker game!");
			else if(sender.hasPermission("cookieclicker.resetothers") == false && args.length == 1)
				sender.sendMessage(ChatColor.RED + "You don't have permission to reset " + args[0] + "'s game!");
			else if(args.length > 1)
				sender.sendMessage(ChatColor.RED + "Incorrect arguments!");
			else if(args.length == 1) {
				Jedis j = null;
				try{
					j = plugin.getJedisPool().getResource();
					// Same name-to-UUID resolution as the lookup branch, done while the outer
					// connection is held.
					final UUIDFetcher uuidFetcher = new UUIDFetcher(Arrays.asList(args[0]));
					Map<String, UUID> response = null;
					try {
						response = uuidFetcher.call();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(response == null || response.get(args[0]) == null) {
						sender.sendMessage(ChatColor.RED + args[0] + " has never played on this server!");
						return true;
					}
					final OfflinePlayer p = Bukkit.getOfflinePlayer(response.get(args[0]));
					if(j.zscore("cookies", response.get(args[0]).toString()) == null)
						sender.sendMessage(ChatColor.RED + args[0] + " has never played on this server!");
					else {
						// The menu and the console path share this handler. Position 2 (CANCEL)
						// does nothing. Position 6 (PROCEED) removes the score and all three
						// building counters, then messages and kicks the target if online. It
						// borrows its own connection because it runs on a later click, after the
						// outer connection has been closed.
						IconMenu.OptionClickEventHandler reset = new IconMenu.OptionClickEventHandler() {
							@Override
							public void onOptionClick(IconMenu.OptionClickEvent event) {
								Jedis jedis = null;
								try{
									jedis = plugin.getJedisPool().getResource();
									event.setWillDestroy(true);
									if(event.getPosition() == 2) return;
									else if(event.getPosition() == 6) {
										jedis.zrem("cookies", p.getUniqueId().toString());
										jedis.del("buildings:" + p.getUniqueId().toString() + ":dirt");
										jedis.del("buildings:" + p.getUniqueId().toString() + ":stone");
										jedis.del("buildings:" + p.getUniqueId().toString() + ":iron");
										if(p.isOnline()) {
											p.getPlayer().sendMessage(ChatColor.RED + "You're game of cookie clicker has been reset.");
											p.getPlayer().kickPlayer(ChatColor.RED + "You're cookie clicker stats are being reset.");
										}
									}
								}finally{
									jedis.close();
								}
							}
						};
						if(!(sender instanceof Player)) {
							// The console cannot open an inventory, so the handler is called
							// directly with position 6 and no confirmation. The handler reads only
							// the position, not the two null arguments.
							reset.onOptionClick(new IconMenu.OptionClickEvent(null, 6, null));
							return true;
						}
						// A 9-slot menu with red wool at slot 2 and green wool at slot 6, matching
						// the positions the handler checks.
						IconMenu menu = new IconMenu(ChatColor.GRAY + "" + ChatColor.BOLD + "CONFIRM RESET", 9, reset, plugin).setOption(2, new ItemStack(Material.WOOL, 1, DyeColor.RED.getData()), ChatColor.RED + "" + ChatColor.BOLD + "CANCEL")
						.setOption(6, new ItemStack(Material.WOOL, 1, DyeColor.GREEN.getData()), ChatColor.GREEN + "" + ChatColor.BOLD + "PROCEED");
						menu.open((Player) sender);
					}
				}finally{
					j.close();
				}
			}else {
				// Self-reset for a player. The target is the clicking player taken from the event,
				// not a looked-up UUID, and on PROCEED that player is kicked after the deletes.
				IconMenu menu = new IconMenu(ChatColor.GRAY + "" + ChatColor.BOLD + "CONFIRM RESET", 9, new IconMenu.OptionClickEventHandler() {
					@Override
					public void onOptionClick(IconMenu.OptionClickEvent event) {
						event.setWillDestroy(true);
						if(event.getPosition() == 2) return;
						else if(event.getPosition() == 6) {
							Player p = event.getPlayer();
							Jedis jedis = null;
							try{
								jedis = plugin.getJedisPool().getResource();
								jedis.zrem("cookies", p.getUniqueId().toString());
								jedis.del("buildings:" + p.getUniqueId().toString() + ":dirt");
								jedis.del("buildings:" + p.getUniqueId().toString() + ":stone");
								jedis.del("buildings:" + p.getUniqueId().toString() + ":iron");
								p.getPlayer().kickPlayer(ChatColor.RED + "You're cookie clicker stats are being reset.");
							}finally{
								jedis.close();
							}
						}
					}
				}, plugin).setOption(2, new ItemStack(Material.WOOL, 1, DyeColor.RED.getData()), ChatColor.RED + "" + ChatColor.BOLD + "CANCEL")
				.setOption(6, new ItemStack(Material.WOOL, 1, DyeColor.GREEN.getData()), ChatColor.GREEN + "" + ChatColor.BOLD + "PROCEED");
				menu.open((Player) sender);
			}
		}
		// Every path returns true, so Bukkit never prints the command's usage text.
		return true;
	}
}
