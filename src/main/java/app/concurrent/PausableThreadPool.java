/*
 * Thread pool sized from the CPU count whose workers, before each task, wait on resumed for as
 * long as paused is true. A running task is never stopped; only the start of the next one is held.
 * Queued tasks wait in a bounded queue of 100.
 */
package app.concurrent;

import f0.f_2;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class PausableThreadPool extends ThreadPoolExecutor implements AutoCloseable {

    public static final int poolSize = computePoolSize();

    public boolean paused;
    public ReentrantLock pauseLock = new ReentrantLock();
    public Condition resumed = pauseLock.newCondition();

    public static int computePoolSize() {
        // Counts entries whose whole name is cpu followed by digits, such as cpu0, so cpufreq is
        // not counted.
        int cores = countMatchingEntries("/sys/devices/system/cpu/", "cpu[0-9]+");
        if (cores <= 0) {
            // Fallback to the Java runtime if the sysfs lookup fails.
            cores = Runtime.getRuntime().availableProcessors();
        }
        if (cores <= 0) {
            // Last resort: a single thread.
            return 1;
        }
        // Two threads per core plus one: four CPUs give 9.
        return cores * 2 + 1;
    }

    public static int countMatchingEntries(String path, String pattern) {
        final Pattern p = Pattern.compile(pattern);
        try {
            File[] files = new File(path).listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return p.matcher(pathname.getName()).matches();
                }
            });
            // listFiles returns null when the path is not a listable directory, which counts as
            // zero and triggers the fallback.
            if (files == null) {
                return 0;
            } else {
                return files.length;
            }
        } catch (SecurityException e) {
            return 0;
        }
    }

    public PausableThreadPool(int core, int max) {
        // Once the 100-slot queue is full and every thread is busy, the default handler rejects
        // new tasks with RejectedExecutionException.
        super(core, max, 0,TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(100));
    }

    public static PausableThreadPool newFixedPool() {
        return new PausableThreadPool(poolSize, poolSize);
    }

    public static PausableThreadPool newSinglePool() {
        return new PausableThreadPool(1,1);
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            while (paused) resumed.await();
        } catch (InterruptedException ie) {
            // Restores the interrupt on the worker, after which the task runs without waiting.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    public void close() {
        f_2.a(this);
    }
}
