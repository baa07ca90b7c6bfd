/*
 * Deserializes values declared as Object into a tree of plain Java values. JSON null becomes null,
 * booleans and strings stay as they are, numbers become Integer, Long or Double, arrays become
 * Object[] and objects become a HashMap keyed by member name. Nested elements go back through the
 * context as Object, so the same rules apply at every depth.
 */
package app.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ObjectDeserializer implements JsonDeserializer<Object> {

    private Object readArray(JsonArray input, JsonDeserializationContext context) {
        int size = input.size();
        Object[] values = new Object[size];

        for (int i = 0; i < size; i++) {
            // Asking the context for Object.class comes back into this adapter when it is
            // registered as in createGson.
            values[i] = context.deserialize(input.get(i), Object.class);
        }

        return values;
    }

    private Object readObject(JsonObject input, JsonDeserializationContext context) {
        Map<String, Object> map = new HashMap<String, Object>();

        for (Map.Entry<String, JsonElement> entry : input.entrySet()) {
            // JSON object member names are unique after Gson parsing, so no entry overwrites
            // another here.
            map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
        }

        return map;
    }

    private Object readPrimitive(JsonPrimitive input) {
        if (input.isBoolean()) {
            return input.getAsBoolean();
        } else if (input.isString()) {
            return input.getAsString();
        } else {
            BigDecimal number = input.getAsBigDecimal();

            // 整数优先转为int，超出范围转为long，非整数转为double
            try {
                number.toBigIntegerExact();

                try {
                    return number.intValueExact();
                } catch (ArithmeticException e) {
                    return number.longValue();
                }
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonNull()) {
            return null;
        } else if (json.isJsonPrimitive()) {
            return readPrimitive(json.getAsJsonPrimitive());
        } else if (json.isJsonArray()) {
            return readArray(json.getAsJsonArray(), context);
        } else {
            return readObject(json.getAsJsonObject(), context);
        }
    }
}
