// Stand-in for part of the B4A runtime (no registry serves it): an Intent as B4A code sees it.
package anywheresoftware.b4a.objects;

import android.content.Intent;

/**
 * Only holds the intent; B4A's wrapper also exposes its action and extras.
 */
public class IntentWrapper {
	private final Intent intent;

	public IntentWrapper(Intent intent) {
		this.intent = intent;
	}
}
