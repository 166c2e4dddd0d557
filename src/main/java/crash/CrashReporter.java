/*
 * Handles crash and ANR notifications by logging their paths through ApmLog.debug with a gmCrash
 * prefix. CrashCallback also deletes the reported log when crash permission is NO_PERMISSION,
 * while AnrCallback only logs. The singleton from InstanceHolder deletes local logs and holds a
 * ReportUploader.
 */
package crash;

import android.util.Log;

import com.galravex.apm.ApmManager;

import java.io.File;

import crash.callback.CrashFiles;
import crash.callback.CrashListener;
import apm.log.ApmLog;
import apm.log.PermissionGrant;
import net.fendalix.ReportUploader;

/**
 * 异常奔溃抓取
 */
public class CrashReporter {
    /**
     * The instance is built when this holder class is first initialized, which the JVM does once.
     */
    public static final class InstanceHolder {
        public static final CrashReporter instance = new CrashReporter();
    }

    /**
     * Prints only when the SDK debug flag is on, because ApmLog.debug checks it.
     */
    public static void log(String msg) {
        ApmLog.debug("gmCrash," + msg);
    }

    /** Logs an exception that the pay plugin caught. */
    public static void report(Throwable e) {
        log(Log.getStackTraceString(e));
    }

    public static class CrashCallback implements CrashListener {
        public CrashCallback() {
        }

        public void onCrash(String logPath, String logEmergency) {
            // Null paths print as (null) instead of the bare null that concatenation would give.
            log("crashCallBack,log path: " + (logPath != null ? logPath : "(null)")
                    + ", emergency: " + (logEmergency != null ? logEmergency : "(null)"));
            // Without permission, the crash log is deleted instead of kept; with no log path there
            // is no file to delete.
            if (ApmManager.crashStatus() == PermissionGrant.NO_PERMISSION && logPath != null) {
                CrashFiles.Cleaner.deleteFile(new File(logPath));
            }
        }
    }

    public static class AnrCallback implements CrashListener {

        @Override
        public void onCrash(String logPath, String logEmergency) {
            log("crashANRFastCallBack,log path: " + (logPath != null ? logPath : "(null)")
                    + ", emergency: " + (logEmergency != null ? logEmergency : "(null)"));
        }
    }

    /**
     * 删除本地崩溃日志
     *
     * @param file 日志文件，为 null 时不处理
     */
    public void deleteLocalCrashLog(File file) {
        // A null file returns before logging, so nothing is printed or deleted.
        if (file == null) {
            return;
        }
        log("deleteLocalCrashLog:" + file.getAbsolutePath());
        CrashFiles.Cleaner.deleteFile(file);
    }

    public ReportUploader uploader = new ReportUploader();
}
