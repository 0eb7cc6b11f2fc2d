// Stand-in for Bukkit's BukkitScheduler: runs tasks as the server advances ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs due tasks on each tick call. Unlike Bukkit's unique task ids, the id returned here is the
 * list size.
 */
public class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long tick;

    void schedule(BukkitRunnable task, long delay, long period) {
        task.next = tick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
    }

    public int scheduleSyncDelayedTask(Plugin plugin, final Runnable task, long delay) {
        schedule(new BukkitRunnable() {
            public void run() {
                task.run();
            }
        }, delay, 0);
        return tasks.size();
    }

    public void tick() {
        tick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= tick) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Bukkit.getServer().logError("Task threw an exception", e);
                }
                task.next += task.period;
            }
            if (task.cancelled || task.period == 0 && task.next <= tick) {
                tasks.remove(task);
            }
        }
    }
}
