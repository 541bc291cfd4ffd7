/*
 * Reaches the AuthMe API by reflection, so this class loads without AuthMe on the classpath. The
 * constructor throws IllegalStateException if the API class or its getInstance cannot be reached,
 * and FastLoginClone catches that and falls back to the no-op hook.
 */
package me.mirimex.fastloginclone.auth;

import org.bukkit.entity.Player;

/** Reflection-based AuthMe hook. */
public final class AuthMeHook implements AuthHook {
    private final Object api;
    private final Class<?> apiClass;

    public AuthMeHook() {
        try {
            apiClass = Class.forName("fr.xephi.authme.api.v3.AuthMeApi");
            // getInstance is static, hence the null receiver; isAvailable is true only if it
            // returned a non-null object.
            api = apiClass.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("AuthMe API not available", e);
        }
    }

    @Override
    public boolean isAvailable() {
        return api != null;
    }

    @Override
    public boolean isRegistered(Player p) {
        // Each call looks the method up by name again, and any reflective failure reads as not
        // registered instead of throwing.
        try { return (boolean) apiClass.getMethod("isRegistered", String.class).invoke(api, p.getName()); }
        catch (Exception e) { return false; }
    }

    @Override
    public boolean isLoggedIn(Player p) {
        try { return (boolean) apiClass.getMethod("isAuthenticated", Player.class).invoke(api, p); }
        catch (Exception e) { return false; }
    }

    @Override
    public void forceLogin(Player p) {
        try { apiClass.getMethod("forceLogin", Player.class).invoke(api, p); }
        catch (Exception ignored) {}
    }

    @Override
    public void register(Player p, String password) {
        try { apiClass.getMethod("registerPlayer", String.class, String.class).invoke(api, p.getName(), password); }
        catch (Exception ignored) {}
    }
}
