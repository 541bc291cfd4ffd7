// Stand-in of Bukkit's Listener. Not Bukkit itself.
package org.bukkit.event;

public interface Listener {}
