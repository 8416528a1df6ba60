// Stand-in for part of the B4A runtime (no registry serves it): the keywords that the app calls.
package anywheresoftware.b4a.keywords;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

public class Common {
	public static final boolean True = true, False = false;
	public static float Density = 1;
	private static final Random random = new Random();

	public static class File {
		public static long Size(String dir, String fileName) {
			return new java.io.File(dir, fileName).length();
		}
	}

	public static class DateTime {
		public static final long TicksPerMinute = 60000;
	}

	public static void LogImpl(String id, String message, int color) {
		Log.i("B4A", message);
	}

	public static Map createMap(Object[] keysAndValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.Put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	public static List ArrayToList(Object[] array) {
		return new List(Arrays.asList(array));
	}

	public static int Rnd(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static Object CallSubNew3(BA ba, Object component, Object sub, Object arg1, Object arg2) {
		return callSub(component, sub, arg1, arg2);
	}

	/**
	 * This only posts a reflective call to the main looper, whereas B4A's CallSubDelayed also
	 * starts a stopped service or waits for a paused activity.
	 */
	public static void CallSubDelayed2(BA ba, Object component, Object sub, Object arg) {
		new Handler(Looper.getMainLooper()).post(() -> callSub(component, sub, arg));
	}

	public static void CallSubDelayed3(BA ba, Object component, Object sub, Object arg1, Object arg2) {
		new Handler(Looper.getMainLooper()).post(() -> callSub(component, sub, arg1, arg2));
	}

	// a sub is the method _<name in lower case>: static in a module (a Class), the object's own otherwise
	private static Object callSub(Object component, Object sub, Object... args) {
		boolean module = component instanceof Class;
		for (Method m : (module ? (Class<?>) component : component.getClass()).getMethods())
			if (m.getName().equals("_" + ((String) sub).toLowerCase()) && m.getParameterCount() == args.length)
				try {
					return m.invoke(module ? null : component, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		return null;
	}
}
