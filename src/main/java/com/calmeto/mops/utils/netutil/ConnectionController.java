/*
 * Turns a BaseRequest into a NoHttp string request and adds it to the shared CallServer queue,
 * paired with an HttpResponseListener built from the stored context and listeners. doGet and
 * doPost differ only in how req.getJson() is sent, and both go through send. The what code passed
 * in travels with the request, so one controller can serve several requests.
 */
package com.calmeto.mops.utils.netutil;

import android.content.Context;

import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.ui.base.ViewListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;

import java.util.Map;

/**
 * 网络请求入口：GET 把参数JSON的顶层字段作为查询参数发送，POST 把参数JSON作为请求体发送。
 * 结果经 HttpResponseListener 解析后回调 HttpListener。
 */
public class ConnectionController {

    private Context mContext;
    private HttpListener httpListener;
    /**
     * 可为null
     */
    private ViewListener viewListener;

    public ConnectionController(Context context, HttpListener httpListener, ViewListener viewListener) {
        this.mContext = context;
        this.httpListener = httpListener;
        this.viewListener = viewListener;
    }

    /**
     * GET 请求，显示加载框
     */
    public void doGet(int what, BaseRequest req) {
        doGet(what, req, true);
    }

    public void doGet(int what, BaseRequest req, boolean isLoading) {
        Request<String> request = NoHttp.createStringRequest(req.getUrl(), RequestMethod.GET);
        // A null JSON string sends the GET with no parameters. A JSON value that is not an object,
        // such as an array, is parsed but adds nothing.
        if (req.getJson() != null) {
            JsonElement json = JsonParser.parseString(req.getJson());
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement value = e.getValue();
                    // null 不发送；字符串原样，数字/布尔为其JSON文本，数组/对象为紧凑JSON
                    if (value.isJsonNull()) {
                        continue;
                    }
                    // For {"id":5,"tags":[1,2],"name":"x"} this adds id=5, tags=[1,2] and name=x.
                    request.add(e.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        send(what, request, isLoading);
    }

    /**
     * POST 请求，显示加载框
     */
    public void doPost(int what, BaseRequest req) {
        doPost(what, req, true);
    }

    public void doPost(int what, BaseRequest req, boolean isLoading) {
        Request<String> request = NoHttp.createStringRequest(req.getUrl(), RequestMethod.POST);
        // The JSON string is sent as the body exactly as given, without being parsed here.
        request.setRequestBody(req.getJson(), "application/json; charset=utf-8");
        send(what, request, isLoading);
    }

    private void send(int what, Request<String> request, boolean isLoading) {
        // Each request gets its own listener, which carries the request, both listeners and
        // isLoading.
        HttpResponseListener<String> listener = new HttpResponseListener<String>(mContext, request,
                httpListener, viewListener, true, isLoading);
        CallServer.getRequestInstance().add(what, request, listener);
    }
}
