// Replacement for the app's web service (stubs/, not the real server, which can't be had): a small
// HTTP server on this machine, data in memory. Every call is a POST of JSON to /api/<Module>/<Method>
// with the session token in the "Token" header, answered by {"Data":..,"ErrorCode":..,"ErrorMessage":..}.
// Each *Service class of this package does the real work of one area's calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	public interface Handler {
		Object handle(Call call) throws ApiError;
	}

	/** An error answer: ErrorCode and ErrorMessage, no data. */
	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A whole answer, for a call that gives data and an error code together. */
	public static class Envelope {
		public Object Data;
		public String ErrorCode;
		public String ErrorMessage;

		public Envelope(Object data, String errorCode, String errorMessage) {
			Data = data;
			ErrorCode = errorCode;
			ErrorMessage = errorMessage;
		}
	}

	/** One call: its JSON body and the account its token belongs to (null without one). */
	public class Call {
		public final JsonObject body;
		public final Account account;
		public final String token;

		Call(JsonObject body, Account account, String token) {
			this.body = body;
			this.account = account;
			this.token = token;
		}

		public Account requireAccount() throws ApiError {
			if (account == null) {
				throw new ApiError(410, "Your session has expired. Please log in again.");
			}
			return account;
		}

		public boolean has(String name) {
			return body.has(name) && !body.get(name).isJsonNull();
		}

		public String string(String name) {
			return has(name) ? body.get(name).getAsString() : null;
		}

		public long number(String name) {
			return has(name) ? body.get(name).getAsLong() : 0;
		}

		public double decimal(String name) {
			return has(name) ? body.get(name).getAsDouble() : 0;
		}

		public boolean flag(String name) {
			return has(name) && body.get(name).getAsBoolean();
		}
	}

	public final Gson gson = new Gson();
	public final Store store = new Store();
	/** Calls from an app older than this version are refused with 426. */
	public volatile int minAppVersion;
	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/api/", this::serveApi);
		addService(new UserService(this));
		addService(new GeekService(this));
		addService(new LoginService(this));
		addService(new MapService(this));
		addService(new SocialService(this));
		addService(new ScreensService(this));
		addService(new HiringService(this));
		addService(new OrderService(this));
		addService(new RideService(this));
		addService(new ProfileService(this));
	}

	/** Starts the server on the port (0: any free one). */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app's setting must hold to reach this server. */
	public String url() {
		return "http://localhost:" + port() + "/api/";
	}

	public HttpServer http() {
		return http;
	}

	public void on(String method, Handler handler) {
		handlers.put(method, handler);
	}

	private void addService(Object service) {
		services.put(service.getClass(), service);
	}

	public <T> T service(Class<T> type) {
		return type.cast(services.get(type));
	}

	private void serveApi(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring("/api/".length());
		Envelope answer;
		try {
			answer = answer(method, exchange);
		} catch (ApiError e) {
			answer = new Envelope(null, String.valueOf(e.code), e.getMessage());
		} catch (RuntimeException e) {
			answer = new Envelope(null, "500", String.valueOf(e.getMessage()));
		}
		send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private Envelope answer(String method, HttpExchange exchange) throws IOException, ApiError {
		String version = exchange.getRequestHeaders().getFirst("AppVersion");
		if (version != null && Integer.parseInt(version) < minAppVersion) {
			throw new ApiError(426, "This version of the app is out of date. Please update it.");
		}
		Handler handler = handlers.get(method);
		if (handler == null) {
			throw new ApiError(404, "Unknown call " + method);
		}
		String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		JsonElement body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
		String token = exchange.getRequestHeaders().getFirst("Token");
		Object result;
		synchronized (this) {
			result = handler.handle(new Call(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(),
					store.byToken(token), token));
		}
		return result instanceof Envelope ? (Envelope) result : new Envelope(result, null, null);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** A picture the replacement serves: a square of one colour, as PNG. */
	public static byte[] png(int size, Color color) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, size, size);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
