package com.alvinex.backgrounddownload;

import java.io.File;

class DownloadFile {
    String path;
    String url;
    int from;
    int to;
    String name;
    String hash;
    int currentSize;

    static int[] index = new int[1];
    /**
     * index[0] is the read position and is moved past each '|' separator; a last field without
     * one runs to the end of the line.
     */
    static String getNextItem(String str, int[] index) {
        int i = str.indexOf('|', index[0]);
        if(i != -1) {
            String item = str.substring(index[0], i);
            index[0] = i + 1;
            return item;
        }
        return str.substring(index[0]);
    }
    static int getFileLength(String path) {
        File file = new File(path);
        return file.exists() ? (int)file.length() : 0;
    }

    public DownloadFile(String data) {
        // Parsing starts at 1, skipping the line's first character. Field order:
        // name|path|url|from|to|hash|currentSize.
        index[0] = 1;
        name = getNextItem(data, index);
        path = getNextItem(data, index);
        url = getNextItem(data, index);
        from = Integer.parseInt(getNextItem(data, index));
        to = Integer.parseInt(getNextItem(data, index));
        hash = getNextItem(data, index);
        currentSize = Integer.parseInt(getNextItem(data, index));
        // from now marks the first byte still missing.
        from += currentSize;
    }


}
