/*
 * Loads players' prefixes at startup into one shared static map keyed by player UUID string, which
 * the command and listener classes read and change. With Redis enabled in the config, a Jedis pool
 * is built, any existing prefixes.yml is copied into Redis and deleted, and then every UUID-shaped
 * Redis key is loaded. Without Redis, the YAML file is read at start and rewritten from the map at
 * shutdown. After loading, it registers the /prefix executor and the three listeners, and sets
 * tab-list names for players already online.
 */
package com.obvirel.bap;

import com.obvirel.bap.commands.Commands;
import com.obvirel.bap.listeners.ChatHandler;
import com.obvirel.bap.listeners.SignHandler;
import com.obvirel.bap.listeners.TabBarHandler;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BuildAPrefix extends JavaPlugin {
    /**
     * Maps a player's UUID string to the raw prefix text, which still holds its & color codes;
     * those codes are translated only when chat formats or list names are built.
     */
    public static HashMap<String, String> prefixes = new HashMap<>();
    public static BuildAPrefix bap;
    /**
     * When true, created and cleared prefixes are also written to Redis as they happen, and
     * onDisable skips the YAML save.
     */
    public static boolean databaseEnabled = false;
    public static JedisPool pool;
    
    @Override
    public void onEnable() {
        bap = this;
        saveDefaultConfig();
        if (getConfig().getBoolean("redis.enabled")) {
            getLogger().info("Redis is enabled. We will still attempt to load prefixes from a file but they will be migrated to Redis.");
            ClassLoader previous = Thread.currentThread().getContextClassLoader();
            // Builds the pool with the plugin's class loader as the thread context loader, so
            // library classes looked up through that loader are found, then restores the previous
            // loader.
            Thread.currentThread().setContextClassLoader(BuildAPrefix.class.getClassLoader());
            pool = new JedisPool(getConfig().getString("redis.host"), getConfig().getInt("redis.port"));
            Thread.currentThread().setContextClassLoader(previous);
            databaseEnabled = true;
        }
        File f = new File(getDataFolder(), "prefixes.yml");
        if (!f.exists()) {
            if (!databaseEnabled) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (databaseEnabled) {
                FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
                Jedis j = null;
                try {
                    j = pool.getResource();
                    j.auth(getConfig().getString("redis.auth"));
                    j.connect();
                    for (String s : fc.getKeys(false)) {
                        prefixes.put(s, fc.getString(s));
                        j.set(s, fc.getString(s));
                    }
                    // The file is deleted after migration so the next start does not import it
                    // again.
                    f.delete();
                } finally {
                    j.close();
                }
            } else {
                FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
                for (String s : fc.getKeys(false)) {
                    prefixes.put(s, fc.getString(s));
                }
            }
        }
        if (databaseEnabled) {
            Jedis j = null;
            try {
                j = pool.getResource();
                j.auth(getConfig().getString("redis.auth"));
                j.connect();
                // The glob matches keys in the dashed 8-4-4-4-12 layout of a UUID string, so only
                // player entries are loaded.
                for (String s : j.keys("????????-????-????-????-????????????")) {
                    prefixes.put(s, j.get(s));
                }
            } finally {
                j.close();
            }
        }
        getCommand("prefix").setExecutor(new Commands());
        Bukkit.getPluginManager().registerEvents(new SignHandler(), this);
        Bukkit.getPluginManager().registerEvents(new ChatHandler(), this);
        Bukkit.getPluginManager().registerEvents(new TabBarHandler(), this);
        if (getConfig().getBoolean("auto-update")) {}
        // Players who are already online during enable raise no join event, so their list names
        // are set here.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("buildaprefix.tabbar")) {
                if (prefixes.containsKey(p.getUniqueId().toString())) {
                    p.setPlayerListName(ChatColor.translateAlternateColorCodes('&', BuildAPrefix.bap.getConfig().getString("prefix.opening") + prefixes.get(p.getUniqueId().toString()) + BuildAPrefix.bap.getConfig().getString("prefix.closing") + ChatColor.RESET + p.getName()));
                }
            }
        }
    }

    @Override
    public void onDisable() {
        if (!databaseEnabled) {
            File f = new File(getDataFolder(), "prefixes.yml");
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileConfiguration fc = new YamlConfiguration();
            // The map is written into a fresh configuration and saved over the file, so prefixes
            // removed during the session are gone from it.
            for (String s : prefixes.keySet()) {
                fc.set(s, prefixes.get(s));
            }
            try {
                fc.save(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // No save is needed here, because changes went to Redis when they were made.
            pool.close();
        }
        if (getConfig().getBoolean("auto-update")) {}
    }
}
