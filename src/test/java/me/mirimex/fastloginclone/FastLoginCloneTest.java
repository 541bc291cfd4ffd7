/*
 * Drives the FastLoginClone plugin end to end through the stub Bukkit server: each test writes
 * config.yml, starts the server with the plugin's code locations, feeds it console lines and
 * compares the messages that come out. A loopback HTTP server stands in for the profile API and
 * counts the requests it gets, so tests can check caching by that count. Tests call configure
 * before start, and after a later configure they send "fastlogin reload" before relying on the
 * change.
 */
package me.mirimex.fastloginclone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import fr.xephi.authme.api.v3.AuthMeApi;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin as the Bukkit host stand-in loads and enables it, driven by console lines. */
class FastLoginCloneTest {
    /**
     * What the plugin sends, or kicks with, when a lookup cannot be completed; the § codes are
     * Minecraft colour codes.
     */
    private static final String NOT_VERIFIED = "§cYour premium account could not be verified; log in with your password.";
    @TempDir
    Path dir;
    /**
     * Every line the server prints, to the console or to a player; it is written from the
     * scheduler's threads while the test thread reads and clears it, hence a thread-safe list.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();
    /**
     * Requests the fake API has answered; tests compare it with the number of joins to check
     * caching.
     */
    private final AtomicInteger lookups = new AtomicInteger();
    private HttpServer mojang;
    private Server server;

    /** Mojang's API on loopback: Notch is premium, any other name is not found. */
    @BeforeEach
    void startMojang() throws Exception {
        // Port 0 lets the system pick a free port, which configure reads back through getAddress.
        mojang = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mojang.createContext("/", exchange -> {
            lookups.incrementAndGet();
            // Only the exact path /Notch gets 200, and the match is case-sensitive; a length of -1
            // sends no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/Notch") ? 200 : 404, -1);
            exchange.close();
        });
        mojang.start();
    }

    @AfterEach
    void stopMojang() {
        mojang.stop(0);
    }

