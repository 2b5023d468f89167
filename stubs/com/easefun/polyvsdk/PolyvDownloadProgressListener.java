/* Stand-in for the Polyv SDK's download listener (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

    void onDownloadSuccess();

    /** Bytes so far and total bytes. */
    void onDownload(long current, long total);

    void onDownloadFail(PolyvDownloaderErrorReason errorReason);
}
