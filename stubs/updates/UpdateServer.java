// Stand-in for the app's update server, for runs and tests on this machine: answers GET <any path>?app=SLUG
// with the record in DIR/SLUG.json (codigo_version, version_actual, notas, url_descarga, obligatoria), read at
// each request, and for an unknown app with an error body that has no codigo_version.
// Run: java stubs/updates/UpdateServer.java PORT stubs/versions
package updates;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * main starts the server from its command-line arguments and prints the port it got; every path
 * shares one handler, which always answers status 200, even with the error body.
 */
public class UpdateServer {
	public static void main(String[] args) throws Exception {
		HttpServer s = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("update server on http://127.0.0.1:" + s.getAddress().getPort() + "/");
	}

	/** Serves on 127.0.0.1 at port (0: any free one). */
	public static HttpServer start(int port, final String dataDir) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Matcher m = Pattern.compile("(?:^|&)app=([A-Za-z0-9_-]+)(?:&|$)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
			File record = m.find() ? new File(dataDir, m.group(1) + ".json") : null;
			byte[] b = record != null && record.isFile() ? Files.readAllBytes(record.toPath())
					: "{\"code\":\"app_no_encontrada\",\"message\":\"App no encontrada\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, b.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(b);
			}
		});
		server.start();
		return server;
	}
}
