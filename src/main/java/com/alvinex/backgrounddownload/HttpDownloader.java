/*
 * Streams one batch's byte range over a single HTTP connection into its files in order, advancing
 * each file's from as bytes are written so a retry resumes there. start resets the fields and
 * spawns a thread running run, which repeats download after failures, waits while paused, returns
 * on stop and otherwise reports to service.onDownloadDone. The volatile fields are written by that
 * thread and read through getStatus and isError.
 */
package com.alvinex.backgrounddownload;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download task of the service: fetches a batch with one ranged GET of its URL and appends the
 * bytes to each file of the batch in turn. After a failure it retries from the current offset up
 * to BackgroundDownloadService.retryCount times, then keeps the error text. Reused for the next
 * batch from inside onDownloadDone, so start() only starts a thread.
 */
class HttpDownloader {
    /**
     * Size of the read buffer, allocated once per attempt.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * How often a paused download checks again for resume or stop.
     */
    private static final int PAUSE_POLL_MS = 100;

    private final BackgroundDownloadService service;
    /**
     * Set by start and read by getStatus; null until the first start.
     */
    private volatile DownloadBatch m_Batch;
    private volatile long m_Bytes;
    private volatile int m_Retries;
    private volatile String m_Error;

    HttpDownloader(BackgroundDownloadService service) {
        this.service = service;
    }

    void start(DownloadBatch batch) {
        m_Batch = batch;
        // Counters and error are reset per batch, so status and retries describe only the current
        // batch.
        m_Bytes = 0;
        m_Retries = 0;
        m_Error = null;
        // The batch goes to the thread as an argument, so a later start cannot swap the batch
        // under a running thread.
        new Thread(() -> run(batch), "HttpDownloader").start();
    }

    boolean isError() {
        // An empty message counts as no error.
        return m_Error != null && !m_Error.isEmpty();
    }

    String getError() {
        return m_Error;
    }

    /** One line: url, remaining range, bytes fetched, retries and error. */
    void getStatus(StringBuilder str) {
        // Read once into a local so a concurrent start cannot mix two batches in one line.
        DownloadBatch batch = m_Batch;
        if (batch == null) {
            str.append("starting");
            return;
        }
        str.append(batch.getUrl()).append(" [").append(batch.getFrom()).append('-').append(batch.getTo())
                .append("] ").append(m_Bytes).append("B retries:").append(m_Retries);
        if (isError()) {
            str.append(" error:").append(m_Error);
        }
    }

    private void run(DownloadBatch batch) {
        while (true) {
            try {
                download(batch);
                break;
            } catch (IOException | InterruptedException e) {
                // A stop wins over retrying: the thread ends with no error set and without calling
                // onDownloadDone.
                if (service.stopped) {
                    return;
                }
                // With retryCount 3 the batch gets four attempts, the first plus three retries;
                // the next failure keeps that exception's message as the error.
                if (m_Retries >= BackgroundDownloadService.retryCount) {
                    m_Error = batch.getUrl() + ": " + e.getMessage();
                    break;
                }
                m_Retries++;
                try {
                    Thread.sleep(BackgroundDownloadService.retryIntervalMS);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
        // Success and a final error both reach onDownloadDone; only isError tells them apart.
        if (!service.stopped) {
            service.onDownloadDone(this);
        }
    }

    private void download(DownloadBatch batch) throws IOException, InterruptedException {
        // Skips files already complete, whose from has passed to; if every file is complete, no
        // request is sent.
        int first = 0;
        while (first < batch.files.size() && batch.getFile(first).from > batch.getFile(first).to) {
            first++;
        }
        if (first == batch.files.size()) {
            return;
        }
        // The request starts at the first unfinished file's from, so a retry asks only for bytes
        // not yet written, up to the batch's getTo.
        int offset = batch.getFile(first).from;
        HttpURLConnection connection = (HttpURLConnection) new URL(batch.getUrl()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Both ends of an HTTP range are inclusive: offset 100 to 199 asks for 100 bytes.
        connection.setRequestProperty("Range", "bytes=" + offset + "-" + batch.getTo());
        try {
            int code = connection.getResponseCode();
            // 206 is the ranged answer and 200 is accepted and handled by the skip below; any
            // other code is an IOException that run retries.
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[BUFFER_SIZE];
                // A server that ignores Range sends the whole file from byte 0.
                for (int skip = code == HttpURLConnection.HTTP_OK ? offset : 0, n; skip > 0; skip -= n) {
                    // Discards offset bytes: for offset 150000 the reads ask for at most 65536,
                    // 65536 and 18928 bytes, more if a read returns less; an early end of stream
                    // fails the attempt.
                    if ((n = in.read(buffer, 0, Math.min(buffer.length, skip))) < 0) {
                        throw new EOFException("file shorter than " + offset + " bytes");
                    }
                }
                // One stream feeds every file in batch order, so the batch's files must lie back
                // to back in the URL's bytes.
                for (int i = first; i < batch.files.size(); i++) {
                    DownloadFile file = batch.getFile(i);
                    File path = new File(file.path);
                    if (path.getParentFile() != null) {
                        path.getParentFile().mkdirs();
                    }
                    // Append mode keeps bytes from earlier attempts, which relies on from matching
                    // what each file already holds.
                    try (FileOutputStream out = new FileOutputStream(path, true)) {
                        while (file.from <= file.to) {
                            // Waiting while paused keeps the connection open; a stop during the
                            // pause ends the wait.
                            while (BackgroundDownload.isPaused() && !service.stopped) {
                                Thread.sleep(PAUSE_POLL_MS);
                            }
                            if (service.stopped) {
                                // Returning here leaves from just past the last written byte and
                                // sets no error.
                                return;
                            }
                            // Reads at most the bytes left in this file: from 0 and to 99 allow
                            // 100, so no byte of the next file lands here.
                            int n = in.read(buffer, 0, Math.min(buffer.length, file.to - file.from + 1));
                            if (n < 0) {
                                throw new EOFException("connection closed at byte " + file.from);
                            }
                            out.write(buffer, 0, n);
                            // from is the resume point for a retry; currentSize and m_Bytes count
                            // the same bytes for the file and for the batch.
                            file.from += n;
                            file.currentSize += n;
                            m_Bytes += n;
                            // Called on the download thread once per read, with that read's byte
                            // count.
                            service.onDownload(this, n);
                        }
                    }
                }
            }
        } finally {
            // Disconnecting in finally frees a failed attempt's connection before run tries again.
            connection.disconnect();
        }
    }
}
