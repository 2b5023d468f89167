/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.utils;

import java.io.File;

public class FileUtils {

    /** The file's length in bytes, or 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
