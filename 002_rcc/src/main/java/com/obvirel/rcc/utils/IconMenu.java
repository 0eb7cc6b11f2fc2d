/*
 * Shows a chest menu of named icons and hands clicks on them to a handler. The constructor
 * registers the menu as a listener; open copies the icons set by setOption into one inventory,
 * which is made on the first open and shared by all who open it. onInventoryClick reports the slot
 * and name, closes the clicker's view, and stops listening if the handler called
 * setWillDestroy(true).
 */
package com.obvirel.rcc.utils;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class IconMenu implements Listener {

	private String name;
	private int size;
	private OptionClickEventHandler handler;
	private String[] optionNames;
	private ItemStack[] optionIcons;
	private Inventory inventory;
	
	/**
	 * Bukkit requires a chest size that is a multiple of 9, and this is checked only at the first
	 * open.
	 */
	public IconMenu(String name, int size, OptionClickEventHandler handler, Plugin plugin) {
		this.name = name;
		this.size = size;
		this.handler = handler;
		this.optionNames = new String[size];
		this.optionIcons = new ItemStack[size];
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * Keeps and alters the given stack; position must be 0 to size-1. Options set later show at
	 * the next open.
	 */
	public IconMenu setOption(int position, ItemStack icon, String name, String... info) {
		ItemMeta im = icon.getItemMeta();
		im.setDisplayName(name);
		im.setLore(Arrays.asList(info));
		icon.setItemMeta(im);
		optionNames[position] = name;
		optionIcons[position] = icon;
		return this;
	}
	
	public void open(Player player) {
		if(inventory == null)
			inventory = Bukkit.createInventory(player, size, name);
		for(int i = 0; i < size; i++)
			inventory.setItem(i, optionIcons[i]);
		player.openInventory(inventory);
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// Every click in this menu's view is cancelled, including clicks in the player's own slots
		// below it.
		if(inventory == null || e.getInventory() != inventory) return;
		e.setCancelled(true);
		if(e.getRawSlot() < 0 || e.getRawSlot() >= size || optionNames[e.getRawSlot()] == null) return;
		Player p = (Player) e.getWhoClicked();
		OptionClickEvent event = new OptionClickEvent(p, e.getRawSlot(), optionNames[e.getRawSlot()]);
		// If the handler set willDestroy, all of this listener's handlers are removed and the menu
		// stops taking clicks.
		handler.onOptionClick(event);
		p.closeInventory();
		if(event.willDestroy)
			HandlerList.unregisterAll(this);
	}
	
	public interface OptionClickEventHandler {
		public void onOptionClick(OptionClickEvent event);
	}
	
	public static class OptionClickEvent {
		private Player player;
		private int position;
		private String name;
		private boolean willDestroy = false;
		
		public OptionClickEvent(Player player, int position, String name) {
			this.player = player;
			this.position = position;
			this.name = name;
		}
		
		public Player getPlayer() {
			return player;
		}
		
		public int getPosition() {
			return position;
		}
		
		public String getName() {
			return name;
		}
		
		public void setWillDestroy(boolean willDestroy) {
			this.willDestroy = willDestroy;
		}
	}
}
