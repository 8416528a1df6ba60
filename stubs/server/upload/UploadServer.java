// Stand-in for the upload endpoint that the app posts to (that server can't be had here). It takes a POST to any path,
// raw or multipart/form-data, keeps each uploaded file in its folder and answers 200 with what it received; a
// multipart form with no file part gets 400. A raw body is named by its x-file-name header, else by the url's last part.
// Run: java stubs/server/upload/UploadServer.java PORT FOLDER
package upload;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class UploadServer {
	public static HttpContext start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpContext context = server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String fileName = ex.getRequestHeaders().getFirst("x-file-name");
			StringBuilder answer = new StringBuilder("x-file-name: " + fileName + "\n");
			boolean stored = false;
			if (type.startsWith("multipart/form-data")) {
				String boundary = type.substring(type.indexOf("boundary=") + 9);
				for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
					int split = part.indexOf("\r\n\r\n");
					if (split < 0)
						continue;
					String head = part.substring(0, split), value = part.substring(split + 4, part.length() - 2);
					Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
					Matcher name = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(head);
					name.find();
					if (file.find()) {
						answer.append(store(folder, name.group(1), file.group(1), value.getBytes(ISO_8859_1)));
						stored = true;
					} else
						answer.append(name.group(1)).append('=').append(value).append('\n');
				}
			} else {
				String path = ex.getRequestURI().getPath();
				answer.append(store(folder, "body", fileName != null ? fileName : path.substring(path.lastIndexOf('/') + 1), body));
				stored = true;
			}
			if (!stored)
				answer.append("no file part\n");
			System.out.print(answer);
			byte[] bytes = answer.toString().getBytes(ISO_8859_1);
			ex.sendResponseHeaders(stored ? 200 : 400, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		return context;
	}

	private static String store(File folder, String part, String fileName, byte[] data) throws IOException {
		Files.write(new File(folder, fileName.isEmpty() ? "upload" : fileName).toPath(), data);
		return part + ": " + fileName + ", " + data.length + " bytes\n";
	}

	public static void main(String[] args) throws IOException {
		new File(args[1]).mkdirs();
		HttpContext context = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Upload server on http://127.0.0.1:" + context.getServer().getAddress().getPort() + "/, keeping files in " + args[1]);
	}
}
