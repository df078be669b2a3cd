// Stand-in for the PRDownloader library (com.mindorks.android:prdownloader, not served): downloads over HTTP
// into a folder, calling back on the main thread.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
