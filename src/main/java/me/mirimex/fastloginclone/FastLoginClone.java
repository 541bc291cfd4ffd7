/*
 * Plugin entry point that builds the shared premium cache, the rate-limited Mojang checker and the
 * auth hook from config, then wires them into a fresh join listener and command executor. onEnable
 * runs the same reloadAll path as the reload command, so every reload replaces all of these
 * objects and starts with an empty cache.
 */
package me.mirimex.fastloginclone;

import java.util.logging.Level;

import me.mirimex.fastloginclone.auth.AuthHook;
import me.mirimex.fastloginclone.auth.AuthMeHook;
import me.mirimex.fastloginclone.cache.PremiumCache;
import me.mirimex.fastloginclone.mojang.MojangPremiumChecker;
import me.mirimex.fastloginclone.util.Color;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public final class FastLoginClone extends JavaPlugin {

    private PremiumCache cache;
    private MojangPremiumChecker premiumChecker;
    private AuthHook authHook;
    private JoinListener listener;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadAll();
        getLogger().info("FastLoginClone enabled");
    }

    public void reloadAll() {
        reloadConfig();
        FileConfiguration c = getConfig();
        // TTLs are in seconds, defaulting to one day for premium and one hour for non-premium
        // results; PremiumCache raises any value below 30 to 30.
        long premTtl = c.getLong("premiumCacheTtl", 86400L);
        long negTtl = c.getLong("negativeCacheTtl", 3600L);
        this.cache = new PremiumCache(premTtl, negTtl);
        // failClosed is captured here once, while JoinListener reads the same key from the live
        // config on each failed check.
        this.premiumChecker = new MojangPremiumChecker(
                getLogger(),
                c.getString("mojangApiUrl", "https://api.mojang.com/users/profiles/minecraft/"),
                c.getInt("mojangRequestLimit", 600),
                cache,
                c.getBoolean("failClosed", false)
        );
        this.authHook = detectAuthHook();

        // hand what was built on to the listener and the command
        if (listener != null) HandlerList.unregisterAll(listener);
        // Because the earlier listener was unregistered just above, after a reload only this
        // listener, bound to the new cache and checker, handles joins.
        listener = new JoinListener(this, premiumChecker, cache, authHook);
        getServer().getPluginManager().registerEvents(listener, this);

        var cmd = new FastLoginCommand(this, premiumChecker, cache);
        // getCommand gives null when plugin.yml declares no such command, and then no executor is
        // set.
        if (getCommand("fastlogin") != null) {
            getCommand("fastlogin").setExecutor(cmd);
            getCommand("fastlogin").setTabCompleter(cmd);
        }
    }

    private AuthHook detectAuthHook() {
        if (Bukkit.getPluginManager().getPlugin("AuthMe") != null) {
            try {
                return new AuthMeHook();
            } catch (Throwable t) {
                getLogger().log(Level.WARNING, "AuthMe detected but hook failed; auto-login disabled", t);
            }
        }
        return AuthHook.noop();
    }

    public String msg(String key) {
        return Color.t(getConfig().getString(key, ""));
    }
}
