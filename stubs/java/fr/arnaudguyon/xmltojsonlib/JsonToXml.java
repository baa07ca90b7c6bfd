package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stand-in for fr.arnaudguyon.xmltojsonlib.JsonToXml (XmlToJson by Arnaud Guyon; served by
 * JitPack, not Maven Central). Converts JSON to XML as the library does: each key becomes a child
 * element, an array becomes repeated elements of its key, "content" becomes the element's text,
 * and a path given to forceAttribute ("/Request/rid") becomes an attribute of its parent element
 * instead of a child. The output starts with an XML declaration.
 */
public class JsonToXml {

    public static class Builder {
        private final JSONObject json;
        private final Set<String> attributePaths = new HashSet<>();

        public Builder(JSONObject json) {
            this.json = json;
        }

        public Builder(String jsonString) {
            JSONObject parsed;
            try {
                parsed = new JSONObject(jsonString);
            } catch (JSONException e) {
                parsed = null;
            }
            this.json = parsed;
        }

        public Builder forceAttribute(String path) {
            attributePaths.add(path);
            return this;
        }

        public JsonToXml build() {
            return new JsonToXml(json, attributePaths);
        }
    }

    private final String xml;

    private JsonToXml(JSONObject json, Set<String> attributePaths) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (json != null) {
            try {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    appendValue(sb, key, json.get(key), "/" + key, attributePaths);
                }
            } catch (JSONException e) {
                // leaves what was written so far
            }
        }
        xml = sb.toString();
    }

    private static void appendValue(StringBuilder sb, String name, Object value, String path, Set<String> attributePaths)
            throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                appendValue(sb, name, array.get(i), path, attributePaths);
            }
            return;
        }
        sb.append('<').append(name);
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            StringBuilder inner = new StringBuilder();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = obj.get(key);
                String childPath = path + "/" + key;
                if (attributePaths.contains(childPath) && !(child instanceof JSONObject) && !(child instanceof JSONArray)) {
                    sb.append(' ').append(key).append("=\"").append(escape(text(child))).append('"');
                } else if (XmlToJson.DEFAULT_CONTENT_NAME.equals(key) && !(child instanceof JSONObject)) {
                    inner.append(escape(text(child)));
                } else {
                    appendValue(inner, key, child, childPath, attributePaths);
                }
            }
            sb.append('>').append(inner).append("</").append(name).append('>');
        } else {
            sb.append('>').append(escape(text(value))).append("</").append(name).append('>');
        }
    }

    private static String text(Object value) {
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return xml;
    }
}
