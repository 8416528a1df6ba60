/*
 * Posts one file to a url, either as the whole raw body (setUploadFile) or as a
 * multipart/form-data form of text fields and file parts (postMultipart). Both wrap their writing
 * in a Body and hand it to post, which sets the Content-Type header and defers the send to the
 * main looper. send then runs on a fresh thread with an OkHttp client built from the Request
 * options, and reports through Success and ErrorMessage. _initialize must run first so ba and
 * target are set, and JobTag must hold an upload_multipart._uploadjobtag before the deferred task
 * runs. Files are opened only while the body is written, so their errors surface as a failed send.
 */
package belritor.heictojpg.converter;

import android.os.Handler;
import android.os.Looper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.CountingStreams;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.nio.charset.StandardCharsets.UTF_8;

// One upload: the body is streamed through countingStream off the main thread, then JobDone is called on the target.
public class httpjob_upload_multipart_data {
	/**
	 * Kept for callers only: the address actually sent to is read from JobTag's Data.url when the
	 * deferred task runs.
	 */
	public String url = "";
	public Object JobTag;
	public boolean Success;
	public String ErrorMessage = "";
	/**
	 * Initialized only once OkHttp starts writing the body, so before that it has no stream to
	 * count through; its count is the bytes handed to the socket so far.
	 */
	public CountingStreams.CountingOutput countingStream = new CountingStreams.CountingOutput();
	public String _idjob_current = "";
	public String _id_filenamecurrent = "";
	private BA ba;
	private Object target;
	/**
	 * Its timeout and headers are read when send runs, so they can still be changed until then.
	 */
	private final Request request = new Request();

	/**
	 * Options for the send: timeout is in milliseconds and applies to connect, read and write
	 * alike, 30000 (30 s) by default.
	 */
	public static class Request {
		int timeout = 30000;
		final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		/**
		 * headers is a LinkedHashMap, so headers go out in the order first set, and setting a name
		 * again replaces its value in place.
		 */
		public void SetHeader(String name, String value) {
			headers.put(name, value);
		}
	}

	/**
	 * Writes the complete request body to the given stream, throwing on any read or write failure.
	 */
	private interface Body {
		void write(OutputStream out) throws IOException;
	}

	/**
	 * name is not used; the job keeps ba for the completion call and target as the object that
	 * receives JobDone.
	 */
	public String _initialize(BA ba, String name, Object target) {
		this.ba = ba;
		this.target = target;
		return "";
	}

	public Request getRequest() {
		return request;
	}

	/**
	 * The file is read only when the body streams, so a missing file is not seen here and this
	 * always returns true.
	 */
	public boolean setUploadFile(String url, String dir, String fileName) {
		this.url = url;
		post("application/octet-stream", out -> copy(dir, fileName, out));
		return true;
	}

	public String postMultipart(String url, Map fields, List files) {
		this.url = url;
		// Each part starts with "--" plus this boundary, and the form ends with "--" plus it plus
		// "--"; System.nanoTime makes it differ between jobs, e.g. the dashes followed by
		// 123456789.
		String boundary = "---------------------------" + System.nanoTime();
		post("multipart/form-data; boundary=" + boundary, out -> {
			// Text fields go first, in the map's key order, each as a header block, an empty line
			// and the value; e.g. key id with value 42 gives --B, the name="id" line, a blank
			// line, then 42, each ended by CRLF.
			BA.IterableList keys = fields.Keys();
			for (int i = 0; i < keys.getSize(); i++)
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keys.Get(i) + "\"\r\n\r\n"
						+ fields.Get(keys.Get(i)) + "\r\n").getBytes(UTF_8));
			// Each entry must be an httpjob._multipartfiledata; its KeyName becomes the part name,
			// and its FileName is both the sent filename and the file read from Dir.
			for (int i = 0; i < files.getSize(); i++) {
				httpjob._multipartfiledata fd = (httpjob._multipartfiledata) files.Get(i);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fd.KeyName + "\"; filename=\""
						+ fd.FileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
				copy(fd.Dir, fd.FileName, out);
				// The CRLF ends the file data so that the next delimiter starts on its own line.
				out.write("\r\n".getBytes(UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
		});
		return "";
	}

	/**
	 * transferTo copies the file in chunks into out, which is countingStream during a send, so
	 * progress advances per chunk; try-with-resources closes the file even if the copy fails.
	 */
	private static void copy(String dir, String fileName, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(new java.io.File(dir, fileName))) {
			in.transferTo(out);
		}
	}

	// Sends on a later turn of the main thread, once the caller has set the request's timeout and headers.
	// The url is read from the job's tag then: CancelUpload clears it when the body has not started.
	private void post(String contentType, Body body) {
		// Stored as an ordinary header rather than as the body's media type, so a later SetHeader
		// for Content-Type by the caller replaces it.
		request.SetHeader("Content-Type", contentType);
		new Handler(Looper.getMainLooper()).post(() -> {
			String to = ((upload_multipart._uploadjobtag) JobTag).Data.url;
			// execute blocks until the server answers, so each send gets its own thread and the
			// main thread keeps running.
			new Thread(() -> send(to, body)).start();
		});
	}

	private void send(String to, Body body) {
		// retryOnConnectionFailure(false) keeps OkHttp from opening a second connection and
		// writing the body again; a timeout of 600000 gives ten minutes for each of connect, read
		// and write.
		OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).connectTimeout(request.timeout, MILLISECONDS)
				.readTimeout(request.timeout, MILLISECONDS).writeTimeout(request.timeout, MILLISECONDS).build();
		// A one-element array lets the stream's close reach the Call, which only exists after the
		// body object does; it is assigned before execute, so it is set whenever writeTo runs.
		Call[] call = new Call[1];
		RequestBody streamed = new RequestBody() {
			@Override
			public MediaType contentType() {
				return null; // the Content-Type header is set on the request
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				countingStream.Initialize(new FilterOutputStream(sink.outputStream()) {
					// FilterOutputStream's own array write sends each byte separately through
					// write(int); this override passes the whole chunk to the sink at once.
					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
					}

					// Never closes the sink: closing the counting stream cancels the whole call
					// instead.
					@Override
					public void close() {
						call[0].cancel(); // CancelUpload: the connection is dropped and the body's next write fails
					}
				});
				// Runs on the send thread inside execute; execute returns only after the whole
				// body is written or the write throws.
				body.write(countingStream);
			}
		};
		try {
			// An empty or malformed url makes OkHttp's builder throw IllegalArgumentException
			// here, so a job whose url was cleared fails without connecting.
			okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(to).post(streamed);
			// header replaces any value the builder already holds for that name, so each name is
			// sent once.
			for (java.util.Map.Entry<String, String> h : request.headers.entrySet())
				builder.header(h.getKey(), h.getValue());
			call[0] = client.newCall(builder.build());
			try (Response response = call[0].execute()) {
				Success = response.isSuccessful();
				// A non-2xx status counts as failure, with the response text as the message; e.g.
				// a 500 answer with body full gives ErrorMessage full.
				if (!Success)
					ErrorMessage = response.body().string();
			}
		} catch (Exception e) {
			// Any failure, such as a refused connection, a missing file, a cancelled call or a bad
			// url, ends here, and ErrorMessage is then the exception's class name and message.
			Success = false;
			ErrorMessage = e.toString();
		}
		// JobDone always follows, failure or not, posted to the main thread with this job so that
		// the target reads Success and ErrorMessage there.
		Common.CallSubDelayed2(ba, target, "JobDone", this);
	}
}
