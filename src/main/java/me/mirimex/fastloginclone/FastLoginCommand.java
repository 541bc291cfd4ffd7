/*
 * Handles /fastlogin with reload, purge and status subcommands and tab-completes them. Reload goes
 * through the plugin, which builds a new cache and installs a new instance of this class as
 * executor. Status answers at once from the cache, then runs a live check off the main thread.
 */
package me.mirimex.fastloginclone;

import java.util.Arrays;
import java.util.List;

import me.mirimex.fastloginclone.cache.PremiumCache;
import me.mirimex.fastloginclone.mojang.MojangPremiumChecker;
import me.mirimex.fastloginclone.util.Color;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class FastLoginCommand implements CommandExecutor, TabCompleter {
    private final FastLoginClone plugin;
    private final MojangPremiumChecker checker;
    private final PremiumCache cache;

    public FastLoginCommand(FastLoginClone plugin, MojangPremiumChecker checker, PremiumCache cache) {
        this.plugin = plugin;
        this.checker = checker;
        this.cache = cache;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the usage line is printed; every path, noPerm included, returns true,
        // so Bukkit never echoes the plugin.yml usage.
        if (args.length == 0) {
            sender.sendMessage(Color.t("&e/fastlogin reload | status <player> | purge <player>"));
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // reload and purge need fastlogin.admin, while status only needs fastlogin.status.
                if (!sender.hasPermission("fastlogin.admin")) return noPerm(sender);
                plugin.reloadAll();
                sender.sendMessage(Color.t("&a[FastLogin] Reloaded."));
            }
            case "purge" -> {
                if (!sender.hasPermission("fastlogin.admin")) return noPerm(sender);
                if (args.length < 2) {
                    sender.sendMessage(Color.t("&cUsage: /fastlogin purge <player>"));
                    return true;
                }
                // Removal ignores case because the cache lowercases keys; once purged, the next
                // join or status check for that name queries Mojang again.
                cache.purge(args[1]);
                sender.sendMessage(Color.t("&a[FastLogin] Purged cache for &e" + args[1]));
            }
            case "status" -> {
                if (!sender.hasPermission("fastlogin.status")) return noPerm(sender);
                if (args.length < 2) {
                    sender.sendMessage(Color.t("&cUsage: /fastlogin status <player>"));
                    return true;
                }
                String name = args[1];
                // known is true only for an unexpired entry, and premium is false both for a
                // cached non-premium result and for no entry at all.
                sender.sendMessage(Color.t("&e[FastLogin] " + name + " known=" + cache.hasAnyEntry(name) + " premium=" + cache.isPremium(name)));
                // The live check may block on HTTP, so it runs asynchronously; if the name is
                // already cached, isPremium returns the cached answer with status OK and makes no
                // request.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    var res = checker.isPremium(name);
                    sender.sendMessage(Color.t("&e[FastLogin] liveCheck status=" + res.status + " premium=" + res.isPremium));
                });
            }
            default -> sender.sendMessage(Color.t("&cUnknown subcommand."));
        }
        return true;
    }

    private boolean noPerm(CommandSender s) {
        s.sendMessage(Color.t("&cNo permission."));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The first argument completes to the three subcommands; the second, after status or
        // purge, completes to the names of online players.
        if (args.length == 1) return Arrays.asList("reload", "status", "purge");
        if (args.length == 2 && (args[0].equalsIgnoreCase("status") || args[0].equalsIgnoreCase("purge"))) {
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
        }
        return List.of();
    }
}
