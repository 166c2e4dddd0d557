/*
 * Keeps crash logs in a tombstones folder under the app's files directory. pending() lists the
 * files with the three suffixes and sorts them, and Cleaner deletes one without throwing. Catcher
 * is installed once as the default uncaught-exception handler. On a crash it writes a .java.xcrash
 * file holding the thread name and stack trace, passes its path to the listener, and then hands
 * the crash to the earlier handler.
 */
package crash.callback;

import android.content.Context;
import android.util.Log;

import com.galravex.lib.SDKContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The crash logs: their folder, the pending ones, deletion, and the JVM crash catcher that writes
 * them (files named like xCrash's: tombstone_&lt;time&gt;.java.xcrash).
 */
public class CrashFiles {
    public static final String[] SUFFIXES = {".java.xcrash", ".native.xcrash", ".anr.xcrash"};

    /**
     * Only names the folder; it is created by Catcher's mkdirs() when a crash is written.
     */
    public static File dir(Context context) {
        return new File(context.getFilesDir(), "tombstones");
    }

    /** Pending crash logs, oldest first. */
    public static File[] pending(Context context) {
        File[] files = dir(context).listFiles(new TombstoneFilter(SUFFIXES));
        // listFiles returns null when the folder is missing or unreadable; an empty array lets
        // callers loop without a check.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new FileNameComparator());
        return files;
    }

    public static class Cleaner {
        public static void deleteFile(File file) {
            try {
                // A missing file is passed over silently, a failed delete is only logged, and any
                // exception is swallowed so cleanup never throws.
                if (file != null && file.exists() && !file.delete()) {
                    Log.w("gmCrash", "not deleted: " + file);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uncaught-exception handler: writes the crash log, calls the listener with its path, then
     * hands the crash on to the handler that was there before.
     */
    public static class Catcher implements Thread.UncaughtExceptionHandler {
        /**
         * Set once under the synchronized install(); later install calls are ignored even when
         * they pass a different listener.
         */
        private static Catcher installed;

        public final CrashListener listener;
        public final Thread.UncaughtExceptionHandler previous;

        Catcher(CrashListener listener, Thread.UncaughtExceptionHandler previous) {
            this.listener = listener;
            this.previous = previous;
        }

        public static synchronized void install(CrashListener listener) {
            if (installed == null) {
                // The current default handler is captured before being replaced, so every crash
                // can still be passed on to it.
                installed = new Catcher(listener, Thread.getDefaultUncaughtExceptionHandler());
                Thread.setDefaultUncaughtExceptionHandler(installed);
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                File dir = dir(SDKContextHolder.getApplicationContext());
                dir.mkdirs();
                // Milliseconds times 1000, zero-padded to 20 digits: 1700000000000 ms gives
                // 1700000000000000 and the name tombstone_00001700000000000000.java.xcrash, so
                // names of equal width sort in time order.
                File log = new File(dir, String.format(Locale.US, "tombstone_%020d.java.xcrash",
                        System.currentTimeMillis() * 1000));
                try (FileOutputStream out = new FileOutputStream(log)) {
                    String text = "thread: " + thread.getName() + "\n" + Log.getStackTraceString(e);
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
                listener.onCrash(log.getPath(), null);
            } catch (Throwable ignored) {
            }
            // Runs even when writing or notifying failed, because the catch above swallows every
            // Throwable.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
