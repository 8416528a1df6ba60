/*
 * Builds an upload from the system properties file, url and sub, starts the upload_multipart
 * service under Robolectric and posts the named sub with it. EventName upload makes the service
 * report to _upload_progress and _upload_complete here, which print, while the test thread pumps
 * the main looper until completion.
 */
package belritor.heictojpg.converter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import anywheresoftware.b4a.keywords.Common;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start, no test: runs the service in its host and hands it one upload as the app's activity does.
// mvn -q test -Dtest=Start -Dsub=AddUpload|StartUpload_multipart_heic -Dfile=FILE -Durl=URL
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Set only by _upload_complete; the wait loop has no other exit, so an upload that never
	 * completes keeps the run going.
	 */
	boolean complete;

	public void _upload_progress(long count, long total) {
		System.out.println("_Progress " + count + " of " + total);
	}

	public void _upload_complete(httpjob_upload_multipart_data job) {
		System.out.println("_Complete Success=" + job.Success + " ErrorMessage=" + job.ErrorMessage);
		complete = true;
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Robolectric.buildService(upload_multipart.class).create().startCommand(0, 1);
		File file = new File(System.getProperty("file")).getAbsoluteFile();
		// getAbsoluteFile gives a bare file name a parent, so folder is never null here.
		upload_multipart._upload_multipart_data ud = new upload_multipart._upload_multipart_data();
		ud.Initialize();
		ud.idjob = "1";
		ud.url = System.getProperty("url");
		ud.folder = file.getParent();
		ud.filename = file.getName();
		ud.Target = this;
		ud.EventName = "upload";
		Common.CallSubDelayed2(upload_multipart.processBA, upload_multipart.class, System.getProperty("sub"), ud);
		while (!complete) {
			Thread.sleep(100);
			// Advancing the looper's clock by 100 ms on each turn lets delayed posts, such as the
			// service's timer ticks, run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
