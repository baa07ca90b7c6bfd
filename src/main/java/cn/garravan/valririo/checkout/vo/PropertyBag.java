package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * 属性包: named values carried by a basket, a basket item or a discount context. Keys are kept
 * sorted so that the match key does not depend on the order the values were put in.
 */
public class PropertyBag implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private TreeMap<String, Object> properties = new TreeMap<String, Object>();

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * The stored value, or defaultValue when the key is absent or holds null. Callers cast the
	 * result to the type they stored.
	 */
	public Object getProperty(String key, Object defaultValue) {
		Object value = properties.get(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * The stored value cast to the given type; null when absent or of another type.
	 */
	public <T> T getProperty(String key, Class<T> type) {
		Object value = properties.get(key);
		if (value == null || !type.isInstance(value)) {
			return null;
		}
		return type.cast(value);
	}

	/**
	 * Returns this, so several properties can be put in one chain. A null value is stored as
	 * such, and hasProperty then still reports the key.
	 */
	public PropertyBag putProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public Object removeProperty(String key) {
		return properties.remove(key);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * "key=value" pairs in key order joined by ",". Items whose bags differ never merge.
	 */
	public String getMatchKey() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public PropertyBag clone() {
		try {
			PropertyBag bag = (PropertyBag) super.clone();
			bag.properties = (TreeMap<String, Object>) properties.clone();
			return bag;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
