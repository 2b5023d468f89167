/*
 * Shared base for the service classes. toRequest turns an endpoint path and a param object into a
 * BaseRequest. The static helpers convert a BaseResp's jsonData into an object, an ArrayList or a
 * LinkedList of the given class.
 */
package com.calmeto.mops.manager.service;

import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseParam;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.utils.JsonUtil;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

public class BaseService {

    public BaseRequest toRequest(String url, BaseParam param) {

        BaseRequest request = new BaseRequest();
        // The endpoint path is appended straight after one fixed server base address, so url must
        // be a bare relative path.
        request.setUrl("https://exam-server.example:9999/" + url);
        request.setJson(JsonUtil.parseObjJson(param));
        return request;
    }


    public static <T> T parseJsonData(BaseResp resp, Class<T> x) {
        // Each parse helper stays null when resp or its jsonData fails the Utils.isNull check, so
        // callers must handle a null result.
        T result = null;
        if (!Utils.isNull(resp) && !Utils.isNull(resp.jsonData)) {
            result = JsonUtil.parseJsonObj(resp.jsonData.toString(), x);
        }
        return result;
    }

    public static <T> ArrayList<T> parseJsonList(BaseResp resp, Class<T> x) {

        ArrayList<T> result = null;
        if (!Utils.isNull(resp) && !Utils.isNull(resp.jsonData)) {
            result = JsonUtil.parseJsonList(resp.jsonData.toString(), x);
        }
        return result;

    }

    public static <T> LinkedList<T> parseJsonLinedList(BaseResp resp, Class<T> x) {

        LinkedList<T> result = null;
        if (!Utils.isNull(resp) && !Utils.isNull(resp.jsonData)) {
            result = JsonUtil.parseJsonLinedList(resp.jsonData.toString(), x);
        }
        return result;

    }
}
