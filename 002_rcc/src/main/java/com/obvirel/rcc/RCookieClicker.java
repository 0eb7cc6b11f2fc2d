/*
 * Bukkit plugin entry point for a cookie clicker game stored in Redis. It opens a Redis connection
 * pool using the configured host and port, registers the event listener, and gives each of the
 * three commands its own executor. Vault money rewards are switched on only when an economy
 * provider is found and the do-rewards setting is true. The listener and command classes share the
 * pool through getJedisPool, and onDisable destroys it. getIsReward reads a player's three
 * building counters and cookie score to decide whether a click earns an achievement.
 */
package com.obvirel.rcc;

import com.obvirel.rcc.commands.Commands;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import com.obvirel.rcc.listeners.Listeners;

import java.io.IOException;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

public class RCookieClicker extends JavaPlugin {
	
	/**
	 * Created in onEnable and destroyed in onDisable; every Redis access in the plugin borrows a
	 * connection from this pool.
	 */
	private JedisPool pool;
	/**
	 * Set only by setupEconomy, and stays null when Vault or an economy registration is absent;
	 * the click listener uses it to deposit rewards.
	 */
	public static Economy econ = null;
	/**
	 * True only when an economy was found and do-rewards is enabled; it gates both the deposit and
	 * the money line of the achievement message.
	 */
	public static boolean doRewards = false;
	
	public void onEnable() {
		this.saveDefaultConfig();
		
		// The thread's context class loader is switched to the plugin's loader while the pool is
		// built and restored afterwards, so lookups made through the context loader during
		// construction see the plugin's classes.
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(RCookieClicker.class.getClassLoader());
		pool = new JedisPool(new JedisPoolConfig(), this.getConfig().getString("redis.ip"),
				this.getConfig().getInt("redis.port"));
		Thread.currentThread().setContextClassLoader(previous);
		
		Bukkit.getPluginManager().registerEvents(new Listeners(this), this);
		// Each command gets a separate Commands instance holding only the plugin reference;
		// Commands branches on the command label, so all three behave alike.
		this.getCommand("ccl").setExecutor(new Commands(this));
		this.getCommand("cookies").setExecutor(new Commands(this));
		this.getCommand("ccreset").setExecutor(new Commands(this));
		
		// setupEconomy runs first, so econ is filled even when do-rewards is false; in that case
		// only the flag stays off and the severe message is logged.
		if(setupEconomy() && this.getConfig().getBoolean("do-rewards"))
			doRewards = true;
		else
			this.getLogger().severe(String.format("[%s] - Economy is currently disabled. We can't give any rewards.", this.getDescription().getName()));
		
		// Metrics start unless opt-out is true; an IOException is printed and logged as a warning,
		// and the plugin keeps running.
		if(this.getConfig().getBoolean("opt-out") == false) {
			try {
				MetricsLite metrics = new MetricsLite(this);
				metrics.start();
			} catch (IOException e) {
				e.printStackTrace();
				this.getLogger().warning("Unable to connect to MSStats.org at port 80. If this is not an internet issue, please send the above error to CookieBaker.");
			}
		}
	}
	
	public void onDisable() {
		pool.destroy();
	}
	
	private boolean setupEconomy() {
        if (this.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
	
	public JedisPool getJedisPool() {
		return pool;
	}
	
	// Players without buildings earn a reward at 100 cookies and at every doubling after that.
	public boolean getIsReward(Double score, Player p) {
		Jedis j = null;
		try{
			j = pool.getResource();
			// Any counter at 1 or more disqualifies the player. The join listener writes all three
			// counters as "0", so they exist before any click.
			if(Integer.valueOf(j.get("buildings:" + p.getUniqueId().toString() + ":dirt")) >= 1
					|| Integer.valueOf(j.get("buildings:" + p.getUniqueId().toString() + ":stone")) >= 1
					|| Integer.valueOf(j.get("buildings:" + p.getUniqueId().toString() + ":iron")) >= 1)
				return false;
		}finally{
			j.close();
		}
		// Examples: 100 gives true and 99 gives false. For 200, the loop checks 100*2 == 200 and
		// returns true. For 300, it checks 200 and then 400, leaves the loop at i = 400 and
		// returns false.
		if(score == 100)
			return true;
		else if(score < 100)
			return false;
		int i = 100;
		while(i < score) {
			if(i * 2 == score)
				return true;
			i = i * 2;
		}
		return false;
	}
}
