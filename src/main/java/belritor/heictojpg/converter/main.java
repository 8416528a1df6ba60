/*
 * A static flag, set before the call, makes upload_multipart's process globals run at most once,
 * even if they throw.
 */
package belritor.heictojpg.converter;

public class main {
	private static boolean processGlobalsRun;

	// Runs the process globals of the app's modules, once per process.
	public static void initializeProcessGlobals() {
		if (processGlobalsRun)
			return;
		processGlobalsRun = true;
		try {
			upload_multipart._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
