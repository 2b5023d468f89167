/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener and turns raw responses into
 * BaseResp objects. NoHttp calls onStart, which may show a cancellable progress dialog, then
 * onSucceed or the six-argument onFailed, then onFinish. On success, installData parses the body
 * as JSON and routes it by its status field. A success status reaches the callback, while
 * token-missing or offline statuses force a logout to LoginActivity instead. Every failure path,
 * whether transport error, empty body, bad JSON or error status, ends in the private onFailed,
 * which hands a message string to the callback.
 */
package com.calmeto.mops.utils.netutil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.activitys.LoginActivity;
import com.calmeto.mops.ui.base.ViewListener;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.error.ClientError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.UnKnownHostError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对网络请求结果的统一分析，根据不同的结果，做不同的实现
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {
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
    private HttpListener callback;

    /**
     * 是否显示加载框
     */
    private boolean isLoading;
    /**
     * 界面控制监听
     */
    private ViewListener viewListener;

    /**
     * @param context      context用来实例化dialog
     * @param request      请求对象
     * @param httpCallback 回调对象
     * @param isLoading    是否显示dialog
     */
    public HttpResponseListener(Context context, Request<?> request, HttpListener httpCallback,
                                ViewListener mViewListener,
                                boolean canCancel, boolean isLoading) {
        this.mContext = context;
        this.mRequest = request;
        this.viewListener = mViewListener;
        this.callback = httpCallback;
        this.isLoading = isLoading;
    }

    /**
     * 开始请求, 这里显示一个dialog.
     */
    @Override
    public void onStart(int what) {
        // The dialog is shown only when loading was requested and the context is an Activity that
        // is not finishing, since a dialog needs a live window; otherwise the request still runs
        // without a dialog.
        if (isLoading && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            // Holds the context's monitor while showing, so show calls synchronized on the same
            // context do not interleave.
            synchronized (mContext) {
                SimpleProgressDialog.show(mContext, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // When the user cancels the dialog, the pending NoHttp request is
                        // cancelled too.
                        mRequest.cancel(false);// 取消这个请求。
                    }
                });
            }
        }
    }

    /**
     * 结束请求, 这里关闭dialog.
     */
    @Override
    public void onFinish(int what) {
        // Dismissed unconditionally, even if this listener showed no dialog; on the success path
        // installData has already dismissed it.
        SimpleProgressDialog.dismiss();
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        // This is success only at the transport level; installData still decides from the body
        // whether the callback sees success or failure.
        installData(what, response);
    }

    /**
     * 请求成功的时候，判定状态已初始化数据为标准
     *
     * @param response 响应数据
     */
    private void installData(final int what, final Response<T> response) {
        SimpleProgressDialog.dismiss();
        if (Utils.isNull(response) || Utils.isNull(response.get())) {
            onFailed(what, AppConfig.CONNECTION_JSONDATA_ERROR_MSG);
            return;
        }
        MyLog.debug(HttpResponseListener.class, "response：" + response.get());
        T obj = response.get();
        // A body that is an empty JSON object after trimming counts as a server error.
        if (obj.toString().trim().equals("{}")) {
            onFailed(what, AppConfig.CONNECTION_SERVER_ERROR_MSG);
            return;
        }
        try {
            // The JSONObject constructor and getString both throw JSONException, so a non-JSON
            // body or a missing status or rspMsg key ends in the catch below with the server error
            // message.
            JSONObject jsonObject = new JSONObject(obj.toString());
            BaseResp br = new BaseResp();
            // jsonData keeps the whole raw body so callers can parse their own fields from it.
            br.jsonData = obj.toString();
            br.code = jsonObject.getString("status");
            br.errMsg = jsonObject.getString("rspMsg");
            // Status "0" is success.
            if (br.code.equals(HttpConfig.CODE_SUCCESS)) {
                br.isSuceed = true;
                onSucceed(what, br);
            } else if (br.code.equals(HttpConfig.CODE_ERROR)) {
                // Status "1" and any unrecognized status become failures that carry the server's
                // rspMsg text.
                onFailed(what, br.errMsg);
            } else if (br.code.equals(HttpConfig.CODE_AGAIN)) {
                // Token-missing and offline statuses go through onSucceed with a flag set, and
                // that method turns them into a forced logout, so the callback never hears of
                // them.
                br.isTokenMiss = true;
                onSucceed(what, br);
            } else if (br.code.equals(HttpConfig.CODE_OFFLINE)) {
                br.isOffline = true;
                onSucceed(what, br);
            } else {
                onFailed(what, br.errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailed(what, AppConfig.CONNECTION_SERVER_ERROR_MSG);
        }
    }

    /**
     * http 调用成功回调
     *
     * @param what
     * @param result
     */
    private void onSucceed(int what, BaseResp result) {
        // The forced logout broadcasts USER_LOGIN_OVER, shows a toast, opens LoginActivity with an
        // exit extra and finishes the current Activity; neither viewListener nor callback is
        // called.
        if (result.isTokenMiss || result.isOffline) {
            MyApplication.getInstance().sendTaskReceiver(MessageType.USER_LOGIN_OVER);
            ToastUtil.show(mContext, "您已被强制下线，请重新登录");
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("exit", "exit");
            // A non-Activity context (UpdateManager's is the application) starts it in a new task
            // and cannot be finished.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } else {
            // The view listener is told to show the data view before the callback receives the
            // result.
            if (!Utils.isNull(viewListener)) {
                viewListener.onShowDataView();
            }
            if (!Utils.isNull(callback)) {
                callback.onSucceed(what, result);
            }
        }
    }

    /**
     * HTTP 调用失败
     *
     * @param errorMsg
     */
    private void onFailed(int what, String errorMsg) {
        // With no callback, failures are dropped silently.
        if (!Utils.isNull(callback)) {
            callback.onFailed(what, errorMsg);
        }
    }

    /**
     * NOHTTP 调用失败
     * 请求失败，这里判断错误类型，根据类型提示用户是断网了，还是连接服务器失败了。
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        MyLog.debug(HttpResponseListener.class, "onFailed：" + exception);
        String msg = "";
        // Maps the NoHttp exception type to a user message, and the first matching instanceof
        // wins; NetworkError shares the timeout message with TimeoutError.
        if (exception instanceof ClientError) {// 客户端错误
            msg = Exceptions.ERROR_400_MSG;

        } else if (exception instanceof ServerError) {// 服务器错误
            msg = Exceptions.ERROR_500_MSG;

        } else if (exception instanceof NetworkError) {// 网络不好
            msg = Exceptions.ERROR_TIMEOUT_MSG;

        } else if (exception instanceof TimeoutError) {// 请求超时
            msg = Exceptions.ERROR_TIMEOUT_MSG;

        } else if (exception instanceof UnKnownHostError) {// 找不到服务器
            msg = Exceptions.ERROR_NOT_SERVER_MSG;

        } else {
            msg = Exceptions.ERROR_UNKNOWN_MSG;

        }
        // If Utils.isNull judges the mapped message null, the exception's own message is used
        // instead.
        if (Utils.isNull(msg)) {
            msg = exception.getMessage();
        }
        onFailed(what, msg);
    }
}
