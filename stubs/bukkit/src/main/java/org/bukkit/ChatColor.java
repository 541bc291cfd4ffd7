// Stand-in of Bukkit's ChatColor: only the colour-code translation. Not Bukkit itself.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9A-FK-ORXa-fk-orx])", "\u00a7");
    }
}
