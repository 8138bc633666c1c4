/*
 * Starts the stand-in servers on this machine, for tests and the start: 127.0.0.1:443 over HTTPS
 * (the game's member and payment servers, GameServer, and Twitter's OAuth API, TwitterServer) and
 * 127.0.0.1:80 (Twitter's status update URL). stubs/hosts points the servers' names here; the
 * certificate is the one that the build makes and that javax.net.ssl.trustStore names.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servers {
	public static final GameServer game = new GameServer();
	public static final TwitterServer twitter = new TwitterServer();
	public static HttpsServer https = null;
	public static HttpServer http = null;

	public static synchronized void Start() throws Exception {
		if (https != null)
			return;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", game);
		https.createContext("/oauth/", twitter);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/statuses/", twitter);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** The form fields of a request's query and body. */
	static Map<String, String> Params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				params.put(Decode(pair.substring(0, equals)), Decode(pair.substring(equals + 1)));
		}
		return params;
	}

	static String Decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	static String Escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void Answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
