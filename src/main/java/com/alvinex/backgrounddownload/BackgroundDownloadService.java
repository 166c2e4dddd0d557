/*
 * Bound service that downloads a list of file byte ranges on its own thread and reports progress
 * through a notification. onBind resets the state and starts run, which reads the list file and
 * sums the total and already-downloaded bytes. It then groups adjacent ranges of the same URL into
 * batches and gives each HttpDownloader one batch. The downloaders report back through onDownload
 * for received bytes and through onDownloadDone for a finished batch, which hands out the next
 * batch until every batch is counted done; the service then stops itself. Both callbacks and the
 * batch hand-out synchronize on the service, so the counters, the batch index and the notification
 * updates stay consistent across threads.
 */
package com.alvinex.backgrounddownload;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BackgroundDownloadService extends Service implements Runnable {
    static final String DOWNLOAD_FILES_PATH = "downloadFilesPath";
    private static final int NOTIFICATION_ID = 614;
    private static final String CHANNEL_ID = "BackgroundDownload";
    private static final String CHANNEL_NAME = CHANNEL_ID;
    private static final long KB = 1024;
    private static final long MB = 1024 * 1024;
    /**
     * Titles set through BackgroundDownload.setNotificationText; they are read when a notification
     * builder is made or when the download finishes.
     */
    static String downloadingText = "Downloading...";
    static String downloadCompletedText = "Download completed";
    static String downloadFailedText = "Download Failed";

    /**
     * Upper bound on concurrent downloaders; fewer are made when there are fewer batches.
     */
    static int maxTaskCount = 8;
    static int retryCount = 4;
    static int retryIntervalMS = 100;
    ServiceBinder m_Binder = new ServiceBinder();
    @Override
    public IBinder onBind(Intent intent) {
        startDownload(intent);
        return m_Binder;
    }
    /**
     * Example: 5,767,168 bytes / 1024 / 1024 = 5.5, giving "5.50MB".
     */
    private static String toMB(long bytes) { return String.format("%.2fMB", bytes / 1024. / 1024.); }

    /**
     * startDownload sets m_DownloadedTask to -1 while m_Batches is empty, so this stays false
     * until run sets it to 0 with no batches or until every batch has finished.
     */
    boolean isDone() {
        return m_DownloadedTask == m_Batches.size();
    }
    boolean isError() {
        return m_Error != null && !m_Error.isEmpty();
    }

    private String m_DownloadFilesPath;
    private ArrayList<DownloadBatch> m_Batches = new ArrayList<>();
    private long m_TotalBytes;
    private String m_TotalBytesStr;
    private long m_DownloadedBytes;
    private long m_LastDownloadedBytes;
    private String m_DownloadSpeedStr;
    private long m_LastDownloadMillis;
    private String m_Error;
    /**
     * Count of finished batches, where -1 means preparation has not ended; m_NextTask is the index
     * of the next batch to hand out.
     */
    private int m_DownloadedTask;
    private int m_NextTask;
    private HttpDownloader[] m_Tasks;

    /**
     * Set from BackgroundDownload.stop; run, onDownload and onDownloadDone check it and return
     * without further work.
     */
    boolean stopped = false;

    private void startDownload(Intent intent) {
        if(stopped)
            return;

        m_DownloadFilesPath = intent.getStringExtra(DOWNLOAD_FILES_PATH);
        m_Batches.clear();
        m_DownloadedTask = -1;
        m_DownloadedBytes = 0;
        m_TotalBytes = 0;
        m_Error = null;
        // Reading the list and building the batches happen on this worker thread, not on the
        // thread that called onBind.
        new Thread(this).start();
    }

    @Override
    public void run() {
        if(stopped)
            return;
        List<DownloadFile> files = initFiles();
        if (files == null) {
            // With m_Batches empty, 0 makes isDone true; this covers a read error, an empty list
            // and a list with nothing left to fetch.
            m_DownloadedTask = 0;
            return;
        }

        if(stopped)
            return;
        initBatches(files);

        if(stopped)
            return;

        initTasks();

        // Each task gets one starting batch here, under the lock onDownloadDone hands out later
        // batches with. The array is kept, as onDownloadDone clears m_Tasks once all are done.
        HttpDownloader[] tasks = m_Tasks;
        for (int i = 0; i < tasks.length; i++) {
            if(stopped)
                return;
            synchronized (this) {
                download(tasks[i]);
            }
        }
    }

    private List<DownloadFile> initFiles() {
        List<DownloadFile> files;
        try {
            files = new ArrayList<>();
            File file = new File(m_DownloadFilesPath);
            try (Scanner scanner = new Scanner(file)) {
                // The first two lines of the list file are skipped; every line after them is one
                // file entry.
                scanner.nextLine();
                scanner.nextLine();
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    files.add(new DownloadFile(line));
                }
            }
            // The list is deleted only after a successful read; a parse error jumps to the catch
            // and leaves it in place.
            file.delete();
        }
        catch (Exception e) {
            Log.e("BackgroundDownload", e.getMessage(), e);
            m_Error = e.getMessage();
            return null;
        }
        int numFiles = files.size();
        if (numFiles == 0) {
            return null;
        }
        long downloadedBytes = 0;
        for (int i = 0; i < numFiles; i++) {
            DownloadFile file = files.get(i);
            // DownloadFile already added currentSize to from, so from - currentSize is the entry's
            // original start. Example: from 0, to 999 and currentSize 400 give from 400, which
            // adds 999 - 0 + 1 = 1000 to the total and 400 to the downloaded bytes.
            m_TotalBytes += file.to - (file.from - file.currentSize) + 1;
            downloadedBytes += file.currentSize;
        }
        m_DownloadedBytes = downloadedBytes;
        // Every range is already complete, so null is returned as if there were nothing to
        // download.
        if(m_TotalBytes == downloadedBytes)
            return null;

        m_TotalBytesStr = toMB(m_TotalBytes);

        // Sorting by URL, ignoring case, and then by start places neighbouring ranges of one URL
        // next to each other for initBatches.
        files.sort((a, b) -> {
            int compare = String.CASE_INSENSITIVE_ORDER.compare(a.url, b.url);
            if (compare == 0) {
                compare = Integer.compare(a.from, b.from);
            }
            return compare;
        });

        return files;
    }

    private void initBatches(List<DownloadFile> files) {
        int numFiles = files.size();
        DownloadBatch currentBatch = new DownloadBatch();
        for (int i = 0; i < numFiles - 1; i++) {
            DownloadFile file = files.get(i);
            // An entry whose from is past its to is already fully present and is left out of every
            // batch.
            if (file.from <= file.to) {
                currentBatch.addFile(file);
                DownloadFile nextFile = files.get(i + 1);
                // A batch is closed unless the next entry has the same URL (compared
                // case-sensitively) and starts right after this one ends; for example, to 999
                // followed by from 1000 keeps both in one batch.
                if (!(file.url.equals(nextFile.url) && file.to + 1 == nextFile.from)) {
                    m_Batches.add(currentBatch);
                    currentBatch = new DownloadBatch();
                }
            }
        }
        // The last entry has no successor, so it is handled after the loop; files holds at least
        // one entry because initFiles returns null for an empty list.
        DownloadFile file = files.get(numFiles - 1);
        if (file.from <= file.to) {
            currentBatch.addFile(file);
        }
        if (currentBatch.files.size() > 0) {
            m_Batches.add(currentBatch);
        }
    }
    /**
     * Writes a numbered listing of each batch, with its URL and byte range and its files indented
     * below, to Batches.md in the app's external downloads folder, replacing any earlier copy;
     * failures are only logged.
     */
    void SaveBatches() {
        StringBuilder str = new StringBuilder();
        for(int i=0; i<m_Batches.size(); i++) {
            DownloadBatch batch = m_Batches.get(i);
            str.append(i+1).append(". ").append(batch.getUrl()).append("[").append(batch.getFrom()).append("-").append(batch.getTo()).append("]\n");
            for(int j=0; j<batch.files.size(); j++) {
                DownloadFile file = batch.getFile(j);
                str.append("    ").append(j+1).append(". ").append(file.path).append("[").append(file.from).append("-").append(file.to).append("]\n");
            }
        }
        try {
            String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Batches.md";
            File file = new File(path);
            if (file.exists())
                file.delete();
            try (FileOutputStream stream = new FileOutputStream(path)) {
                stream.write(str.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (Exception e)
        {
            Log.e("BackgroundDownload", e.getMessage());
        }
    }
    private void initTasks() {
        // Example: 3 batches with maxTaskCount 8 give 3 downloaders; 20 batches give 8, and the
        // other 12 are handed out later in onDownloadDone.
        int numTasks = Math.min(m_Batches.size(), maxTaskCount);
        m_Tasks = new HttpDownloader[numTasks];
        for (int i = 0; i < numTasks; i++) {
            m_Tasks[i] = new HttpDownloader(this);
        }
        // Going from -1 to 0 here ends the preparing state that kept isDone false.
        m_DownloadedTask = 0;
        m_NextTask = 0;
        m_LastDownloadedBytes = m_DownloadedBytes;
        m_LastDownloadMillis = System.currentTimeMillis();
        // Speed is measured from the bytes already on disk, so they are not counted as speed.
        m_DownloadSpeedStr = "0KB";
    }

    /**
     * Callers hold the service lock; once every batch has been handed out, the task is left idle.
     */
    private void download(HttpDownloader task) {
        if (m_NextTask >= m_Batches.size()) {
            return;
        }
        task.start(m_Batches.get(m_NextTask++));
    }

    void onDownload(HttpDownloader task, int size) {
        if (stopped)
            return;
        synchronized (this) {
            m_DownloadedBytes += size;
            long curMillis = System.currentTimeMillis();
            long deltaMillis = curMillis - m_LastDownloadMillis;
            // The speed text refreshes at most once per second and keeps its last value in
            // between.
            if (deltaMillis >= 1000) {
                // Example: 2,048,000 new bytes over 2000 ms give 1000 * 2,048,000 / 2000 =
                // 1,024,000 bytes per second, shown as "1000KB/S".
                long speed = 1000 * (m_DownloadedBytes - m_LastDownloadedBytes) / deltaMillis;
                m_LastDownloadedBytes = m_DownloadedBytes;
                m_LastDownloadMillis = curMillis;
                m_DownloadSpeedStr = String.format("%dKB/S", speed / KB);
            }
            // Only updates an existing notification; it does nothing while no builder exists,
            // which is whenever the app is in the foreground.
            showNotification(false);
        }
    }

    void onDownloadDone(HttpDownloader task) {
        if (stopped)
            return;
        synchronized (this) {
            // Only the latest failing batch's error is kept; a later successful batch does not
            // clear it.
            if(task.isError())
                m_Error = task.getError();
            m_DownloadedTask++;
            // The finished task is given the next unstarted batch straight away, if there is one.
            download(task);
            if (isDone()) {
                showNotification(false);
                // Clearing m_Tasks makes getDownloadStatus report "not downloading".
                m_Tasks = null;
                stopSelf();
            }
        }
    }

    String getDownloadStatus() {
        // Read once into a local, because onDownloadDone may clear m_Tasks on another thread
        // during the loop.
        HttpDownloader[] tasks = m_Tasks;
        if(tasks == null)
            return "not downloading";

        StringBuilder str = new StringBuilder();
        str.append("Paused:").append(BackgroundDownload.isPaused());
        str.append("\nTasks:").append(m_DownloadedTask).append('/').append(m_Batches.size());
        for (int i = 0; i < tasks.length; i++) {
            HttpDownloader task = tasks[i];
            str.append('\n');
            task.getStatus(str);
        }
        return str.toString();
    }

    /**
     * Static, so it is shared by every service instance; cancelNotification nulls the builder, so
     * the next pause builds a fresh one with downloadingText as its title.
     */
    private static Notification.Builder m_NotificationBuilder;
    private static NotificationManager m_NotificationManager;
    private static boolean m_NotificationShow;

    void initNotification(Activity context) {
        // Below Android O no builder is made, so showNotification returns early and the service
        // never enters the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createMessageNotificationChannel();
            if(m_NotificationBuilder == null) {
                m_NotificationBuilder = new Notification.Builder(this, CHANNEL_ID);
                ApplicationInfo applicationInfo = getApplicationInfo();
                m_NotificationBuilder.setSmallIcon(applicationInfo.icon);
                m_NotificationBuilder.setContentTitle(downloadingText);
                m_NotificationBuilder.setOngoing(true);
                m_NotificationBuilder.setAutoCancel(true);
                // Intent to open context on notification click
                Intent notificationIntent = new Intent(this, context.getClass());
                // Flags to open context in a new task or reuse the top instance
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT);
                m_NotificationBuilder.setContentIntent(contentIntent);
            }
        }
        // BackgroundDownload.Callbacks holds the service lock when it calls this; passing true
        // moves the service into the foreground with this notification.
        showNotification(true);
    }

    private void showNotification(boolean startForeground) {
        if (m_NotificationBuilder == null) {
            return;
        }
        String downloadedMBStr = toMB(m_DownloadedBytes);
        // Once finished, the title shows failure if any batch reported an error, and the speed
        // text is reset.
        if (isDone()) {
            m_DownloadSpeedStr = "0KB";
            m_NotificationBuilder.setContentTitle(isError() ? downloadFailedText : downloadCompletedText);
        }
        if (m_TotalBytes > 0) {
            m_NotificationBuilder.setContentText(String.format("%s %s/%s", m_DownloadSpeedStr, downloadedMBStr, m_TotalBytesStr));
            // Progress uses a 0 to 1000 scale for finer steps; for example, 250 MB of 1000 MB
            // gives 250.
            int progress = (int)(1000 * m_DownloadedBytes / m_TotalBytes);
            m_NotificationBuilder.setProgress(1000, progress, false);
        }
        else {
            m_NotificationBuilder.setContentText(String.format("%s %s", m_DownloadSpeedStr, downloadedMBStr));
        }
        // Records that a notification is posted, so cancelNotification only cancels one that
        // exists.
        if (!m_NotificationShow) {
            m_NotificationShow = true;
        }
        Notification notification = m_NotificationBuilder.build();
        if (startForeground) {
            // If the typed call throws, it falls back to the untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) == PackageManager.PERMISSION_GRANTED) {
                try {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } catch (Exception e) {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } else {
            m_NotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
    /**
     * Does nothing before the manager is created, which happens during the first notification
     * setup.
     */
    static void cancelNotification() {
        if (m_NotificationManager != null) {
            if(m_NotificationShow) {
                m_NotificationManager.cancel(NOTIFICATION_ID);
                m_NotificationShow = false;
            }
            m_NotificationBuilder = null;
        }
    }
    private void createMessageNotificationChannel() {
        if(m_NotificationManager != null)
            return;
        // The manager is obtained once and kept in a static field; the channel has its sound
        // turned off, so progress updates are silent.
        m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            m_NotificationManager.createNotificationChannel(channel);
        }
    }

    long getDownloadedBytes() {
        return m_DownloadedBytes;
    }

    String getError() {
        return m_Error;
    }
    class ServiceBinder extends Binder {
        /**
         * Clients in the same process get the service object itself and call its package-private
         * methods directly.
         */
        public BackgroundDownloadService getService() {
            return BackgroundDownloadService.this;
        }
    }
}
