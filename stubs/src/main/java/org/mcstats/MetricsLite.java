// Stand-in for MCStats' MetricsLite: it sends nothing, and says that it started.
package org.mcstats;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {
    private final JavaPlugin plugin;

    public MetricsLite(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public void start() {
        Bukkit.getServer().print("[Metrics] started for " + plugin.getDescription().getName() + " (nothing is sent)");
    }
}
