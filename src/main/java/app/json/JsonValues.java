package app.json;

import com.google.gson.JsonElement;

/**
 * Tests JsonHelper uses on its input: a missing field name or body, and a JSON null.
 */
final class JsonValues {

    private JsonValues() {
    }

    /** True for null, "" and the text "null" (what a server writes for an absent value). */
    static boolean isNullOrAbsentString(String s) {
        return s == null || s.isEmpty() || "null".equalsIgnoreCase(s.trim());
    }

    static boolean isNullElement(JsonElement element) {
        return element == null || element.isJsonNull();
    }
}
