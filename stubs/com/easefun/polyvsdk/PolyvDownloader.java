/* Stand-in for the Polyv SDK's video downloader (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads <vid>.mp4 from the video host into the client's download dir. Bytes go to
 * <vid>.mp4.part first, which is renamed to <vid>.mp4 once complete; a paused download resumes
 * from the part file with a Range request. Callbacks come on the download thread.
 */
public class PolyvDownloader {
    private final String vid;
    private final int bitrate;
    // Held by a worker for its whole run, so a new worker waits for a stopped one to finish.
    private final Object fileLock = new Object();
    private volatile PolyvDownloadProgressListener listener;
    private Worker worker;

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener l) {
        listener = l;
    }

    /** Starts or resumes the download; does nothing while it is already running. */
    public synchronized void start() {
        if (worker == null) {
            worker = new Worker();
            worker.start();
        }
    }

    /** Pauses: the download thread stops and the part file is kept. The flag is not used. */
    public synchronized void stop(boolean b) {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }

    private synchronized void finished(Worker w) {
        if (worker == w) {
            worker = null;
        }
    }

    private class Worker extends Thread {
        private volatile boolean cancelled;
        private volatile HttpURLConnection conn;

        Worker() {
            super("PolyvDownloader " + vid + "_" + bitrate);
            setDaemon(true);
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                synchronized (fileLock) {
                    if (!cancelled) {
                        download();
                    }
                }
            } finally {
                finished(this);
            }
        }

        private void download() {
            File dir = PolyvSDKClient.getInstance().getDownloadDir();
            if (dir == null) {
                fail("no download directory");
                return;
            }
            File file = new File(dir, vid + ".mp4");
            if (file.exists()) {
                progress(file.length(), file.length());
                success();
                return;
            }
            File part = new File(dir, vid + ".mp4.part");
            long done = part.exists() ? part.length() : 0;
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(
                        PolyvSDKClient.VIDEO_BASE_URL + vid + ".mp4").openConnection();
                conn = c;
                if (cancelled) {
                    return;
                }
                c.setConnectTimeout(10000);
                c.setReadTimeout(30000);
                if (done > 0) {
                    c.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = c.getResponseCode();
                long total;
                boolean append;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    append = true;
                    total = done + c.getContentLengthLong();
                } else if (code == HttpURLConnection.HTTP_OK) {
                    append = false;
                    done = 0;
                    total = c.getContentLengthLong();
                } else {
                    if (code == 416) {
                        // The part file does not fit the file on the host: start over next time.
                        part.delete();
                    }
                    fail("HTTP " + code);
                    return;
                }
                InputStream in = c.getInputStream();
                OutputStream out = new FileOutputStream(part, append);
                try {
                    byte[] buf = new byte[8192];
                    long lastPercent = -1;
                    int n;
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0 && done < total && done * 100 / total != lastPercent) {
                            lastPercent = done * 100 / total;
                            progress(done, total);
                        }
                    }
                } finally {
                    out.close();
                }
                if (cancelled) {
                    return;
                }
                if (total > 0 && done != total) {
                    fail("incomplete: " + done + " of " + total + " bytes");
                    return;
                }
                if (!part.renameTo(file)) {
                    fail("cannot rename " + part);
                    return;
                }
                progress(done, done);
                success();
            } catch (IOException e) {
                if (!cancelled) {
                    fail(e.toString());
                }
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private void progress(long current, long total) {
            PolyvDownloadProgressListener l = listener;
            if (l != null && !cancelled) {
                l.onDownload(current, total);
            }
        }

        private void success() {
            PolyvDownloadProgressListener l = listener;
            if (l != null && !cancelled) {
                l.onDownloadSuccess();
            }
        }

        private void fail(String reason) {
            PolyvDownloadProgressListener l = listener;
            if (l != null) {
                l.onDownloadFail(new PolyvDownloaderErrorReason(reason));
            }
        }
    }
}
