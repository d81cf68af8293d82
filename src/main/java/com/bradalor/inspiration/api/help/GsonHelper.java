package com.bradalor.inspiration.api.help;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared Gson for the API models. Gson is thread-safe, so the request classes parse with it
 * off the main thread.
 */
public class GsonHelper {
    private static final Gson sGson = new Gson();

    public static Gson getGsonInstance() {
        return sGson;
    }

    public static <T> T jsonToType(String json, Class<T> clz) {
        return sGson.fromJson(json, clz);
    }

    public static <T> List<T> jsonArrayToTypeList(JSONArray jsonArray, Class<T> clz) {
        List<T> result = new ArrayList<T>();
        if (jsonArray == null) {
            return result;
        }
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            try {
                result.add(sGson.fromJson(jsonArray.get(i).toString(), clz));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * For platforms whose JSONArray has no remove(int): a new array without the item at index.
     */
    public static JSONArray remove(JSONArray jsonArray, int index) {
        JSONArray result = new JSONArray();
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            if (i != index) {
                result.put(jsonArray.opt(i));
            }
        }
        return result;
    }
}
