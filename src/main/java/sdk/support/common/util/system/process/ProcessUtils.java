/*
 * Returns the name of the current process, falling back to the package name when none is found.
 */
package sdk.support.common.util.system.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * The name of the process this code runs in.
 */
public final class ProcessUtils {
    public static String getProcessName(Context context) {
        String name = null;
        // From API 28 the platform answers directly. Older versions scan the running processes for
        // the entry whose pid matches this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // A null from either path, such as an empty or unmatched process list, becomes the package
        // name.
        return name == null ? context.getPackageName() : name;
    }
}
