// Stand-in for Bukkit's PluginManager: the loaded plug-ins, and the listeners that events are passed to.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Keeps listener and method pairs. callEvent invokes each method whose parameter type accepts the
 * event and logs any handler failure.
 */
public class PluginManager {
    public final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                // EventHandler priority and ignoreCancelled are not read here, unlike Bukkit, so
                // handlers run in registration order.
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    public void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler[0] == listener);
    }

    public <T extends Event> T callEvent(T event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Bukkit.getServer().logError("Could not pass " + event.getClass().getSimpleName() + " to "
                            + handler[0].getClass().getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        return event;
    }
}
