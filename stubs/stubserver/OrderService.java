// Part of the web-service replacement (stubs/): the geek's requests (the Order/* calls), what the
// client app (another program) does to them (make, cancel), and the pushes the real server sends,
// queued per geek and handed to the GCM stand-in, which fetches them at /gcm/<registration id>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderService {
	public static final int REQUESTED = 1;
	public static final int ACCEPTED = 2;
	public static final int STARTED = 3;
	public static final int PAUSED = 4;
	public static final int RESUMED = 5;
	public static final int FINISHED = 6;
	public static final int FAILED = 7;

	/** PushType numbers, as the app reads the push's "type". */
	public static final int PUSH_ORDER_REQUESTED = 1;
	public static final int PUSH_ORDER_CANCELED = 2;
	public static final int PUSH_GEEK_ACTIVATED = 3;
	public static final int PUSH_ORDER_TIMEOUT = 4;

	public static final String DEMO_CUSTOMER_EMAIL = "client@example.com";
	/** Average speed of a geek on the way, for the time to arrive. */
	private static final long POLL_MILLIS = 10000;

	/** One request of a customer for a geek. */
	public static class Order {
		public long id;
		public Account customer;
		public Account geek;
		public int status = REQUESTED;
		public String description = "";
		/** WorkOptions value of the work asked for. */
		public int workPlace;
		/** The customer's place: name, address, latitude, longitude (MapPlace). */
		public JsonObject sourcePlace = new JsonObject();
		public JsonArray skills = new JsonArray();
		public JsonArray certificates = new JsonArray();
		public long requestedAt;
		public int secondsToAccept;
		public String rejectReason;
		public Boolean completedWithinOneIteration;
		public int hours;
		/** Set by the review call once the geek has rated the customer: the order stops being current. */
		public boolean reviewedByGeek;
		private long workedMillis;
		private long runningSince;

		/** Time worked on the order so far, without the pauses. */
		public synchronized long workedMillis() {
			return workedMillis + (runningSince > 0 ? System.currentTimeMillis() - runningSince : 0);
		}

		synchronized void setStatus(int newStatus) {
			boolean running = newStatus == STARTED || newStatus == RESUMED;
			if (running && runningSince == 0) {
				runningSince = System.currentTimeMillis();
			} else if (!running && runningSince > 0) {
				workedMillis += System.currentTimeMillis() - runningSince;
				runningSince = 0;
			}
			status = newStatus;
		}

		boolean active() {
			return status >= REQUESTED && status <= RESUMED;
		}
	}

	public final List<Order> orders = new ArrayList<Order>();
	/** Seconds a geek has to accept a new request. */
	public volatile int secondsToAccept = 60;
	private final StubServer server;
	private final Map<Long, List<Map<String, String>>> pushes = new HashMap<Long, List<Map<String, String>>>();
	/** Registration id of a device → the session token it was registered with. */
	private final Map<String, String> devices = new HashMap<String, String>();
	private long nextId = 1;

	public OrderService(final StubServer server) {
		this.server = server;
		Account customer = server.store.create(DEMO_CUSTOMER_EMAIL, "secret1", Account.ROLE_CUSTOMER);
		customer.profile.addProperty("FirstName", "Demo");
		customer.profile.addProperty("LastName", "Client");
		customer.profile.addProperty("CompanyName", "Example Inc.");
		customer.profile.addProperty("Phone", "+15550100");
		customer.profile.addProperty("IsPhoneMobile", true);

		server.on("Order/RegisterDevice", call -> {
			call.requireAccount();
			synchronized (this) {
				devices.put(call.string("RegistrationId"), call.token);
			}
			return true;
		});
		server.on("Order/GetCurrentRequest", call -> {
			Account geek = call.requireAccount();
			expire();
			Order order = current(geek);
			return order == null ? null : request(order);
		});
		server.on("Order/Accept", call -> {
			Order order = own(call);
			expire();
			if (order.status != REQUESTED) {
				throw new StubServer.ApiError(409, "This request is no longer available.");
			}
			order.setStatus(ACCEPTED);
			return true;
		});
		server.on("Order/Reject", call -> {
			Order order = own(call);
			expire();
			if (order.status != REQUESTED && order.status != ACCEPTED) {
				return false;
			}
			order.rejectReason = call.string("Reason");
			order.setStatus(FAILED);
			return true;
		});
		server.on("Order/Start", call -> {
			Order order = own(call);
			if (order.status != ACCEPTED) {
				return false;
			}
			order.setStatus(STARTED);
			return true;
		});
		server.on("Order/SetStatus", call -> {
			Order order = own(call);
			int status = (int) call.number("Status");
			boolean working = order.status == STARTED || order.status == RESUMED;
			boolean allowed = status == PAUSED ? working
					: status == RESUMED ? order.status == PAUSED
					: status == FINISHED ? working || order.status == PAUSED
					: status == FAILED && order.active();
			if (allowed) {
				order.setStatus(status);
			}
			return allowed;
		});
		server.on("Order/SetCompletionParameters", call -> {
			Order order = own(call);
			order.completedWithinOneIteration = call.flag("IsCompletedWithinOneIteration");
			order.hours = (int) call.number("Hours");
			return true;
		});
		server.http().createContext("/gcm/", this::deliver);
	}

	/**
	 * The client app asks the geek for help at the place: the geek gets the offer by push. The geek
	 * must be approved, available and free of another request.
	 */
	public Order makeRequest(Account customer, Account geek, String description, double latitude, double longitude,
			String address) {
		synchronized (server) {
			expire();
			if (geek.role != Account.ROLE_GEEK || !geek.approved || geek.geekStatus == 0) {
				throw new IllegalStateException("The geek is not available");
			}
			for (Order order : orders) {
				if (order.geek == geek && order.active()) {
					throw new IllegalStateException("The geek is busy with request " + order.id);
				}
			}
			Order order = new Order();
			order.id = nextId++;
			order.customer = customer;
			order.geek = geek;
			order.description = description;
			order.sourcePlace.addProperty("name", "");
			order.sourcePlace.addProperty("address", address);
			order.sourcePlace.addProperty("latitude", latitude);
			order.sourcePlace.addProperty("longitude", longitude);
			order.requestedAt = System.currentTimeMillis();
			order.secondsToAccept = secondsToAccept;
			orders.add(order);
			push(geek, PUSH_ORDER_REQUESTED, shortName(customer) + " needs your help.", order.id);
			return order;
		}
	}

	/** The client app cancels the request: the geek is told by push. */
	public void cancelByClient(Order order) {
		synchronized (server) {
			if (order.active()) {
				order.setStatus(FAILED);
				push(order.geek, PUSH_ORDER_CANCELED, shortName(order.customer) + " canceled the request.", order.id);
			}
		}
	}

	public Order order(long id) {
		synchronized (server) {
			for (Order order : orders) {
				if (order.id == id) {
					return order;
				}
			}
			return null;
		}
	}

	/** Where the GCM stand-in fetches the pushes (its swag.gcm.url). */
	public String gcmUrl() {
		return "http://localhost:" + server.port() + "/gcm/";
	}

	/** Queues a push for the geek's devices. */
	public synchronized void push(Account geek, int type, String message, long requestId) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("type", String.valueOf(type));
		data.put("message", message);
		data.put("requestId", String.valueOf(requestId));
		List<Map<String, String>> queue = pushes.get(geek.id);
		if (queue == null) {
			pushes.put(geek.id, queue = new ArrayList<Map<String, String>>());
		}
		queue.add(data);
		notifyAll();
	}

	/** Whether a device of the geek's current session is registered for pushes. */
	public synchronized boolean hasDevice(Account geek) {
		for (String token : devices.values()) {
			if (server.store.byToken(token) == geek) {
				return true;
			}
		}
		return false;
	}

	/** A request that ran out of time to accept is failed, and the geek told so. */
	private void expire() {
		for (Order order : orders) {
			if (order.status == REQUESTED
					&& System.currentTimeMillis() > order.requestedAt + order.secondsToAccept * 1000L) {
				order.setStatus(FAILED);
				push(order.geek, PUSH_ORDER_TIMEOUT, "You missed a request from " + shortName(order.customer).replaceAll("([^.])$", "$1."),
						order.id);
			}
		}
	}

	/** The geek's latest request that is not failed and not closed by the geek's review. */
	private Order current(Account geek) {
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order order = orders.get(i);
			if (order.geek == geek) {
				return order.status == FAILED || order.reviewedByGeek ? null : order;
			}
		}
		return null;
	}

	private Order own(StubServer.Call call) throws StubServer.ApiError {
		Account geek = call.requireAccount();
		for (Order order : orders) {
			if (order.id == call.number("RequestId") && order.geek == geek) {
				return order;
			}
		}
		throw new StubServer.ApiError(404, "No such request.");
	}

	/** The order as the app's Request reads it. */
	private JsonObject request(Order order) {
		JsonObject request = new JsonObject();
		request.addProperty("requestId", order.id);
		request.addProperty("Status", order.status);
		long left = order.requestedAt + order.secondsToAccept * 1000L - System.currentTimeMillis();
		request.addProperty("TimeToAccept", order.status == REQUESTED ? Math.max(0, left / 1000) : 0);
		request.addProperty("CustomerId", order.customer.id);
		request.add("CustomerDetails", customerDetails(order.customer));
		request.addProperty("description", order.description);
		request.addProperty("WorkPlace", order.workPlace);
		request.add("sourcePlace", order.sourcePlace);
		request.addProperty("TimeToArrive", minutesToArrive(order));
		request.add("Skills", order.skills);
		request.add("Certificates", order.certificates);
		return request;
	}

	private static JsonObject customerDetails(Account customer) {
		JsonObject profile = customer.profile;
		JsonObject details = new JsonObject();
		details.addProperty("ShortName", shortName(customer));
		details.addProperty("CompanyName", text(profile, "CompanyName"));
		details.addProperty("Phone", text(profile, "Phone"));
		details.addProperty("IsPhoneMobile", profile.has("IsPhoneMobile") && profile.get("IsPhoneMobile").getAsBoolean());
		details.addProperty("Rate", profile.has("Rate") ? profile.get("Rate").getAsFloat() : 0);
		details.addProperty("PeopleRated", profile.has("PeopleRated") ? profile.get("PeopleRated").getAsInt() : 0);
		return details;
	}

	/** First name and the last name's initial, e.g. "Demo C.". */
	static String shortName(Account account) {
		String last = text(account.profile, "LastName");
		return (text(account.profile, "FirstName") + (last.isEmpty() ? "" : " " + last.charAt(0) + ".")).trim();
	}

	private static String text(JsonObject profile, String name) {
		JsonElement value = profile.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** From the geek's last reported location to the customer's place, at city speed. */
	private static int minutesToArrive(Order order) {
		if (order.geek.locationTime == 0) {
			return 0;
		}
		return (int) Math.ceil(MapService.distance(order.geek.latitude, order.geek.longitude,
				order.sourcePlace.get("latitude").getAsDouble(), order.sourcePlace.get("longitude").getAsDouble())
				/ MapService.METRES_PER_MINUTE);
	}

	/**
	 * GCM's side: answers a device's fetch with the pushes queued for the geek of its session, as a
	 * JSON list of push data, waiting up to POLL_MILLIS for one to come.
	 */
	private void deliver(HttpExchange exchange) throws IOException {
		String registrationId = exchange.getRequestURI().getPath().substring("/gcm/".length());
		long end = System.currentTimeMillis() + POLL_MILLIS;
		JsonArray answer = new JsonArray();
		try {
			while (answer.size() == 0 && System.currentTimeMillis() < end) {
				synchronized (server) {
					expire();
				}
				synchronized (this) {
					String token = devices.get(registrationId);
					Account geek = token == null ? null : server.store.byToken(token);
					List<Map<String, String>> queue = geek == null ? null : pushes.remove(geek.id);
					if (queue != null) {
						answer = server.gson.toJsonTree(queue).getAsJsonArray();
					} else {
						wait(500);
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
