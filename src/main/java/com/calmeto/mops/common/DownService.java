/*
 * Bound service that downloads the file described by the TypeBean sent with the bind intent into
 * the app's file cache. It uses either Android's AsyncTask or the project's own AsyncTask class,
 * chosen by MyApplication's isNewTask flag. Both task classes run the same steps: request the URL,
 * name the file from Oid and the URL's last segment, stream it to disk while publishing
 * percentages, and report the path, progress, completion or cancellation to the DownLoadListener
 * set through setCallback. Unbind and destroy clear the shared isStart flag and cancel the task,
 * which stops the copy loop at its next check.
 */
package com.calmeto.mops.common;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.calmeto.mops.manager.response.HomeQuestionResult;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownService extends Service {
    /**
     * Written on the main thread (at progress 100, completion, unbind and destroy) and read by the
     * worker's copy loop; volatile makes those writes visible to the loop.
     */
    public volatile boolean isStart;


    public HomeQuestionResult.TypeBean bean;
    /**
     * The current download target, assigned by the worker only after an OK response; it stays null
     * until then.
     */
    private File file = null;

    private DownTask task;

    private NitiveDownTask nitivetask;

    /**
     * May still be null when a task starts, because onBind launches the task before a client can
     * call setCallback; every callback site checks for null.
     */
    private DownLoadListener listener;

    public String rootDirectry;

    private final int ACTION_INIT = 21;
    private final int ACTION_DOWN = 22;
    private final int ACTION_PROGRESS = 33;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.debug(getClass(), "onCreate...");
        // Set here because onCreate runs before onBind, and both tasks build their paths from this
        // directory.
        rootDirectry = MyApplication.getInstance().getFileCachePath();
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.error(getClass(), "onBind...");
        // The extra key must match the sender's spelling exactly. A missing extra leaves bean
        // null, so no task starts, but a Binder is still returned.
        bean = (HomeQuestionResult.TypeBean) intent.getSerializableExtra("DwonBean");
        if (!Utils.isNull(bean)) {
            if (MyApplication.getInstance().isNewTask) {
                task = new DownTask();
                task.execute();
            } else {
                nitivetask = new NitiveDownTask();
                nitivetask.execute();
            }
        }
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MyLog.error(getClass(), "onUnbind...");
        // Stops any running download as soon as the client unbinds, not only when the service is
        // destroyed.
        clearTasak();
        return super.onUnbind(intent);
    }

    private void deleteFile() {
        Utils.deleteFile(file);
    }

    public void setCallback(DownLoadListener callback) {
        this.listener = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.error(getClass(), "stopDownLoad...");
        clearTasak();
    }

    /**
     * Clears isStart first so a running copy loop exits at its next check, then cancels with
     * mayInterruptIfRunning false, so a blocking read is left to finish. A cancelled task ends in
     * onCancelled rather than onPostExecute. Dropping the references lets a later bind start a
     * fresh task.
     */
    private void clearTasak() {
        isStart = false;
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        if (nitivetask != null) {
            nitivetask.cancel(false);
            nitivetask = null;
        }
    }

    /**
     * 异步任务下载
     */
    private class DownTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyLog.error(getClass(), "startDownLoad...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            File tmpFile = new File(rootDirectry);
            //判断路径是否存在
            if (!tmpFile.exists()) {
                tmpFile.mkdir();
            }
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(bean.DBDownloadURL);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");//设置请求方法
                connection.setDoInput(true);
                connection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                MyLog.error(getClass(), "getResponseCode:" + connection.getResponseCode());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getURL gives the URL the connection ended at, and getFile keeps any query
                    // string. For example, path /files/q.db with Oid 7 becomes 7_q.db, while a
                    // trailing ?v=2 would stay in the name.
                    String strUrl = connection.getURL().getFile();
                    String fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1);
                    fileName = bean.Oid + "_" + fileName;
                    MyLog.error(getClass(), "fileName:" + fileName);
                    file = new File(rootDirectry + "/" + fileName);
                    String filePath = file.getPath();
                    MyLog.error(getClass(), "存储地址:" + filePath);
                    // The listener learns the path before any bytes are written.
                    if (listener != null) {
                        listener.doInBackground(filePath);
                    }
                    inputStream = connection.getInputStream();
                    int size = connection.getContentLength();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[2048];
                    int numRead;
                    connection.connect();
                    // Set only right before the loop; if another thread clears it, the loop stops
                    // early, and finally still closes the partial file.
                    isStart = true;

                    while (isStart) {
                        numRead = inputStream.read(buffer);
                        if (numRead == -1) {
                            break;
                        }
                        fos.write(buffer, 0, numRead);
                        // Bytes on disk over Content-Length, computed in long: 1048576 of 4194304
                        // gives 25, and the long product keeps large files from overflowing int.
                        int baifenbi = (int) (file.length() * 100 / size);
                        publishProgress(baifenbi);
                    }
                } else {
                    // A non-OK response cancels the task, so the listener gets onCancelled and no
                    // file is created.
                    cancel(false);
                    return null;
                }
            } catch (IOException e) {
                Utils.deleteFile(file);
                e.printStackTrace();
                // A failed download ends in onCancelled, not in onPostExecute.
                cancel(false);
            } finally {
                // Runs on every path, so the connection and both streams are released after
                // success, cancellation or an I/O error.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed flush or close also removes the file, so a file that may be
                    // incomplete is not left behind.
                    Utils.deleteFile(file);
                }

            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                int progress = values[0];
                // Reaching 100 also clears isStart; by then the worker may already have left the
                // loop on its end-of-stream read.
                if (progress == 100) {
                    isStart = false;
                }
                listener.onProgressUpdate(progress);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs only when the task was not cancelled, so a listener gets either onPostExecute
            // or onCancelled, never both.
            isStart = false;
            if (listener != null) {
                listener.onPostExecute();
            }
        }
    }

    /**
     * 异步任务下载
     */
    private class NitiveDownTask extends com.calmeto.mops.utils.AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyLog.error(getClass(), "startDownLoad...");
        }

        /**
         * Mirrors DownTask.doInBackground step for step, so a change to one needs the same change
         * in the other.
         */
        @Override
        protected Void doInBackground(Void... params) {
            File tmpFile = new File(rootDirectry);
            //判断路径是否存在
            if (!tmpFile.exists()) {
                tmpFile.mkdir();
            }
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(bean.DBDownloadURL);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");//设置请求方法
                connection.setDoInput(true);
                connection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                MyLog.error(getClass(), "getResponseCode:" + connection.getResponseCode());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String strUrl = connection.getURL().getFile();
                    String fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1);
                    fileName = bean.Oid + "_" + fileName;
                    MyLog.error(getClass(), "fileName:" + fileName);
                    file = new File(rootDirectry + "/" + fileName);
                    String filePath = file.getPath();
                    MyLog.error(getClass(), "存储地址:" + filePath);
                    if (listener != null) {
                        listener.doInBackground(filePath);
                    }
                    inputStream = connection.getInputStream();
                    int size = connection.getContentLength();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[2048];
                    int numRead;
                    connection.connect();
                    isStart = true;

                    while (isStart) {
                        numRead = inputStream.read(buffer);
                        if (numRead == -1) {
                            break;
                        }
                        fos.write(buffer, 0, numRead);
                        int baifenbi = (int) (file.length() * 100 / size);
                        publishProgress(baifenbi);
                    }
                } else {
                    cancel(false);
                    return null;
                }
            } catch (IOException e) {
                Utils.deleteFile(file);
                e.printStackTrace();
                // A failed download ends in onCancelled, not in onPostExecute.
                cancel(false);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.deleteFile(file);
                }

            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                int progress = values[0];
                if (progress == 100) {
                    isStart = false;
                }
                listener.onProgressUpdate(progress);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isStart = false;
            if (listener != null) {
                listener.onPostExecute();
            }
        }
    }

    /**
     * Returned from onBind so a bound client can reach this service instance, for example to call
     * setCallback.
     */
    public class Binder extends android.os.Binder {

        public DownService getService() {
            return DownService.this;
        }
    }

}
