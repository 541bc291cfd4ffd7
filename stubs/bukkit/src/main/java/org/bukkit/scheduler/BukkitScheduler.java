// Stand-in of Bukkit's scheduler: one main thread, and a pool for asynchronous tasks. Not Bukkit itself.
package org.bukkit.scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Executor main = Executors.newSingleThreadExecutor();
    private final Executor pool = Executors.newCachedThreadPool();
    private int pending;

    public void runTask(JavaPlugin plugin, Runnable task) { submit(main, task); }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { submit(pool, task); }

    private synchronized void submit(Executor executor, Runnable task) {
        pending++;
        executor.execute(() -> {
            try {
                task.run();
            } finally {
                done();
            }
        });
    }

    private synchronized void done() {
        if (--pending == 0) notifyAll();
    }

    /** Waits until no task is queued or running. */
    public synchronized void awaitIdle() throws InterruptedException {
        while (pending > 0) wait();
    }
}
