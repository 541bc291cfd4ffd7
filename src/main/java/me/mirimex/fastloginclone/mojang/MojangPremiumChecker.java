/*
 * Decides whether a name belongs to a premium account by asking the configured name-to-UUID
 * endpoint, consulting the shared cache first and storing each successful answer in it. Requests
 * pass through a 600-second window counter shared by all threads, and a refusal or failure comes
 * back as Status.ERROR with isPremium false, leaving the cache untouched.
 */
package me.mirimex.fastloginclone.mojang;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Instant;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import me.mirimex.fastloginclone.cache.PremiumCache;

public final class MojangPremiumChecker {
    private final Logger logger;
    private final String apiUrl;
    private final int requestLimitPer10Min;
    private final PremiumCache cache;
    private final boolean failClosed;

    public static final class Result {
        public final Status status;
        /**
         * With Status.ERROR this is always false.
         */
        public final boolean isPremium;
        public Result(Status status, boolean isPremium) {
            this.status = status;
            this.isPremium = isPremium;
        }
    }

    public enum Status { OK, ERROR }

    /**
     * The window start and count are shared across async callers; the counter is atomic and the
     * reset is double-checked under the lock.
     */
    private volatile long windowStartEpoch = Instant.now().getEpochSecond();
    private final AtomicInteger windowCount = new AtomicInteger(0);

    public MojangPremiumChecker(Logger logger, String apiUrl, int requestLimitPer10Min, PremiumCache cache, boolean failClosed) {
        this.logger = logger;
        this.apiUrl = apiUrl;
        // A limit of zero or below is raised to 1.
        this.requestLimitPer10Min = Math.max(1, requestLimitPer10Min);
        this.cache = cache;
        this.failClosed = failClosed;
    }

    public Result isPremium(String name) {
        // dedupe with cache first
        if (cache.hasAnyEntry(name)) {
            return new Result(Status.OK, cache.isPremium(name));
        }
        // throttle
        if (!acquirePermit()) {
            return new Result(Status.ERROR, false);
        }
        try {
            boolean premium = queryMojangNameToUuid(name);
            cache.put(name, premium);
            return new Result(Status.OK, premium);
        } catch (Exception e) {
            logger.warning("[FastLoginClone] Mojang check failed for " + name + ": " + e.getMessage());
            if (failClosed) return new Result(Status.ERROR, false);
            return new Result(Status.ERROR, false);
        }
    }

    private boolean acquirePermit() {
        long now = Instant.now().getEpochSecond();
        // After 600 seconds the window restarts; the second check inside the lock stops two
        // threads that both saw an old window from each resetting it.
        if (now - windowStartEpoch >= 600) {
            synchronized (this) {
                if (now - windowStartEpoch >= 600) {
                    windowStartEpoch = now;
                    windowCount.set(0);
                }
            }
        }
        // Every call counts, refused ones included: with a limit of 600, the 601st call in a
        // window returns false until the window restarts.
        return windowCount.incrementAndGet() <= requestLimitPer10Min;
    }

    /** Returns true on 200, false on 204/404, throws IOException on any other status. */
    private boolean queryMojangNameToUuid(String name) throws IOException {
        // A name with characters that URI.create rejects throws IllegalArgumentException, which
        // isPremium turns into ERROR.
        URL url = URI.create(apiUrl + name).toURL();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "FastLoginClone/1.0");
        int code = conn.getResponseCode();
        if (code != 200) conn.disconnect();
        if (code == 200) {
            // drain the response body
            try (Scanner s = new Scanner(conn.getInputStream()).useDelimiter("\\A")) {
                if (s.hasNext()) s.next();
            }
            return true;
        } else if (code == 204 || code == 404) {
            return false;
        } else {
            throw new IOException("HTTP " + code);
        }
    }
}
