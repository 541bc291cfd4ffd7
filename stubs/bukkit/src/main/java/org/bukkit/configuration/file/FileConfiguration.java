// Stand-in of Bukkit's FileConfiguration: the top-level keys of a YAML file. Not Bukkit itself.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    private final Map<?, ?> values;

    public FileConfiguration(Map<?, ?> values) { this.values = values; }

    public long getLong(String path, long def) { return values.get(path) instanceof Number n ? n.longValue() : def; }

    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }

    public String getString(String path, String def) { return values.get(path) instanceof String s ? s : def; }
}
