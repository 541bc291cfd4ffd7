/*
 * Keeps per-name premium verdicts in memory, with separate lifetimes for premium and non-premium
 * answers; names are lowercased so lookups ignore case. A ConcurrentHashMap lets async join tasks
 * and commands read and write it at the same time.
 */
package me.mirimex.fastloginclone.cache;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Simple in-memory cache with separate TTLs for premium=true and premium=false. */
public final class PremiumCache {
    private static final class Entry {
        final boolean premium;
        final long expiresAtEpoch;
        Entry(boolean premium, long expiresAtEpoch) {
            this.premium = premium;
            this.expiresAtEpoch = expiresAtEpoch;
        }
    }

    private final Map<String, Entry> map = new ConcurrentHashMap<>();
    private final long premiumTtlSeconds;
    private final long negativeTtlSeconds;

    public PremiumCache(long premiumTtlSeconds, long negativeTtlSeconds) {
        // Both TTLs are at least 30 seconds, so a configured 10 becomes 30.
        this.premiumTtlSeconds = Math.max(30, premiumTtlSeconds);
        this.negativeTtlSeconds = Math.max(30, negativeTtlSeconds);
    }

    private static String k(String name) { return name.toLowerCase(); }

    public boolean hasAnyEntry(String name) {
        Entry e = map.get(k(name));
        return e != null && !isExpired(e);
    }

    public boolean isPremium(String name) {
        Entry e = map.get(k(name));
        return e != null && !isExpired(e) && e.premium;
    }

    public void put(String name, boolean premium) {
        long now = Instant.now().getEpochSecond();
        long ttl = premium ? premiumTtlSeconds : negativeTtlSeconds;
        // Expiry is stored in absolute epoch seconds: a premium entry put at 1000 with a TTL of
        // 86400 expires at 87400.
        map.put(k(name), new Entry(premium, now + ttl));
    }

    public void purge(String name) { map.remove(k(name)); }

    private boolean isExpired(Entry e) {
        // Expiry is inclusive: at exactly expiresAtEpoch the entry already counts as absent for
        // hasAnyEntry and isPremium.
        return Instant.now().getEpochSecond() >= e.expiresAtEpoch;
    }
}
