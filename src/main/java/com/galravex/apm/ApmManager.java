/*
 * Holds the APM switches. preInit installs the crash catcher; init sets logging, crash permission
 * and request reporting, installs the network event listener factory and then uploads or deletes
 * the pending crash files. The status getters give UNKNOWN until init has set them, and options is
 * set only through setApmOptions.
 */
package com.galravex.apm;

import android.content.Context;

import com.galravex.apm.bean.ApmOptions;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.urlhttp.Call;
import com.urlhttp.EventListener;

import java.io.File;
import java.util.Random;

import apm.log.ApmLog;
import apm.log.OperationStatus;
import apm.log.PermissionGrant;
import crash.CrashReporter;
import crash.callback.CrashFiles;
import net.syrovel.NetworkEventListenerFactory;
import net.syrovel.ReportGate;

/**
 * The APM module: crash capture from preInit, request monitoring and crash-log upload from init.
 */
public class ApmManager {
    private static volatile OperationStatus initStatus = OperationStatus.UNKNOWN;
    private static volatile PermissionGrant crashStatus = PermissionGrant.UNKNOWN;
    static volatile ApmOptions options;

    public static OperationStatus initStatus() {
        return initStatus;
    }

    public static PermissionGrant crashStatus() {
        return crashStatus;
    }

    /** Catches crashes from here on; their logs wait for init. */
    public static void preInit() {
        CrashFiles.Catcher.install(new CrashReporter.CrashCallback());
    }

    /**
     * tracker 1 reports successful requests too, for netSampleRate percent of the starts;
     * crash 1 uploads the pending crash logs, 0 deletes them unsent.
     */
    public static void init(int tracker, int netSampleRate, int crash) {
        // Debug logging follows the SDK debug flag each time init runs.
        ApmLog.enabled = SDKConstant.INSTANCE.isDebug();
        // Only 1 grants crash upload; any other value, such as 2, counts as no permission and
        // deletes the pending logs below.
        crashStatus = crash == 1 ? PermissionGrant.HAS_PERMISSION : PermissionGrant.NO_PERMISSION;
        // Drawn once per init: nextInt(100) gives 0 to 99, so netSampleRate 30 enables reporting
        // in about 30 of 100 starts, 0 never and 100 or more always.
        ReportGate.InstanceHolder.instance.enabled = tracker == 1 && new Random().nextInt(100) < netSampleRate;
        // Sets Call's static factory, replacing any factory set before.
        Call.eventListenerFactory = getURLHttpListener();
        // Marked DONE before the crash files are handled, so this status says nothing about the
        // upload.
        initStatus = OperationStatus.DONE;
        Context context = SDKContextHolder.getApplicationContext();
        File[] files = CrashFiles.pending(context);
        // Without permission every pending file is deleted; with permission they go to the
        // uploader in one call, which an empty array skips.
        if (crashStatus == PermissionGrant.NO_PERMISSION) {
            for (File file : files) {
                CrashReporter.InstanceHolder.instance.deleteLocalCrashLog(file);
            }
        } else if (files.length > 0) {
            CrashReporter.InstanceHolder.instance.uploader.uploadCrashFiles(files);
        }
    }

    public static EventListener.Factory getURLHttpListener() {
        return new NetworkEventListenerFactory();
    }

    /**
     * The field is volatile, so a value set on one thread is seen by others.
     */
    public static void setApmOptions(ApmOptions apmOptions) {
        options = apmOptions;
    }
}
