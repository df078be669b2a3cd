// Stand-in for the PRDownloader library (com.mindorks.android:prdownloader, not served): downloads over HTTP
// into a folder, calling back on the main thread.
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
