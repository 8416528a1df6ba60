// Stand-in for part of the B4A runtime (no registry serves it): Map keeps its keys in insertion order.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.BA;
import java.util.LinkedHashMap;

public class Map {
	private final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

	public void Initialize() {
		map.clear();
	}

	public boolean ContainsKey(Object key) {
		return map.containsKey(key);
	}

	public Object Get(Object key) {
		return map.get(key);
	}

	public Object Put(Object key, Object value) {
		return map.put(key, value);
	}

	public Object Remove(Object key) {
		return map.remove(key);
	}

	public int getSize() {
		return map.size();
	}

	public BA.IterableList Keys() {
		return new List(map.keySet());
	}

	public BA.IterableList Values() {
		return new List(map.values());
	}
}
