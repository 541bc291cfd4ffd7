/*
 * Abstraction over an external login plugin; noop is used when none is usable and reports itself
 * unavailable, so JoinListener stops before any register or login call.
 */
package me.mirimex.fastloginclone.auth;

import org.bukkit.entity.Player;

public interface AuthHook {
    boolean isAvailable();
    boolean isRegistered(Player p);
    boolean isLoggedIn(Player p);
    void forceLogin(Player p);
    void register(Player p, String password);

    static AuthHook noop() {
        return new AuthHook() {
            public boolean isAvailable() { return false; }
            public boolean isRegistered(Player p) { return false; }
            public boolean isLoggedIn(Player p) { return false; }
            public void forceLogin(Player p) {}
            public void register(Player p, String password) {}
        };
    }
}
