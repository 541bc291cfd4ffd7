/*
 * Converts ampersand color codes in text into Bukkit chat color formatting.
 */
package me.mirimex.fastloginclone.util;

import org.bukkit.ChatColor;

public final class Color {
    private Color() {}

    public static String t(String text) {
        // Null input yields an empty string rather than null.
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }
}
