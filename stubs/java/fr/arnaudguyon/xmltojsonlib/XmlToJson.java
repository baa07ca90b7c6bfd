package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for fr.arnaudguyon.xmltojsonlib.XmlToJson (XmlToJson by Arnaud Guyon; served by
 * JitPack, not Maven Central). Converts XML to JSON the way the library does by default: an
 * element becomes a key of its parent object; attributes become keys of the element's object;
 * an element with only text becomes a string, text beside attributes or children goes under
 * "content"; sibling elements of one name become an array. Values stay strings.
 */
public class XmlToJson {

    public static final String DEFAULT_CONTENT_NAME = "content";

    public static class Builder {
        private final InputSource source;

        public Builder(InputStream inputStream, String inputEncoding) {
            source = new InputSource(inputStream);
            if (inputEncoding != null) {
                source.setEncoding(inputEncoding);
            }
        }

        public Builder(String xml) {
            source = new InputSource(new StringReader(xml));
        }

        public XmlToJson build() {
            return new XmlToJson(source);
        }
    }

    private final JSONObject json;

    private XmlToJson(InputSource source) {
        JSONObject result;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(source);
            Element root = doc.getDocumentElement();
            result = new JSONObject();
            result.put(root.getTagName(), convert(root));
        } catch (Exception e) {
            result = null;
        }
        json = result;
    }

    private static Object convert(Element element) throws JSONException {
        JSONObject obj = new JSONObject();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            obj.put(attr.getName(), attr.getValue());
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildElements = false;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasChildElements = true;
                Element e = (Element) child;
                Object value = convert(e);
                String name = e.getTagName();
                if (obj.has(name)) {
                    Object existing = obj.get(name);
                    JSONArray array;
                    if (existing instanceof JSONArray) {
                        array = (JSONArray) existing;
                    } else {
                        array = new JSONArray();
                        array.put(existing);
                        obj.put(name, array);
                    }
                    array.put(value);
                } else {
                    obj.put(name, value);
                }
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String content = text.toString().trim();
        if (!hasChildElements && attrs.getLength() == 0) {
            return content;
        }
        if (!content.isEmpty()) {
            obj.put(DEFAULT_CONTENT_NAME, content);
        }
        return obj;
    }

    /** The JSON, or null when the XML could not be parsed. */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json == null ? null : json.toString();
    }

    public String toFormattedString() {
        try {
            return json == null ? null : json.toString(3);
        } catch (JSONException e) {
            return null;
        }
    }
}
