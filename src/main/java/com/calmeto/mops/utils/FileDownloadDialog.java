/*
 * Shows a centered progress dialog for downloading one HomeQuestionResult.TypeBean through
 * DownService. setDownloadData must come after construction because it needs the views from
 * initUI; it fills in the size and binds the service with the bean, and onServiceConnected then
 * registers downLoadListener as the callback. The listener drives the progress bar, records the
 * file path and the running flag, and at 100 percent unbinds and broadcasts the result. The cancel
 * button unbinds, deletes the file and closes the dialog, while the other button only closes it
 * and leaves the binding in place.
 */
package com.calmeto.mops.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.DownLoadListener;
import com.calmeto.mops.common.DownService;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.response.HomeQuestionResult;

public class FileDownloadDialog extends Dialog implements View.OnClickListener, ServiceConnection {

    private Context mContext;
    private ProgressBar progressBar;
    TextView downloadingInfo;
    public String rootDirectry;
    private TextView iv_size;
    private HomeQuestionResult.TypeBean bean;
    DownLoadListener downLoadListener = new DownLoadListener() {

        @Override
        public void doInBackground(String mfilePath) {
            filePath = mfilePath;
            isStart = true;
        }

        @Override
        public void onCancelled() {
            dismiss();
        }

        @Override
        public void onProgressUpdate(int progress) {
            progressBar.setProgress(progress);
            downloadingInfo.setText(progress + "%");
            // At 100 percent the binding is released (unless a cancel did so already), so a later
            // download binds the service anew, and the oid and path are broadcast under DOWNLOAD
            // and DOWNLOAD_NEW. filePath is null if doInBackground never ran.
            if (progress == 100) {
                if (isStart) {
                    stopDownLoad();
                }
                ToastUtil.show(mContext, "下载成功");
                Intent intent = new Intent();
                intent.putExtra("oid", bean.Oid);
                intent.putExtra("filePath", FileDownloadDialog.this.filePath);
                MyApplication.getInstance().sendTaskReceiver(MessageType.DOWNLOAD, intent);
                MyApplication.getInstance().sendTaskReceiver(MessageType.DOWNLOAD_NEW, intent);
            }
        }

        @Override
        public void onPostExecute() {
            isStart = false;
            MyLog.error(getClass(), "onPostExecute...");
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public FileDownloadDialog(Context mContext) {
        super(mContext, R.style.ShareDialog);
        this.mContext = mContext;
        rootDirectry = MyApplication.getInstance().getFileCachePath();
        MyLog.error(getClass(), rootDirectry);
        initUI();
    }

    /**
     * isStart is true between doInBackground and onPostExecute and is cleared by stopDownLoad; the
     * 100-percent branch checks it to avoid unbinding a second time.
     */
    public boolean isStart;
    public String filePath;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // The cast holds only for the Binder that DownService returns when it is bound.
        DownService.Binder binder = (DownService.Binder) service;
        DownService myService = binder.getService();
        myService.setCallback(downLoadListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    public void setDownloadData(HomeQuestionResult.TypeBean bean) {
        this.bean = bean;
        if (Utils.isNull(bean.DBSize)) {
            iv_size.setText("大小：" + bean.DBSize);
        }
        // DBSize is treated as a byte count when it parses as a long and is then formatted by
        // Utils.getPrintSize; any failure, including a null or non-numeric value, falls back to
        // the raw text.
        try {
            iv_size.setText("大小：" + Utils.getPrintSize(Long.parseLong(bean.DBSize)));
        } catch (Exception e) {
            iv_size.setText("大小：" + bean.DBSize);
        }

        Intent mIntent = new Intent(mContext, DownService.class);
        mIntent.putExtra("DwonBean", bean);
        // BIND_AUTO_CREATE creates the service if it is not running, and the callback is attached
        // only once onServiceConnected fires.
        mContext.bindService(mIntent, this, Context.BIND_AUTO_CREATE);
    }

    private void initUI() {
        setContentView(R.layout.dialog_down);
        setCancelable(true);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        downloadingInfo = (TextView) findViewById(R.id.progress_text);
        iv_size = (TextView) findViewById(R.id.iv_size);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sub).setOnClickListener(this);
    }

    @Override
    public void cancel() {
        super.cancel();

    }

    /**
     * Android rejects unbinding a connection that is not bound, so call this only while the bind
     * from setDownloadData is held.
     */
    public void stopDownLoad() {
        isStart = false;
        mContext.unbindService(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // filePath is whatever doInBackground last reported, and it is null if the
                // download never started.
                stopDownLoad();
                Utils.deleteFile(filePath);
                dismiss();
                break;
            case R.id.btn_sub:
                dismiss();
                break;
        }

    }
}
