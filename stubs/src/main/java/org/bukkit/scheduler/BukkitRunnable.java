// Stand-in for Bukkit's BukkitRunnable: a task the server's scheduler runs.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    long next;
    long period;
    boolean cancelled;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        // The plugin is ignored here; Bukkit checks it is enabled.
        Bukkit.getServer().getScheduler().schedule(this, delay, period);
    }

    public void cancel() {
        cancelled = true;
    }
}
