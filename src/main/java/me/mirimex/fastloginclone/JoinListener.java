/*
 * On each join, decides off the main thread whether the player's name is a premium account, then
 * returns to the main thread to auto-register or force-login through the auth hook. Only the
 * lookup, which may block, runs asynchronously; player and auth calls are scheduled back with
 * runTask. Config keys are read from the live config on every join.
 */
package me.mirimex.fastloginclone;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.mirimex.fastloginclone.auth.AuthHook;
import me.mirimex.fastloginclone.cache.PremiumCache;
import me.mirimex.fastloginclone.mojang.MojangPremiumChecker;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class JoinListener implements Listener {
    private final FastLoginClone plugin;
    private final MojangPremiumChecker checker;
    private final PremiumCache cache;
    private final AuthHook auth;

    public JoinListener(FastLoginClone plugin, MojangPremiumChecker checker, PremiumCache cache, AuthHook auth) {
        this.plugin = plugin;
        this.checker = checker;
        this.cache = cache;
        this.auth = auth;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> handleJoinAsync(p.getUniqueId(), p.getName()));
    }

    private void handleJoinAsync(UUID uuid, String name) {
        boolean onlyNew = plugin.getConfig().getBoolean("checkOnlyNewPlayers", true);
        // With checkOnlyNewPlayers on, its default, a name with an unexpired cache entry skips the
        // lookup, and only a cached premium result triggers the auth actions.
        if (onlyNew && cache.hasAnyEntry(name)) {
            if (cache.isPremium(name)) Bukkit.getScheduler().runTask(plugin, () -> doAuthActions(name));
            return;
        }
        MojangPremiumChecker.Result res = checker.isPremium(name);
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The player is looked up by name again because they may have quit while the check
            // ran; null means they left and nothing is done.
            Player p = Bukkit.getPlayerExact(name);
            if (p == null) return;
            // ERROR covers both a failed request and an exhausted rate limit; failClosed then
            // decides between a kick and a warning message.
            if (res.status == MojangPremiumChecker.Status.ERROR) {
                if (plugin.getConfig().getBoolean("failClosed", false)) p.kickPlayer(plugin.msg("msgNotVerified"));
                else p.sendMessage(plugin.msg("msgNotVerified"));
                return;
            }
            if (res.isPremium) doAuthActions(name);
        });
    }

    private void doAuthActions(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) return;
        // an offline-mode UUID: the server did not verify the account
        if (p.getUniqueId().equals(UUID.nameUUIDFromBytes(("OfflinePlayer:" + p.getName()).getBytes(StandardCharsets.UTF_8)))) return;
        boolean autoLogin = plugin.getConfig().getBoolean("autoLogin", true);
        boolean autoRegister = plugin.getConfig().getBoolean("autoRegister", false);
        if (!auth.isAvailable()) return;
        if (autoRegister && !auth.isRegistered(p)) {
            // A random UUID string is 36 characters; removing its four dashes leaves a
            // 32-character hex password.
            String pass = UUID.randomUUID().toString().replace("-", "");
            auth.register(p, pass);
            p.sendMessage(plugin.msg("msgAutoRegister"));
        }
        // isRegistered is asked again, so a player registered just above is also force-logged-in
        // in the same call when the registration took effect.
        if (autoLogin && auth.isRegistered(p) && !auth.isLoggedIn(p)) {
            auth.forceLogin(p);
            p.sendMessage(plugin.msg("msgAutoLogin"));
        }
    }
}
