// Stand-in of the AuthMe plugin and its API, with only the members that FastLoginClone calls: not AuthMe itself.
// Accounts by name, ignoring case, in memory; a login lasts for the player's visit.
package fr.xephi.authme.api.v3;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AuthMeApi extends JavaPlugin {
    private static AuthMeApi instance;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<Player> loggedIn = ConcurrentHashMap.newKeySet();

    public AuthMeApi() { instance = this; }

    public static AuthMeApi getInstance() { return instance; }

    public boolean isRegistered(String playerName) { return passwords.containsKey(playerName.toLowerCase()); }

    public boolean registerPlayer(String playerName, String password) {
        boolean isNew = passwords.putIfAbsent(playerName.toLowerCase(), password) == null;
        if (isNew) getLogger().info(playerName + " registered");
        return isNew;
    }

    public boolean isAuthenticated(Player player) { return loggedIn.contains(player); }

    public void forceLogin(Player player) {
        loggedIn.add(player);
        getLogger().info(player.getName() + " logged in");
    }
}
