/*
 * Passes NoHttp request events straight to a NoHttpListener without parsing the body. When
 * isLoading is set, onStart shows a progress dialog whose cancellation cancels the request, and
 * onFinish dismisses it; when it is not set, neither method touches the dialog. Success and
 * failure arguments reach the callback unchanged, and a null callback makes both calls do nothing.
 */
package com.calmeto.mops.utils.netutil;

import android.content.Context;
import android.content.DialogInterface;

import com.calmeto.mops.widget.dialog.SimpleProgressDialog;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

/**
 * 对网络请求结果的统一分析，根据不同的结果，做不同的实现
 */
public class NoHttpResponseListener<T> implements OnResponseListener<T> {

    /**
     * Request.
     */
    private Request<?> mRequest;
    /**
     * Context.
     */
    private Context mContext;
    /**
     * 结果回调.
     */
    private NoHttpListener<T> callback;

    /**
     * 是否显示加载框
     */
    private boolean isLoading;

    /**
     * @param context      context用来实例化dialog
     * @param request      请求对象
     * @param httpCallback 回调对象
     * @param isLoading    是否显示dialog
     */
    public NoHttpResponseListener(Context context, Request<?> request, NoHttpListener<T> httpCallback, boolean canCancel, boolean isLoading) {
        this.mRequest = request;
        this.mContext = context;
        this.callback = httpCallback;
        this.isLoading = isLoading;
    }

    /**
     * 开始请求, 这里显示一个dialog.
     */
    @Override
    public void onStart(int what) {
        // Unlike HttpResponseListener, no Activity or isFinishing check is made, so the context is
        // passed to SimpleProgressDialog exactly as given.
        if (isLoading) {
            SimpleProgressDialog.show(mContext, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mRequest.cancel(false);// 取消这个请求。
                }
            });
        }
    }

    /**
     * 结束请求, 这里关闭dialog.
     */
    @Override
    public void onFinish(int what) {
        // Dismissal follows the same flag, so a listener that showed no dialog leaves any other
        // open dialog alone.
        if (isLoading) {
            SimpleProgressDialog.dismiss();
        }
    }

    /**
     * 请求成功，转交给回调。
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            callback.onSucceed(what, response);
        }
    }

    /**
     * 请求失败，转交给回调。
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        if (callback != null) {
            callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
        }
    }
}
