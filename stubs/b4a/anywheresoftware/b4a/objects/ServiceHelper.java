// Stand-in for part of the B4A runtime (no registry serves it): a service's start and foreground state.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import anywheresoftware.b4a.BA;

public class ServiceHelper {
	private final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	public static void init() {
	}

	public void StopForeground(int id) {
		service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}

	// No starter service runs in this app: a service is created and started at once.
	public static class StarterHelper {
		/**
		 * foreground is ignored and startService is always used, whereas B4A's runtime may start
		 * the service in the foreground.
		 */
		public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> ba) {
			context.startService(intent);
		}

		public static boolean startFromServiceCreate(BA ba, boolean always) {
			return true;
		}

		public static boolean onStartCommand(BA ba, Runnable handleStart) {
			handleStart.run();
			return true;
		}

		public static void addWaitForLayout(Runnable r) {
			r.run();
		}

		public static void removeWaitForLayout() {
		}

		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper service, BA ba) {
			Intent inner = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent");
			return new IntentWrapper(inner != null ? inner : intent);
		}
	}
}
