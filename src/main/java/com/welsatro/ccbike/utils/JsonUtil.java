package com.welsatro.ccbike.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.welsatro.ccbike.model.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Always an ArrayList: null, "" or "null" give an empty one.
     */
    public static <T> List<T> fromJson2List(String json, Class<T> clazz) {
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> ResponseData<T> fromJson2Response(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(ResponseData.class, clazz).getType());
    }

    /**
     * The object's JSON fields (by their serialized names) as a map for form posts. Null fields
     * are left out; strings, numbers and booleans keep their type, nested objects and arrays
     * become JSON text. A null or non-object value gives an empty map.
     */
    public static HashMap<String, Object> toMap(Object object) {
        HashMap<String, Object> map = new HashMap<>();
        JsonElement tree = GSON.toJsonTree(object);
        if (!tree.isJsonObject()) {
            return map;
        }
        for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                map.put(entry.getKey(), primitive.isBoolean() ? (Object) primitive.getAsBoolean()
                        : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
