/* Stand-in for the Polyv SDK's downloader registry (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<String, PolyvDownloader>();

    /** One downloader per vid and bitrate. */
    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        String key = vid + "_" + bitrate;
        PolyvDownloader downloader = downloaders.get(key);
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitrate);
            downloaders.put(key, downloader);
        }
        return downloader;
    }

    public static synchronized void stopAll() {
        for (PolyvDownloader downloader : downloaders.values()) {
            downloader.stop(false);
        }
    }
}
