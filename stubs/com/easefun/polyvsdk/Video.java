/* Stand-in for the Polyv SDK's video description (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Video {

    public interface OnVideoLoaded {
        void onloaded(Video v);
    }

    private final String duration;
    private final long filesize;

    private Video(String duration, long filesize) {
        this.duration = duration;
        this.filesize = filesize;
    }

    /** "hh:mm:ss" */
    public String getDuration() {
        return duration;
    }

    /** The stand-in has one file per video, whatever the bitrate. */
    public long getFilesize(int bitrate) {
        return filesize;
    }

    /**
     * Looks the video up on the video host on a worker thread and calls back on that thread,
     * with null when the video is unknown or the host cannot be reached.
     */
    public static void loadVideo(final String vid, final OnVideoLoaded l) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                try {
                    video = fetch(vid);
                } catch (Exception e) {
                    video = null;
                }
                l.onloaded(video);
            }
        }, "Video.loadVideo " + vid);
        thread.setDaemon(true);
        thread.start();
    }

    private static Video fetch(String vid) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                PolyvSDKClient.VIDEO_BASE_URL + vid + ".json").openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            return new Video(json.getString("duration"), json.getLong("filesize"));
        } finally {
            conn.disconnect();
        }
    }
}
