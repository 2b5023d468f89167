/* Stand-in for the Polyv SDK's download error (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {
    private final String message;

    public PolyvDownloaderErrorReason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
