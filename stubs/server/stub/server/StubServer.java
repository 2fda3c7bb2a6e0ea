/*
 * Stand-in for the app's backend (see README), which can't be had: a small working replacement on
 * com.sun.net.httpserver with its state in memory (Backend). The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, and over https through https.proxyHost/https.proxyPort: a CONNECT
 * front that tunnels to an HttpsServer with the test keystore stub.p12 (its certificate names every
 * host the app uses; tests trust it as javax.net.ssl.trustStore). So every host is answered and
 * requests are routed on the path:
 *   POST (or GET) /api                 form fields func, token (or a token header), params (JSON)
 *                                      -> {"code":0,...}
 *                                      or {"code":n,"codeDesc":"..."}; GET of a page func -> HTML
 *   POST /common/perform_upload_file   multipart (file part, token, resizeWidth, resizeHeight)
 *                                      -> {"fileFieldStorageFileName":"<name>"}
 *   GET /<name>                        the uploaded bytes, on any (image) host
 * Anything else is 404. Run on its own: java stub.server.StubServer [port] (default 8080; the
 * CONNECT front on port + 1).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	private static final Pattern CONTENT_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");
	/** The test keystore (a resource beside this class) and its password. */
	public static final String KEYSTORE = "stub.p12", PASSWORD = "stubserver";

	private final Backend backend = new Backend();
	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket front;
	private final ExecutorService pool;
	private final Set<String> apiSchemes = ConcurrentHashMap.newKeySet();

	private StubServer(HttpServer server, HttpsServer secure, ServerSocket front) {
		this.server = server;
		this.secure = secure;
		this.front = front;
		pool = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		for (HttpServer each : new HttpServer[] {server, secure}) {
			each.setExecutor(pool);
			each.createContext("/", this::handle);
		}
	}

	/**
	 * Starts on port (0 = any free port), its CONNECT front for https on port + 1 (any free port
	 * for 0); the server's threads are daemons.
	 */
	public static StubServer start(int port) {
		try {
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
			StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), secure,
					new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1")));
			// The dispatcher threads take their daemon flag from the thread that starts them.
			Thread starter = new Thread(() -> {
				stub.server.start();
				stub.secure.start();
			}, "stub-server-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			stub.pool.execute(stub::tunnels);
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** The http proxy port. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** The https proxy port: the CONNECT front. */
	public int connectPort() {
		return front.getLocalPort();
	}

	/** How the /api requests so far reached the server: "https", "http" or both. */
	public Set<String> apiSchemes() {
		return apiSchemes;
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
		try {
			front.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool.shutdownNow();
	}

	private static SSLContext tls() throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = StubServer.class.getResourceAsStream(KEYSTORE)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** The CONNECT front: answers each CONNECT as established and pipes its bytes to the https server. */
	private void tunnels() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> tunnel(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void tunnel(Socket client) {
		try (Socket socket = client; Socket target = new Socket(InetAddress.getByName("127.0.0.1"), secure.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			// The request head (CONNECT host:443 and its headers) ends with an empty line.
			for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
				if ((c = in.read()) < 0) {
					return;
				}
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(target.getOutputStream());
					target.shutdownOutput();
				} catch (IOException e) {
					// the tunnel closed
				}
			});
			target.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the tunnel closed
		}
	}

	/** The SMS code last "sent" to mobile (registration or password reset), or null. */
	public String smsCode(String mobile) {
		return backend.smsCode(mobile);
	}

	/**
	 * A picture ("img") or video sent to a group, as the chat service would report it for the
	 * group's photo log; there is no chat service here, so tests call this.
	 */
	public void photo(String group, String type, String url, String thumbnail, long time) {
		backend.photo(group, type, url, thumbnail, time);
	}

	/**
	 * Billing stand-in: marks an unpaid order paid, as the payment service would after a real
	 * payment. No func does this; only a test's own call. False when the order is not unpaid.
	 */
	public boolean markPaid(String orderGuid) {
		return backend.markPaid(orderGuid);
	}

	/**
	 * Sets the user's usable experience points. No func grants points and nothing the app sends
	 * earns them, so only a test's own call sets them up.
	 */
	public void setExperience(String userGuid, int points) {
		backend.setExperience(userGuid, points);
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(stub.port() + " " + stub.connectPort());
		new CountDownLatch(1).await();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			Backend.StoredFile file;
			if ("/api".equals(path)) {
				api(exchange);
			} else if ("/common/perform_upload_file".equals(path) && "POST".equals(method)) {
				upload(exchange);
			} else if ("/wx/product-details".equals(path) && "GET".equals(method)) {
				// The play's page as shared and as its group's schedule.
				String page = backend.page("toProductDetail", form(exchange.getRequestURI().getRawQuery()));
				reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(method) && path.length() > 1 && (file = backend.file(path.substring(1))) != null) {
				reply(exchange, 200, file.contentType, file.data);
			} else {
				reply(exchange, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Fields from the query string and the form-urlencoded body. */
	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
		fields.putAll(form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		if (exchange.getRequestHeaders().containsKey("token")) {
			fields.put("token", exchange.getRequestHeaders().getFirst("token"));
		}
		apiSchemes.add(exchange instanceof HttpsExchange ? "https" : "http");
		String func = fields.get("func");
		String page = "GET".equals(exchange.getRequestMethod()) ? backend.page(func, fields) : null;
		if (page != null) {
			reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = fields.get("token");
		String json = backend.call(func, token, fields.get("params"));
		reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = read(exchange.getRequestBody());
		Map<String, String> fields = new HashMap<String, String>();
		Part file = null;
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			for (Part part : multipart(body, type)) {
				if (part.fileName != null && file == null) {
					file = part;
				} else if (part.fileName == null) {
					fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
				}
			}
		}
		// resizeWidth/resizeHeight are accepted and ignored: the file is kept as sent.
		String json = file == null ? backend.storeFile(fields.get("token"), null, null, null)
				: backend.storeFile(fields.get("token"), file.data, file.contentType, file.fileName);
		reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static final class Part {
		String name, fileName, contentType;
		byte[] data;
	}

	/** Splits a multipart/form-data body on the boundary named in its Content-Type. */
	private static List<Part> multipart(byte[] body, String contentType) {
		Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!boundary.find()) {
			return new ArrayList<Part>();
		}
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, blank, start);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + blank.length);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			Matcher name = NAME.matcher(headers);
			part.name = name.find() ? name.group(1) : "";
			Matcher fileName = FILE_NAME.matcher(headers);
			part.fileName = fileName.find() ? fileName.group(1) : null;
			Matcher type = CONTENT_TYPE.matcher(headers);
			part.contentType = type.find() ? type.group(1) : null;
			int dataStart = headersEnd + blank.length;
			part.data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
			parts.add(part);
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** a=1&b=2 (UTF-8, '+' as space) to a map; null or "" gives an empty map. */
	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return fields;
		}
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (pair.isEmpty()) {
				continue;
			}
			String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			fields.put(key, value);
		}
		return fields;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
