/*
 * Reads the first given file into memory on AsyncTask's worker thread and reports the bytes or an
 * error message to the listener on the main thread.
 */
package sdk.trading.core.base.util;

import android.os.AsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * Reads the file's bytes in the background and hands them, or the error, to the listener.
 */
public class UploadTask extends AsyncTask<File, Void, byte[]> {
    private final UploadListener listener;
    private String error;

    public UploadTask(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected byte[] doInBackground(File... files) {
        try {
            // Only the first file is read. An execute call with no file throws inside the try and
            // is reported as a read error.
            return Files.readAllBytes(files[0].toPath());
        } catch (Exception e) {
            error = "read failed: " + e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] data) {
        // Null marks failure; error was set in doInBackground, and AsyncTask makes that write
        // visible here.
        if (data == null) {
            listener.onError(error);
        } else {
            listener.onSuccess(data);
        }
    }

    public interface UploadListener {
        void onSuccess(byte[] data);

        void onError(String error);
    }
}
