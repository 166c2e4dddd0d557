/*
 * Static front end that lets an activity run a bound download service and read its progress. start
 * unbinds any earlier run, asks for notification permissions, registers lifecycle callbacks once
 * per process, and binds the service with the path of a file list. The service starts downloading
 * as soon as it is bound, and Connection stores the service instance in m_Service when the bind
 * completes. Until then, and after stop, the getters report defaults: not done, no error and zero
 * bytes. The lifecycle callbacks move the service into the foreground with a progress notification
 * while an activity is paused, and remove it again when one resumes or is destroyed.
 */
package com.alvinex.backgrounddownload;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BackgroundDownload {
    /**
     * Set by Connection once bound and cleared by stop; every getter checks it for null, because
     * it stays null between bindService and onServiceConnected.
     */
    static BackgroundDownloadService m_Service;
    static boolean m_Paused;
	/**
	 * Registered with the Application only the first time start runs, so repeated starts do not
	 * stack callbacks.
	 */
	static Callbacks m_Callbacks;
    static Connection m_Connection;

    /**
     * False both while no service is bound and while the service is still preparing its batches.
     */
    public static boolean isDone() {
        return m_Service != null && m_Service.isDone();
    }

    public static String getError() {
        return m_Service != null ? m_Service.getError() : null;
    }

    /**
     * An empty error string counts as no error, the same as null.
     */
    public static boolean isError() {
        String error = getError();
        return error != null && !error.isEmpty();
    }

    public static long getDownloadedBytes() {
        return m_Service != null ? m_Service.getDownloadedBytes() : 0;
    }

    public static void setNotificationText(String downloading, String downloadCompleted, String downloadFailed)
    {
        BackgroundDownloadService.downloadingText = downloading;
        BackgroundDownloadService.downloadCompletedText = downloadCompleted;
        BackgroundDownloadService.downloadFailedText = downloadFailed;
    }
    public static void setDownloadConfig(int maxTaskCount, int retryCount, int retryIntervalMS)
    {
        BackgroundDownloadService.maxTaskCount = maxTaskCount;
        BackgroundDownloadService.retryCount = retryCount;
        BackgroundDownloadService.retryIntervalMS = retryIntervalMS;
    }

    public static String getDownloadStatus()
    {
        return m_Service != null ? m_Service.getDownloadStatus() : "not downloading";
    }

    static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle bundle) { }
        public void onActivityStarted(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        /**
         * Locks on the service, which is the same monitor onDownload uses, so removing the
         * notification cannot interleave with a progress update.
         */
        void cancelNotification() {
            if(m_Service != null) {
				synchronized (m_Service)
				{
					m_Service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
					BackgroundDownloadService.cancelNotification();
				}
            }
            else {
                BackgroundDownloadService.cancelNotification();
            }
        }
        public void onActivityResumed(Activity activity) {
            cancelNotification();
        }
        public void onActivityPaused(Activity activity) {
            // A finished download gets no notification; initNotification also calls
            // startForeground, which keeps the service running while the app is in the background.
            if(m_Service != null && !m_Service.isDone()) {
				synchronized (m_Service)
				{
					m_Service.initNotification(activity);
				}
            }
        }
        public void onActivityStopped(Activity activity) { }
        public void onActivityDestroyed(Activity activity) {
            cancelNotification();
        }
    }

    /**
     * Asks only for permissions that the running Android version has and that are not yet granted;
     * when the list is empty, no request is made.
     */
    static void requestPermission(Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC);
        }
        if(permissions.size() > 0) {
            String[] ps = new String[permissions.size()];
            permissions.toArray(ps);
            activity.requestPermissions(ps, 860614);
        }
    }

	public static void start(Activity activity, String downloadFilesPath) {
		// Ending the previous run first means a second start drops the old binding and flags an
		// unfinished service as stopped before a new one is bound.
		stop(activity);
		requestPermission(activity);
		if (m_Callbacks == null)
		{
			m_Callbacks = new Callbacks();
			activity.getApplication().registerActivityLifecycleCallbacks(m_Callbacks);
		}
		Intent intent = new Intent(activity, BackgroundDownloadService.class);
		intent.putExtra(BackgroundDownloadService.DOWNLOAD_FILES_PATH, downloadFilesPath);
		// The service begins downloading inside onBind, so binding is what starts the work;
		// m_Service is filled in later by Connection.
		activity.bindService(intent, m_Connection = new Connection(), Context.BIND_AUTO_CREATE);
	}

    public static void stop(Activity activity) {
        if (m_Service != null) {
			// Only an unfinished service is flagged; its run, onDownload and onDownloadDone return
			// early once stopped is set.
			if(!m_Service.isDone())
				m_Service.stopped = true;
            m_Service = null;
        }
        if (m_Connection != null) {
            // A connection whose service has disconnected is still bound, so it is unbound too.
            activity.unbindService(m_Connection);
            m_Connection = null;
        }
    }

    public static boolean isPaused() {
        return m_Paused;
    }

    public static void setPaused(boolean paused) {
        m_Paused = paused;
    }

    static class Connection implements ServiceConnection {
        /**
         * 0 before connecting, 1 once connected, 2 after the service disconnects.
         */
        int state = 0;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_Service = ((BackgroundDownloadService.ServiceBinder)service).getService();
            state = 1;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            state = 2;
        }
    }
}
