// Stand-in of Bukkit's JavaPlugin base class. Not Bukkit itself.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File configFile;
    private ClassLoader resources;
    private final Map<Object, Command> commands = new HashMap<>();
    private volatile FileConfiguration config;

    /** Called by the host when it loads the plugin, with its plugin.yml. */
    public void init(Server server, Map<?, ?> description, File dataFolder, ClassLoader resources) {
        this.server = server;
        this.name = (String) description.get("name");
        this.configFile = new File(dataFolder, "config.yml");
        this.resources = resources;
        if (description.get("commands") instanceof Map<?, ?> c) c.keySet().forEach(k -> commands.put(k, new Command()));
    }

    public void onEnable() {}

    public String getName() { return name; }

    public Server getServer() { return server; }

    public Logger getLogger() { return Logger.getLogger(name); }

    public Command getCommand(String name) { return commands.get(name); }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = resources.getResourceAsStream("config.yml")) {
            Files.createDirectories(configFile.toPath().getParent());
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        try (Reader in = Files.newBufferedReader(configFile.toPath())) {
            // Unlike Bukkit, the jar's config.yml is not set as defaults, so a missing key falls
            // back to each getter's default argument, and a missing file throws.
            config = new FileConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
