/*
 * Drives the upload_multipart service end to end against an UploadServer on a free local port,
 * whose filter counts each request and keeps its headers and body. Before each test, a 300000-byte
 * photo.heic of seeded random bytes is written and a new service is created. Tests call the
 * service's subs as other modules would, idle the main looper so that posted calls run, and record
 * the target callbacks in calls. Uploads finish on their own threads, so waitFor polls for
 * completion entries while idling the looper, which delivers JobDone, timer ticks and callbacks.
 * working() tells whether the service still keeps its timer on and its wake lock held.
 */
package belritor.heictojpg.converter;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import anywheresoftware.b4a.keywords.Common;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import upload.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadMultipartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Callbacks in arrival order; several tests compare the whole list, so an extra progress or
	 * completion fails them.
	 */
	public final ArrayList<String> calls = new ArrayList<>();
	File folder, photo;
	/**
	 * Random(1) gives the same 300000 bytes on every run.
	 */
	byte[] data = new byte[300_000];
	HttpContext server;
	String base;
	volatile int requests; // what reached the server
	volatile Headers seenHeaders;
	volatile String seenBody;
	ServiceController<upload_multipart> service;

	// the target's subs, as B4A names them for EventName "up"
	public void _up_progress(long count, long total) {
		calls.add("progress " + count + "/" + total);
	}

	public void _up_complete(httpjob_upload_multipart_data job) {
		calls.add("complete " + job.Success + " " + job.ErrorMessage);
	}

	@Before
	public void start() throws IOException {
		folder = tmp.newFolder("photos");
		new Random(1).nextBytes(data);
		photo = new File(folder, "photo.heic");
		Files.write(photo.toPath(), data);
		server = UploadServer.start(0, tmp.newFolder("server"));
		// The filter reads the whole body before the handler does and then replaces the request
		// stream with a copy, so UploadServer still receives the same bytes.
		server.getFilters().add(Filter.beforeHandler("keeps the request", ex -> {
			try {
				requests++;
				seenHeaders = ex.getRequestHeaders();
				byte[] body = ex.getRequestBody().readAllBytes();
				// ISO-8859-1 maps each byte to one char and back, so seenBody.getBytes(ISO_8859_1)
				// gives the exact bytes sent.
				seenBody = new String(body, ISO_8859_1);
				ex.setStreams(new ByteArrayInputStream(body), null);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}));
		// Port 0 lets the system pick a free port; base ends with a slash so that tests append
		// just a path.
		base = "http://127.0.0.1:" + server.getServer().getAddress().getPort() + "/";
		upload_multipart.processBA = null; // a new process
		service = Robolectric.buildService(upload_multipart.class).create().startCommand(0, 1);
	}

	@After
	public void stop() {
		server.getServer().stop(0);
	}

	/**
	 * idjob 42 later shows up as the form's id field, and EventName up makes the service call
	 * _up_progress and _up_complete on this object.
	 */
	upload_multipart._upload_multipart_data ud(String url) {
		upload_multipart._upload_multipart_data ud = new upload_multipart._upload_multipart_data();
		ud.Initialize();
		ud.idjob = "42";
		ud.url = url;
		ud.folder = folder.getPath();
		ud.filename = photo.getName();
		ud.Target = this;
		ud.EventName = "up";
		return ud;
	}

	// as another module calls it: CallSubDelayed2(upload_multipart, sub, arg)
	void call(String sub, Object arg) {
		Common.CallSubDelayed2(upload_multipart.processBA, upload_multipart.class, sub, arg);
		// idle runs the posted sub and whatever it posts for now, but no task that is delayed into
		// the future.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitFor(int completions) throws InterruptedException {
		// Gives up after 1000 polls of 10 ms, about ten seconds, so a lost completion shows up as
		// a failed assertion afterwards rather than a hang.
		for (int i = 0; i < 1000 && calls.stream().filter(c -> c.startsWith("complete")).count() < completions; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	httpjob_upload_multipart_data job(String url) {
		// The service's jobs are keyed by url, and a completed job is no longer there.
		return (httpjob_upload_multipart_data) upload_multipart._jobs.Get(url);
	}

	boolean logged(String message) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(message));
	}

	boolean working() {
		// Both must hold: the service's timer is running and the latest wake lock is still held.
		return upload_multipart._timer.getEnabled() && ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	/**
	 * The create, start and destroy steps must each leave their log line, and a fresh service
	 * holds no jobs.
	 */
	@Test
	public void serviceLifecycle() {
		assertTrue(logged("*** Service (upload_multipart) Create ***"));
		assertTrue(logged("** Service (upload_multipart) Start **"));
		assertEquals(0, upload_multipart._jobs.getSize());
		service.destroy();
		assertTrue(logged("** Service (upload_multipart) Destroy **"));
	}

	@Test
	public void receiverStartsTheServiceWithTheBroadcast() {
		// The intent names the receiver class explicitly; the receiver must start the service with
		// the original broadcast kept in the b4a_internal_intent extra.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("some.action")
				.setClassName(RuntimeEnvironment.getApplication(), upload_multipart.upload_multipart_BR.class.getName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(upload_multipart.class.getName(), started.getComponent().getClassName());
		assertEquals("some.action", ((Intent) started.getParcelableExtra("b4a_internal_intent")).getAction());
	}

	/**
	 * Two AddUpload calls for one url must give one job and one request. The second call is logged
	 * as a duplicate, Total is the file's 300000 bytes and the body arrives byte for byte. One
	 * progress call and one completion follow, and afterwards no job, timer or wake lock is left.
	 */
	@Test
	public void addUploadSendsTheFileAsTheBodyOnceAndStopsWork() throws Exception {
		call("AddUpload", ud(base + "raw.heic"));
		call("AddUpload", ud(base + "raw.heic"));
		assertTrue(logged("Ignoring duplicate request."));
		assertEquals(data.length, ((upload_multipart._uploadjobtag) job(base + "raw.heic").JobTag).Total);
		assertTrue(working());
		waitFor(1);
		assertEquals(1, requests);
		assertArrayEquals(data, seenBody.getBytes(ISO_8859_1));
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "server/raw.heic").toPath()));
		assertEquals(List.of("progress 300000/300000", "complete true "), calls);
		assertEquals(0, upload_multipart._jobs.getSize());
		assertFalse(upload_multipart._timer.getEnabled());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * StartUpload_multipart_heic must set a 600000 ms timeout, three extra headers and a form with
	 * id, name, a 16-digit rnd and the file; calls.get(1) is the completion because a progress
	 * call comes first.
	 */
	@Test
	public void multipartSendsFieldsFileAndHeaders() throws Exception {
		call("StartUpload_multipart_heic", ud(base + "heic"));
		assertEquals(600_000, job(base + "heic").getRequest().timeout);
		waitFor(1);
		assertEquals("complete true ", calls.get(1));
		assertEquals("photo.heic", seenHeaders.getFirst("x-file-name"));
		assertEquals("same-site", seenHeaders.getFirst("sec-fetch-site"));
		assertEquals("https://heic2jpeg.com", seenHeaders.getFirst("origin"));
		assertTrue(seenHeaders.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
		assertTrue(seenBody.contains("name=\"id\"\r\n\r\n42\r\n"));
		assertTrue(seenBody.contains("name=\"name\"\r\n\r\nphoto.heic\r\n"));
		// (?s) lets . match across the CRLFs in the body.
		assertTrue(seenBody.matches("(?s).*name=\"rnd\"\r\n\r\n[0-9]{16}\r\n.*"));
		assertTrue(seenBody.contains("name=\"file\"; filename=\"photo.heic\"\r\nContent-Type: application/octet-stream\r\n\r\n"
				+ new String(data, ISO_8859_1) + "\r\n"));
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "server/photo.heic").toPath()));
	}

	/**
	 * A 64 MiB upload to a socket that never reads must stall with part of its body counted, while
	 * a smaller upload completes beside it. It must report that count once per tick and fail with
	 * a SocketException once cancelled.
	 */
	@Test
	public void progressWhileStreamingThenCancel() throws Exception {
		// 64 << 20 is 67108864 bytes, far more than socket buffers hold, so the write blocks
		// partway.
		Files.write(new File(folder, "big.heic").toPath(), new byte[64 << 20]);
		try (ServerSocket held = new ServerSocket(0)) { // accepts, and never reads the body
			String url = "http://127.0.0.1:" + held.getLocalPort() + "/held";
			upload_multipart._upload_multipart_data big = ud(url);
			big.filename = "big.heic";
			call("AddUpload", big);
			held.setSoTimeout(10_000);
			// Waits up to 10 s for the big upload to connect before the second upload starts.
			held.accept();
			call("AddUpload", ud(base + "other"));
			waitFor(1);
			assertEquals("complete true ", calls.get(calls.size() - 1));
			assertTrue(working()); // a job is left
			long count = 0;
			// Samples every 200 ms, at most 100 times (20 s), until two samples agree and are
			// non-zero, meaning the body no longer moves.
			for (int i = 0; i < 100 && (count == 0 || count != job(url).countingStream.getCount()); i++) {
				count = job(url).countingStream.getCount(); // until the body is stuck in full socket buffers
				Thread.sleep(200);
			}
			calls.clear();
			// One second of looper time must give exactly one progress call, carrying the stalled
			// count and the file's size.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(List.of("progress " + count + "/" + (64 << 20)), calls);
			assertTrue(0 < count && count < 64 << 20);
			assertTrue(logged(String.valueOf(count)));
			// Cancelling must drop the stalled connection, so the blocked write throws a
			// SocketException and the job completes as failed.
			call("CancelUpload", url);
			waitFor(1);
			assertTrue(calls.get(1).startsWith("complete false java.net.SocketException"));
			assertFalse(working());
		}
	}

	/**
	 * A server error, a refused connection and a missing file must each complete as failed, with
	 * the error text or the exception as the message.
	 */
	@Test
	public void failuresComplete() throws Exception {
		server.getServer().createContext("/refuse", ex -> {
			// A 500 answer with the 4-byte body full; the service must pass full on as
			// ErrorMessage and log it.
			ex.sendResponseHeaders(500, 4);
			ex.getResponseBody().write("full".getBytes());
			ex.close();
		});
		call("AddUpload", ud(base + "refuse"));
		waitFor(1);
		assertEquals(List.of("complete false full"), calls);
		assertTrue(logged("full"));
		int port;
		// The port is taken and freed again, so nothing listens there and the connection is
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		call("AddUpload", ud("http://127.0.0.1:" + port + "/"));
		waitFor(2);
		assertTrue(calls.get(1).startsWith("complete false java.net.ConnectException"));
		// The missing file is opened only when the body is written, which gives
		// FileNotFoundException.
		upload_multipart._upload_multipart_data missing = ud(base + "missing");
		missing.filename = "missing.heic";
		call("AddUpload", missing);
		waitFor(3);
		assertTrue(calls.get(2).startsWith("complete false java.io.FileNotFoundException"));
	}

	/**
	 * Cancelling an unknown url is only logged. Cancelling a queued upload before its send task
	 * runs must complete it as failed, without any request reaching the server.
	 */
	@Test
	public void cancelUnknownOrNotYetStreaming() throws Exception {
		call("CancelUpload", base + "unknown");
		assertTrue(logged("Ignoring cancel request."));
		Common.CallSubDelayed2(upload_multipart.processBA, upload_multipart.class, "AddUpload", ud(base + "raw.heic"));
		Common.CallSubDelayed2(upload_multipart.processBA, upload_multipart.class, "CancelUpload", base + "raw.heic");
		// runOneTask runs only AddUpload; the send task that it posts lands behind CancelUpload,
		// so the cancel runs first and clears the url that the send will read.
		shadowOf(Looper.getMainLooper()).runOneTask();
		upload_multipart.processBA.raiseEvent(upload_multipart._timer, "timer1_tick"); // a tick while the job is queued
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(1);
		// The cleared url makes OkHttp reject the request, so the only call is the failed
		// completion, with no progress.
		assertTrue(calls.size() == 1 && calls.get(0).startsWith("complete false java.lang.IllegalArgumentException"));
		assertEquals(0, requests);
		assertFalse(working());
	}

	/**
	 * _randomstring must build a result of the given length from the given characters only.
	 */
	@Test
	public void randomStringTakesItsCharacters() throws Exception {
		assertTrue(upload_multipart._randomstring("ab", 200).matches("[ab]{200}"));
	}
}