    /** Points config.yml at the loopback API and sets these pairs of key and value in it. */
    private void configure(String... settings) throws Exception {
        // Relative to the temporary server folder, where the stub JavaPlugin looks for
        // plugins/<name>/config.yml.
        Path file = dir.resolve("plugins/FastLoginClone/config.yml");
        // The first call starts from the bundled default with the Mojang URL swapped for the
        // loopback server; later calls edit the file already written, so earlier settings and the
        // loopback URL stay.
        String config = Files.exists(file) ? Files.readString(file) : defaultConfig().replaceFirst(
                "https://api.mojang.com/users/profiles/minecraft/", "http://127.0.0.1:" + mojang.getAddress().getPort() + "/");
        // Each pair rewrites the whole first line that starts with key and a colon, so
        // "failClosed", "true" turns "failClosed: ..." into "failClosed: true"; the key must
        // already be in the file, it is read as a regex, and an odd number of arguments throws.
        for (int i = 0; i < settings.length; i += 2) config = config.replaceFirst(settings[i] + ":.*", settings[i] + ": " + settings[i + 1]);
        // Needed on the first call, before the plugin has made its data folder; the stub's
        // saveDefaultConfig then finds the file and keeps it.
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    /**
     * The config.yml resource on the test classpath, decoded with the platform charset; the first
     * test expects the plugin to write it out unchanged.
     */
    private static String defaultConfig() throws Exception {
        return new String(FastLoginCloneTest.class.getResourceAsStream("/config.yml").readAllBytes());
    }

    /**
     * Each class stands for its plugin: its code source, a jar or classes folder, is where the
     * stub PluginManager looks for plugin.yml, so the classes must come from distinct locations,
     * and plugins are enabled in the order given.
     */
    private void start(Class<?>... plugins) throws Exception {
        // Output goes into out, and the constructor also makes this the server behind the static
        // Bukkit calls.
        server = new Server(dir.toFile(), out::add);
        server.start(Arrays.stream(plugins).map(p -> new File(p.getProtectionDomain().getCodeSource().getLocation().getPath())).toArray(File[]::new));
    }

    /**
     * Clears earlier output so the result holds only these lines' messages; server.run waits for
     * the tasks each line starts, and the copy stays fixed when out is cleared again.
     */
    private List<String> run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) server.run(line);
        return List.copyOf(out);
    }

    @Test
    void startWritesDefaultConfigAndRegistersCommand() throws Exception {
        // No configure call, so the plugin writes its own default config.
        start(FastLoginClone.class);
        assertEquals(defaultConfig(), Files.readString(dir.resolve("plugins/FastLoginClone/config.yml")));
        assertEquals(List.of("§e/fastlogin reload | status <player> | purge <player>"), run("fastlogin"));
    }

    @Test
    void subcommandRepliesPermissionsAndTabCompletion() throws Exception {
        // With no pairs, this only writes the default config pointed at the loopback API.
        configure();
        start(FastLoginClone.class);
        assertEquals(List.of("§cUnknown subcommand.", "§cUsage: /fastlogin status <player>", "§cUsage: /fastlogin purge <player>",
                "§a[FastLogin] Purged cache for §eNotch", "§a[FastLogin] Reloaded."),
                run("fastlogin foo", "fastlogin status", "fastlogin purge", "fastlogin purge Notch", "fastlogin reload"));
        // Uses server.run rather than run, so the join's messages are dropped; Steve stays online
        // for the completion of player names.
        server.run("join Steve");
        // Stub players hold no permission, while the console holds all. A trailing space gives an
        // empty last argument, so "fastlogin " completes subcommands and "fastlogin purge "
        // completes online names.
        assertEquals(List.of("[Steve] §cNo permission.", "[Steve] §cNo permission.", "[reload, status, purge]", "[Steve]", "[]"),
                run("as Steve fastlogin purge Notch", "as Steve fastlogin status Notch", "tab fastlogin ", "tab fastlogin purge ", "tab fastlogin reload "));
    }

    @Test
    void joinsAreLookedUpCachedIgnoringCaseAndPurged() throws Exception {
        configure("premiumCacheTtl", "0", "negativeCacheTtl", "0", "autoRegister", "true"); // cached for 30 s at least
        start(FastLoginClone.class); // without AuthMe, a premium join changes nothing
        // Notch and Steve each miss the cache; NOTCH, after Notch quits, is found in it regardless
        // of case, so there is no third request.
        assertEquals(List.of(), run("join Notch", "join Steve", "quit Notch", "join NOTCH"));
        assertEquals(2, lookups.get());
        // The sixth line is the first of the status after the purge; any lines after it are not
        // compared.
        assertEquals(List.of("§e[FastLogin] notch known=true premium=true", "§e[FastLogin] liveCheck status=OK premium=true",
                "§e[FastLogin] Steve known=true premium=false", "§e[FastLogin] liveCheck status=OK premium=false",
                "§a[FastLogin] Purged cache for §eNotch", "§e[FastLogin] Notch known=false premium=false"),
                run("fastlogin status notch", "fastlogin status Steve", "fastlogin purge Notch", "fastlogin status Notch").subList(0, 6));
    }

    @Test
    void failedLookupTellsOrKicksThePlayer() throws Exception {
        // The test expects lookups sent to this address to fail.
        configure("mojangApiUrl", "http://127.0.0.1:1/");
        start(FastLoginClone.class);
        // By default, a failed lookup only messages the player.
        assertEquals(List.of("[Steve] " + NOT_VERIFIED), run("join Steve"));
        // The unreachable URL stays, since configure edits the file already written.
        configure("failClosed", "true");
        // The change takes effect only after the reload; then the same failure kicks Steve.
        assertEquals(List.of("§a[FastLogin] Reloaded.", "Steve was kicked: " + NOT_VERIFIED), run("fastlogin reload", "join Steve"));
    }

    @Test
    void lookupsPastTheLimitFailUntilItIsRaisedAndReloaded() throws Exception {
        // One request allowed: Notch's join uses it, so Steve's lookup is refused and reported as
        // unverified.
        configure("mojangRequestLimit", "1");
        start(FastLoginClone.class);
        assertEquals(List.of("[Steve] " + NOT_VERIFIED), run("join Notch", "join Steve"));
        configure("mojangRequestLimit", "600");
        // Steve rejoins after the reload, so a new lookup runs under the raised limit; this output
        // is not checked.
        run("fastlogin reload", "quit Steve", "join Steve");
        // known=true shows that the lookup succeeded and found Steve not premium.
        assertEquals("§e[FastLogin] Steve known=true premium=false", run("fastlogin status Steve").get(0));
    }

    @Test
    void premiumPlayersAreRegisteredOnceAndLoggedInThroughAuthMe() throws Exception {
        configure("autoRegister", "true");
        // The AuthMe stub comes first, so it is loaded and enabled before the plugin that uses it.
        start(AuthMeApi.class, FastLoginClone.class);
        String loggedIn = "[Notch] §aYou were logged in as a premium player.";
        // The extra word gives Notch an offline-mode UUID in the stub, and the plugin neither
        // registers nor logs him in.
        assertEquals(List.of(), run("join Notch offline", "quit Notch"));
        // First premium join: he is registered in the AuthMe stub, then logged in.
        assertEquals(List.of("[Notch] §aYou were registered as a premium player.", loggedIn), run("join Notch"));
        // Already registered, so only the login message follows.
        assertEquals(List.of(loggedIn), run("quit Notch", "join Notch"));
        // Steve is not premium, so AuthMe is left alone and nothing is sent.
        assertEquals(List.of(), run("join Steve"));
    }
}
