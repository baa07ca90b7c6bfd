package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 有序字典: values looked up by key, and given back in the order their keys were first added.
 */
public class SortData<K, V> {
	private final Map<K, V> dataMap = new HashMap<K, V>();
	private final List<K> keys = new ArrayList<K>();

	public V getData(K key) {
		return dataMap.get(key);
	}

	/**
	 * A key added again keeps its first position and takes the new value.
	 */
	public void addData(K key, V value) {
		if (!dataMap.containsKey(key)) {
			keys.add(key);
		}
		dataMap.put(key, value);
	}

	public boolean containsKey(K key) {
		return dataMap.containsKey(key);
	}

	public V removeData(K key) {
		keys.remove(key);
		return dataMap.remove(key);
	}

	public List<K> getKeys() {
		return new ArrayList<K>(keys);
	}

	/**
	 * A new list of the values in key order; changing the list does not change this object.
	 */
	public List<V> getDatas() {
		List<V> result = new ArrayList<V>(keys.size());
		for (K key : keys) {
			result.add(dataMap.get(key));
		}
		return result;
	}

	public int size() {
		return keys.size();
	}

	public boolean isEmpty() {
		return keys.isEmpty();
	}
}
