// Stand-in of Bukkit's plugin manager: loads plugins by their plugin.yml, passes events to listeners. Not Bukkit itself.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** Loads the plugins of these jars or classes folders, then enables them in that order. */
    public void loadPlugins(Server server, File dataFolders, File... sources) throws Exception {
        URL[] urls = new URL[sources.length];
        for (int i = 0; i < urls.length; i++) urls[i] = sources[i].toURI().toURL();
        // All plugins share one loader, in the order given, and plugin.yml's depend lists are
        // ignored; Bukkit gives each plugin its own loader.
        ClassLoader classes = new URLClassLoader(urls, getClass().getClassLoader()); // plugins see each other's classes
        for (URL url : urls) {
            ClassLoader own = new URLClassLoader(new URL[] {url}, null);
            Map<?, ?> desc = new Yaml().load(own.getResourceAsStream("plugin.yml"));
            JavaPlugin plugin = (JavaPlugin) classes.loadClass((String) desc.get("main")).getConstructor().newInstance();
            plugin.init(server, desc, new File(dataFolders, (String) desc.get("name")), own);
            plugins.add(plugin);
        }
        plugins.forEach(JavaPlugin::onEnable);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public Command getCommand(String name) {
        return plugins.stream().map(p -> p.getCommand(name)).filter(c -> c != null).findFirst().orElse(null);
    }

    /**
     * The plugin argument is ignored, and handlers run in registration order with no event
     * priorities, unlike Bukkit.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, m));
        }
    }

    public void unregister(Listener listener) { handlers.removeIf(h -> h.listener() == listener); }

    public void callEvent(Object event) {
        for (Handler h : handlers) {
            try {
                if (h.method().getParameterTypes()[0].isInstance(event)) h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
