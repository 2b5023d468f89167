/*
 * Offers an app update through a two-button dialog built in the constructor; choosing update hands
 * appUrl to the system as a view intent. A separate path, startDownLoad, fetches appUrl itself on
 * a background AsyncTask into the public Download folder, reports percentages to a progress bar
 * and a label, and then launches the package installer on the saved file. The dialog is shared by
 * both paths, and InstallApk dismisses it before starting the install.
 */
package com.calmeto.mops.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.mops.R;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownManager {
    private Context mContext;
    private AlertDialog mCustomDlg;
    private String appUrl;
    /**
     * Resolved once, when the class loads, from external storage; the download and the install
     * both build the same file path from it and fileName.
     */
    public static final String rootDirectry = Environment.getExternalStorageDirectory().getPath() + "/Download";
    final String fileName = "klekao.apk";
    static TextView downloadingInfo;
    AlertDialog dialog;
    private static Toast mToast = null;
    ProgressBar progressBar;

    public DownManager(Context mContext, String appUrl) {
        this.mContext = mContext;
        this.appUrl = appUrl;
        // The dialog is null on a fresh instance, so this block runs on every construction; the
        // click listeners read the dialog field when clicked, by which time it has been assigned
        // below.
        if (dialog == null) {
            View v = View.inflate(mContext, R.layout.ext_layout, null);
            String title = "已发现新版本，是否更新?";
            TextView title1 = (TextView) v.findViewById(R.id.dlg_title);
            title1.setText(title);
            dialog = new CustomDialogUtil().showDialog(mContext, v, "以后再说", "更新",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            down();
                        }
                    });
            // Not cancelable, so the back key and outside taps do not close it; the user has to
            // pick one of the two buttons.
            dialog.setCancelable(false);

        }
    }

    /**
     * Depends on the dialog the constructor built; it does not rebuild it.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Does nothing when Utils.isNull reports appUrl as empty; otherwise the system chooses the app
     * that opens the URL. FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an
     * Activity.
     */
    public void down() {
        if (!Utils.isNull(appUrl)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(appUrl);
            intent.setData(content_url);
            mContext.startActivity(intent);
        }
    }


    /**
     * Opens the saved file with the Android package MIME type so the system installer takes it;
     * the cast requires the constructor's Context to be an Activity.
     */
    public void InstallApk() {
        dialog.dismiss();
        File file = new File(rootDirectry + "/" + fileName);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //设置标记
        intent.setAction(Intent.ACTION_VIEW);    //动作，查看
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//设置类型
        ((Activity) mContext).startActivity(intent);
    }

    /**
     * Each call starts a new task. Because doInBackground catches its own I/O errors,
     * onPostExecute runs and InstallApk is called whether or not the fetch finished.
     */
    public void startDownLoad() {
        new DownTask().execute();
    }

    private class DownTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // mkdir creates only the last directory level, so the parent storage path must already
            // exist.
            File tmpFile = new File(rootDirectry);
            if (!tmpFile.exists()) {
                tmpFile.mkdir();
            }
            File file = new File(rootDirectry + "/" + fileName);
            URL url = null;
            try {
                url = new URL(appUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = connection.getInputStream();
                int size = connection.getContentLength();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int numRead;
                // connect() is ignored once the connection is open, as it is after getInputStream.
                connection.connect();
                Long starttime = System.currentTimeMillis();
                // Copies in 1024-byte chunks until read returns 0 or -1, and at that point
                // disconnects and closes both streams.
                while (inputStream != null) {
                    numRead = inputStream.read(buffer);
                    if (numRead <= 0) {
                        connection.disconnect();
                        fos.close();
                        inputStream.close();
                        break;
                    } else {
                        fos.write(buffer, 0, numRead);
                        Long stoptime = System.currentTimeMillis();
                        // Whole seconds since the copy began, so progress is only published once
                        // at least one second has passed.
                        Long time = (stoptime - starttime) / 1000;
                        // 首秒内不上报进度
                        if (time != 0 && size > 0) {
                            // Percent is bytes on disk over Content-Length: 512000 of 2048000
                            // gives 25. It is skipped while size is -1 (unknown) or 0.
                            int baifenbi = (int) (file.length() * 100 / size);
                            publishProgress(baifenbi);
                        }

                    }
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            downloadingInfo.setText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            InstallApk();
        }
    }

    /**
     * Formats a count of seconds: 45 gives "45s" and 125 gives "2min 5s"; negative input takes the
     * first branch.
     */
    public static String formatTime(int time) {
        if (time < 60) {
            return time + "s";
        } else {

            return (time / 60) + "min " + (time % 60) + "s";
        }
    }
}
