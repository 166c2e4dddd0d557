/*
 * Holds the files of one URL whose byte ranges follow each other; the URL and range come from the
 * first and last file, so a batch must not be empty.
 */
package com.alvinex.backgrounddownload;

import java.util.ArrayList;

class DownloadBatch {
    ArrayList<DownloadFile> files = new ArrayList<>();

    String getUrl() {
        return files.get(0).url;
    }
    int getFrom() {
        return files.get(0).from;
    }
    int getTo() {
        return files.get(files.size() - 1).to;
    }

    DownloadFile getFile(int i) {
        return files.get(i);
    }
    void addFile(DownloadFile file) {
        files.add(file);
    }
    void clearFiles() {
        files.clear();
    }
}
