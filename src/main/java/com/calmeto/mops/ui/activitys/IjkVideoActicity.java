package com.calmeto.mops.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.calmeto.mops.R;
import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

/**
 * Plays one video: the downloaded file when it is in the download directory, otherwise the
 * stream from the video host.
 */
public class IjkVideoActicity extends Activity {
    private static final String EXTRA_VID = "vid";

    public static void openVideo(Context context, String vid) {
        Intent intent = new Intent(context, IjkVideoActicity.class);
        intent.putExtra(EXTRA_VID, vid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_video);
        VideoView videoView = (VideoView) findViewById(R.id.ijk_video_view);
        String vid = getIntent().getStringExtra(EXTRA_VID);
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        File file = dir == null ? null : new File(dir, vid + ".mp4");
        if (file != null && file.exists()) {
            videoView.setVideoPath(file.getAbsolutePath());
        } else {
            videoView.setVideoURI(Uri.parse(PolyvSDKClient.VIDEO_BASE_URL + vid + ".mp4"));
        }
        videoView.start();
    }
}
