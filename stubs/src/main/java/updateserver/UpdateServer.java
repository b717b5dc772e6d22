package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's update server: serves the given update properties file
 * (current.version, update.path, update.info) on this machine, under any path.
 * Start: java -cp target/classes updateserver.UpdateServer PORT FILE, then set
 * update.url=http://localhost:PORT/version.txt in the config.
 */
public class UpdateServer {

	public static HttpServer start(int port, File propertiesFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(propertiesFile.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " on http://localhost:" + server.getAddress().getPort() + "/version.txt");
	}
}
