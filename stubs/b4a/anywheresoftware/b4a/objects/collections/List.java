// Stand-in for part of the B4A runtime (no registry serves it): List.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Read-only here, unlike B4A's List.
 */
public class List implements BA.IterableList {
	private final ArrayList<Object> list;

	public List(Collection<?> items) {
		list = new ArrayList<>(items);
	}

	public int getSize() {
		return list.size();
	}

	public Object Get(int index) {
		return list.get(index);
	}
}
