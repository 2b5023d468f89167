package com.calmeto.mops.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * JSON mapping through Gson: keys are the Java field names as spelled, and null fields are left
 * out when serialising.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * 对象转JSON
     */
    public static String parseObjJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * JSON转对象，输入为空或不合法时返回null
     */
    public static <T> T parseJsonObj(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    /**
     * JSON数组转ArrayList，输入为空或不合法时返回null
     */
    public static <T> ArrayList<T> parseJsonList(String json, Class<T> cls) {
        return fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    /**
     * JSON数组转LinkedList，输入为空或不合法时返回null
     */
    public static <T> LinkedList<T> parseJsonLinedList(String json, Class<T> cls) {
        return fromJson(json, TypeToken.getParameterized(LinkedList.class, cls).getType());
    }

    private static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            MyLog.error(JsonUtil.class, "parse failed: " + e);
            return null;
        }
    }
}
