/*
 * Acts as the report callback for a crash file upload. On success it deletes the local crash log
 * named by the file callback and empties the form map; failure leaves both as they are.
 */
package net.fendalix;

import crash.CrashReporter;

import java.util.Map;

public class ReportUploadListener implements ReportUploader.ReportCallback {
    public final FileUploadCallback fileCallback;
    public final Map formParams;

    public ReportUploadListener(FileUploadCallback fileCallback, Map formParams) {
        this.fileCallback = fileCallback;
        this.formParams = formParams;
    }

    @Override
    public void onSuccess() {
        CrashReporter.InstanceHolder.instance.deleteLocalCrashLog(fileCallback.file);
        // The form map is cleared in place, so any other holder of this same map sees it emptied.
        formParams.clear();
    }

    @Override
    public void onFailure() {

    }
}
