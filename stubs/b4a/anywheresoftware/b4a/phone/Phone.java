// Stand-in for part of the B4A runtime (no registry serves it): the partial wake lock of PhoneWakeState.
package anywheresoftware.b4a.phone;

import android.os.PowerManager;
import anywheresoftware.b4a.BA;

public class Phone {
	public static class PhoneWakeState {
		private static PowerManager.WakeLock partialLock;

		public static void PartialLock(BA ba) {
			ReleasePartialLock();
			partialLock = ba.context.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
			partialLock.acquire();
		}

		public static void ReleasePartialLock() {
			if (partialLock != null && partialLock.isHeld())
				partialLock.release();
		}
	}
}
