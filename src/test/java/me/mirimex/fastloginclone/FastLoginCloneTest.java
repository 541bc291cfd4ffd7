package me.mirimex.fastloginclone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin as the Bukkit host stand-in loads and enables it, driven by console lines. */
class FastLoginCloneTest {
    @TempDir
    Path dir;
    private final List<String> out = new CopyOnWriteArrayList<>();
    private Server server;

    /** Starts the plugins with these settings in FastLoginClone's config.yml, as pairs of key and value. */
    private void start(List<Class<?>> plugins, String... settings) throws Exception {
        configure(settings);
        server = new Server(dir.toFile(), out::add);
        server.start(plugins.stream().map(FastLoginCloneTest::source).toArray(File[]::new));
    }

    private void configure(String... settings) throws Exception {
        Path file = dir.resolve("plugins/FastLoginClone/config.yml");
        String config = Files.exists(file) ? Files.readString(file) : defaultConfig();
        for (int i = 0; i < settings.length; i += 2) config = config.replaceFirst("(?m)^" + settings[i] + ":.*", settings[i] + ": " + settings[i + 1]);
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    private static String defaultConfig() throws Exception {
        return new String(FastLoginCloneTest.class.getResourceAsStream("/config.yml").readAllBytes());
    }

    private static File source(Class<?> plugin) {
        return new File(plugin.getProtectionDomain().getCodeSource().getLocation().getPath());
    }

    private List<String> run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) server.run(line);
        return List.copyOf(out);
    }

    @Test
    void startWritesDefaultConfigAndRegistersCommand() throws Exception {
        server = new Server(dir.toFile(), out::add);
        server.start(source(FastLoginClone.class));
        assertEquals(defaultConfig(), Files.readString(dir.resolve("plugins/FastLoginClone/config.yml")));
        assertEquals(List.of("§e/fastlogin reload | status <player> | purge <player>"), run("fastlogin"));
    }

    @Test
    void subcommandRepliesAndPermissions() throws Exception {
        start(List.of(FastLoginClone.class));
        assertEquals(List.of("§cUnknown subcommand."), run("fastlogin foo"));
        assertEquals(List.of("§cUsage: /fastlogin status <player>"), run("fastlogin status"));
        assertEquals(List.of("§cUsage: /fastlogin purge <player>"), run("fastlogin purge"));
        assertEquals(List.of("§a[FastLogin] Purged cache for §eNotch"), run("fastlogin purge Notch"));
        assertEquals(List.of("§a[FastLogin] Reloaded."), run("fastlogin reload"));
        server.run("join Steve");
        assertEquals(List.of("[Steve] §cNo permission.", "[Steve] §cNo permission."),
                run("as Steve fastlogin purge Notch", "as Steve fastlogin status Notch"));
    }

    @Test
    void tabCompletesSubcommandsAndOnlinePlayers() throws Exception {
        start(List.of(FastLoginClone.class));
        server.run("join Steve");
        assertEquals(List.of("[reload, status, purge]", "[Steve]", "[]"),
                run("tab fastlogin ", "tab fastlogin purge ", "tab fastlogin reload "));
    }
}
