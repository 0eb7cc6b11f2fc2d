// Stand-in for a Spigot 1.8 Minecraft server: it loads plug-ins as a server does and runs what the console
// (standin.Main) or a test asks of it, printing what the plug-ins send. Not the real server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final List<String> log = new ArrayList<>();
    private final File pluginsFolder;
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        // Every node is granted to this console, while a Bukkit console lacks nodes whose default
        // is false.
        public boolean hasPermission(String node) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        // Each new Server replaces the one Bukkit hands out; Bukkit itself refuses to set a server
        // a second time.
        Bukkit.server = this;
        pluginManager.plugins.put("Vault", new Plugin() {});
        servicesManager.register(Economy.class, new Economy());
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    public void logError(String what, Throwable t) {
        print("[server] SEVERE: " + what + ": " + t);
        t.printStackTrace();
    }

    /** Loads each plug-in (a jar or a class folder) with a class loader of its own, then enables them all. */
    public void start(File... files) throws Exception {
        for (File file : files) {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> c = findLoadedClass(name);
                        if (c == null && findResource(name.replace('.', '/') + ".class") != null) {
                            c = findClass(name);
                        }
                        return c != null ? c : super.loadClass(name, resolve);
                    }
                }
            };
            PluginDescriptionFile description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(new Yaml().<Map<String, Object>>load(in));
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
            plugin.init(this, description, new File(pluginsFolder, description.getName()));
            for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
                Command command = new Command(c.getKey());
                commands.put(c.getKey(), command);
                Object aliases = c.getValue() == null ? null : c.getValue().get("aliases");
                if (aliases instanceof List) {
                    for (Object alias : (List<?>) aliases) {
                        commands.put(alias.toString(), command);
                    }
                }
            }
            pluginManager.plugins.put(description.getName(), plugin);
            plugins.add(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            print("[server] Enabling " + plugin.getDescription().getName());
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                logError("Error enabling " + plugin.getDescription().getName(), e);
            }
        }
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            print("[server] Disabling " + plugin.getDescription().getName());
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                logError("Error disabling " + plugin.getDescription().getName(), e);
            }
        }
        plugins.clear();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public List<Player> getOnlinePlayers() {
        // A new list is built on each call, where Bukkit returns an unmodifiable view of the
        // online players.
        List<Player> online = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.isOnline()) {
                online.add(p);
            }
        }
        return online;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        print(sender.getName() + " issued /" + line);
        String[] words = line.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            // The executor's result is returned as is, and false sends no usage text; Bukkit
            // returns true for any known command and sends its usage when the executor returns
            // false.
            return command.getExecutor().onCommand(sender, command, words[0], args);
        } catch (RuntimeException e) {
            logError("Unhandled exception executing /" + line, e);
            return false;
        }
    }

    // What a player does, one method a console action.

    public Player join(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null) {
            p = new Player(name, offlineUuid(name));
            players.put(name.toLowerCase(), p);
        }
        // A rejoin reuses the earlier Player along with its permissions and fields, while Bukkit
        // makes a new Player for each login.
        p.online = true;
        p.setPlayerListName(name);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        p.played = true;
        return p;
    }

    public Player player(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null || !p.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    public void quit(String name) {
        Player p = player(name);
        // No quit event is called here, unlike Bukkit.
        p.online = false;
        p.closeInventory();
        print(name + " left the game");
    }

    public void chat(String name, String message) {
        Player p = player(name);
        if (message.startsWith("/")) {
            // Commands skip the command preprocess event that Bukkit fires first.
            dispatchCommand(p, message.substring(1));
            return;
        }
        AsyncPlayerChatEvent e = pluginManager.callEvent(new AsyncPlayerChatEvent(p, message));
        if (!e.isCancelled()) {
            // The name passed in goes to the format, where Bukkit passes the player's display
            // name.
            print("[chat] " + String.format(e.getFormat(), name, message));
        }
    }

    public void writeSign(String name, String... lines) {
        Player p = player(name);
        String[] four = {"", "", "", ""};
        System.arraycopy(lines, 0, four, 0, Math.min(lines.length, 4));
        SignChangeEvent e = pluginManager.callEvent(new SignChangeEvent(p, four));
        if (!e.isCancelled()) {
            p.sign = new Sign(e.getLines());
            print(name + " wrote a sign: " + String.join(" | ", e.getLines()));
        }
    }

    /** A left or right click with the held item, on the last sign the player wrote or in the air. */
    public PlayerInteractEvent click(String name, boolean left, boolean onSign) {
        Player p = player(name);
        Action action = onSign ? (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK)
                : (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR);
        if (onSign && p.sign == null) {
            throw new IllegalArgumentException(name + " has written no sign");
        }
        return report(pluginManager.callEvent(new PlayerInteractEvent(p, action,
                onSign ? new Block(p.sign) : null, p.getInventory().getItem(0))), name + " clicked");
    }

    /** A click on a slot of the open menu, or of the player's own inventory when menu is false. */
    public InventoryClickEvent clickSlot(String name, boolean menu, int slot) {
        Player p = player(name);
        Inventory inventory = menu ? p.openInventory : p.getInventory();
        if (inventory == null || slot < 0 || slot >= inventory.getSize()) {
            throw new IllegalArgumentException("no such slot open");
        }
        Inventory top = p.openInventory == null ? inventory : p.openInventory;
        // A raw slot below the menu is the menu's size plus the inventory slot, and with no menu
        // it is the slot itself; Bukkit numbers a player's hotbar after the main inventory, so
        // those raw slots differ.
        InventoryClickEvent e = pluginManager.callEvent(new InventoryClickEvent(p, top, top == inventory ? slot : top.getSize() + slot, slot));
        if (!e.isCancelled() && inventory.getItem(slot) != null) {
            print(name + " took " + inventory.getItem(slot));
            inventory.setItem(slot, null);
        }
        return report(e, name + " clicked slot " + slot);
    }

    public PlayerDropItemEvent drop(String name) {
        Player p = player(name);
        ItemStack held = p.getInventory().getItem(0);
        if (held == null) {
            throw new IllegalArgumentException(name + " holds nothing");
        }
        PlayerDropItemEvent e = pluginManager.callEvent(new PlayerDropItemEvent(p, new Item(held)));
        if (!e.isCancelled()) {
            p.getInventory().setItem(0, null);
        }
        return report(e, name + " dropped " + held);
    }

    private <T extends Event> T report(T e, String what) {
        print(what + (e.isCancelled() ? " (cancelled)" : ""));
        return e;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
