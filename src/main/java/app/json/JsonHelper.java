/*
 * Turns JSON text into typed values with Gson. parse and parseObject hand off to parseField, which
 * first checks the text with org.json and then takes either the whole object or one named member;
 * it converts primitives by hand and sends objects through Gson. parseList does the same for
 * arrays, taking either the whole text or one member. Every Gson here is built by createGson,
 * which fixes the date pattern and sends Object-typed values through ObjectDeserializer, and
 * getGson caches one such instance. Invalid text or an absent value gives null, or an empty list
 * from parseList.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的Json解析工具类
 */
public class JsonHelper {
    /**
     * 直接解析Json， 不有传入字段名
     */
    public static <T> T parse(String json, Class<T> clazz) {
        // A null field makes parseField use the whole top-level object instead of a member.
        return parseField(json, /** fieldName **/null, clazz);
    }

    /**
     * 传入字段名，获取字段值解析
     */
    public static <T> T parseField(String json, String field, Class<T> clazz) {
        JsonParser parser = new JsonParser();
        Gson gson = createGson();
        try {
            // The org.json parse is only a validity check and its result is dropped; text that is
            // not a JSON object, such as a top-level array, returns null here before Gson sees it.
            new JSONObject(json);
        } catch (JSONException e) {
            // JSON String包含不合法字符串
            return null;
        }

        // With no field the whole object is used; otherwise only that member, which is null when
        // the key is missing and is then caught by the next check.
        JsonElement jsonElement =
                JsonValues.isNullOrAbsentString(field) ? parser.parse(json).getAsJsonObject() : parser.parse(json)
                        .getAsJsonObject().get(field);

        if (JsonValues.isNullElement(jsonElement)) {
            return null;
        }

        // Only three target classes are handled for primitives; any other, such as Long or
        // Boolean, falls through to the final null. Integer goes through the string form, so "42"
        // gives 42, while "4.5" throws NumberFormatException, which is not caught and reaches the
        // caller.
        if (jsonElement.isJsonPrimitive()) {
            if (clazz == String.class) {
                return (T) jsonElement.getAsString();
            } else if (clazz == Integer.class) {
                return (T) Integer.valueOf(jsonElement.getAsString());
            } else if (clazz == Number.class) {
                return (T) jsonElement.getAsNumber();
            }
        } else if (jsonElement.isJsonObject()) {
            JsonObject object = jsonElement.getAsJsonObject();
            try {
                // Gson conversion errors give null instead of propagating.
                return gson.fromJson(object, clazz);
            } catch (ClassCastException cce) {
                return null;
            } catch (JsonParseException e) {
                System.out.println(e.getStackTrace().toString());
                return null;
            }
        }

        return null;
    }

    /**
     * 解析一个Json数组
     * @see JsonHelper#parseField(String, String, Class)
     */
    public static <T> List<T> parseList(String json, String field,
            Class<T> clazz) {
        JsonParser parser = new JsonParser();
        Gson gson = createGson();

        //json数组
        List<T> result = new ArrayList<>();

        // With no field the text must be a top-level array, otherwise a top-level object; if that
        // check fails, the empty list is returned.
        try {
            if (JsonValues.isNullOrAbsentString(field)) {
                new JSONArray(json);
            } else {
                new JSONObject(json);
            }
        } catch (JSONException e) {
            // JSON String包含不合法字符串
            return result;
        }

        JsonElement jsonElement = null;
        if (JsonValues.isNullOrAbsentString(field) || JsonValues.isNullOrAbsentString(json)) {
            jsonElement = parser.parse(json).getAsJsonArray();
        } else {
            // The named member may be missing, JSON null or not an array; each of these ends with
            // the empty list.
            jsonElement = parser.parse(json).getAsJsonObject().get(field);
        }
        if (JsonValues.isNullElement(jsonElement)) {
            return result;
        }


        if (jsonElement.isJsonArray()) {
            JsonArray array = jsonElement.getAsJsonArray();
            // The try wraps the whole loop, so a conversion error stops at the failing element and
            // the elements converted before it are still returned: [a, b, bad, c] gives [a, b].
            try {
                for (int i = 0; i < array.size(); i++) {
                    T child = gson.fromJson(array.get(i), clazz);
                    result.add(child);
                }
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 创建Gson,指定日期的格式与对类型的适配
     * @see ObjectDeserializer
     */
    public static Gson createGson(){
        GsonBuilder builder = new GsonBuilder();
        // Date fields are read and written as a four-digit year, month, day and 24-hour time to
        // the second.
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Values declared as Object use ObjectDeserializer, so untyped fields become Maps, Object
        // arrays and boxed Integer, Long or Double values.
        builder.registerTypeAdapter(Object.class, new ObjectDeserializer());
        return builder.create();
    }

    /**
     * Created lazily and read and written only inside the synchronized getGson.
     */
    private static Gson sharedGson;

    /** One Gson with the settings of createGson, shared by the whole app (Gson is thread-safe). */
    public static synchronized Gson getGson() {
        // The check and the assignment both run under the class lock, so concurrent first callers
        // create only one instance.
        if (sharedGson == null) {
            sharedGson = createGson();
        }
        return sharedGson;
    }

    public static Gson getInstance() {
        return getGson();
    }

    public static Gson gson() {
        return getGson();
    }

    public static <T> T parseObject(String json, String field, Class<T> clazz) {
        return parseField(json, field, clazz);
    }
}
