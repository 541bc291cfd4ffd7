// Stand-in of a Bukkit server, run in a server folder: it loads and enables plugins/*.jar, then runs the console
// lines typed until "stop". Not Bukkit itself.
package org.bukkit;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { out.accept(message); }

        public boolean hasPermission(String permission) { return true; }
    };

    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        server.start(new File("plugins").listFiles((dir, name) -> name.endsWith(".jar")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) server.run(line);
        System.exit(0);
    }

    /** Loads and enables the plugins of these jars or classes folders. */
    public void start(File... sources) throws Exception {
        pluginManager.loadPlugins(this, new File(folder, "plugins"), sources);
    }

    /** Runs a console line on the main thread, then waits until all the tasks that it started are done. */
    public void run(String line) throws InterruptedException {
        scheduler.runTask(null, () -> {
            String[] w = line.split(" ", 3);
            switch (w[0]) {
                case "join" -> {
                    players.put(w[1].toLowerCase(), new OnlinePlayer(w[1], w.length > 2));
                    pluginManager.callEvent(new PlayerJoinEvent(getPlayerExact(w[1])));
                }
                // No quit event is fired here, unlike Bukkit, which fires PlayerQuitEvent.
                case "quit" -> players.remove(w[1].toLowerCase());
                case "as" -> dispatch(getPlayerExact(w[1]), w[2], false);
                case "tab" -> dispatch(console, line.substring(4), true);
                default -> dispatch(console, line, false);
            }
        });
        scheduler.awaitIdle();
    }

    private void dispatch(CommandSender sender, String line, boolean tab) {
        String[] w = line.split(" ", tab ? -1 : 0);
        var command = pluginManager.getCommand(w[0]);
        String[] args = Arrays.copyOfRange(w, 1, w.length);
        if (command == null) out.accept("Unknown command: " + w[0]);
        else if (tab) out.accept(String.valueOf(command.tabComplete(sender, w[0], args)));
        else command.execute(sender, w[0], args);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    private final class OnlinePlayer implements Player {
        private final String name;
        private final boolean offline;

        OnlinePlayer(String name, boolean offline) { this.name = name; this.offline = offline; }

        public String getName() { return name; }

        /**
         * Without the offline flag, the UUID is derived from the name, not the account's Mojang
         * UUID that Bukkit gives in online mode.
         */
        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(((offline ? "OfflinePlayer:" : "") + name).getBytes()); }

        public void sendMessage(String message) { out.accept("[" + name + "] " + message); }

        /**
         * Every permission is denied here, unlike Bukkit, which grants by operator status and
         * permission defaults.
         */
        public boolean hasPermission(String permission) { return false; }

        public void kickPlayer(String message) {
            players.remove(name.toLowerCase());
            out.accept(name + " was kicked: " + message);
        }
    }
}
