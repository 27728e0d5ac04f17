// Part of the web-service replacement (stubs/): the users' orders history (their finished orders,
// kept by OrderService), the badges geeks earn (details and icons) and the contact-us mails.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreensService {

	/** A past order, with the field names of the app's Order. */
	public static class HistoryOrder {
		public long OrderId;
		public long Date;
		public String CustomerName;
		public String GeekName;
		public String Address;
		public long WorkTime;
		public double Price;
	}

	/** A badge, with the field names of the app's Badge. */
	public static class Badge {
		public long id;
		public String icon;
		public String name;
		public String description;
	}

	/** A message sent to support. */
	public static class Mail {
		public long accountId;
		public String subject;
		public String body;
		public double latitude;
		public double longitude;
	}

	public final Map<Long, Badge> badges = new HashMap<Long, Badge>();
	public final List<Mail> mails = new ArrayList<Mail>();
	private final StubServer server;

	public ScreensService(final StubServer server) {
		this.server = server;
		server.on("User/GetOrdersHistory", call -> history(call.requireAccount()));
		server.on("User/GetBadge", call -> {
			call.requireAccount();
			Badge badge = badges.get(call.number("BadgeId"));
			if (badge == null) {
				throw new StubServer.ApiError(404, "This badge does not exist.");
			}
			return badge;
		});
		server.on("User/SendEmailToContactUs", call -> {
			Mail mail = new Mail();
			mail.accountId = call.requireAccount().id;
			mail.subject = call.string("Subject");
			mail.body = call.string("Body");
			JsonObject location = call.body.getAsJsonObject("Location");
			mail.latitude = location.get("latitude").getAsDouble();
			mail.longitude = location.get("longitude").getAsDouble();
			mails.add(mail);
			return true;
		});
		// A badge's icon, at the address award() gives it: a gold square.
		server.http().createContext("/badges/", exchange -> {
			boolean held;
			synchronized (server) {
				held = exchange.getRequestURI().getPath().matches("/badges/\\d+\\.png")
						&& badges.containsKey(Long.parseLong(exchange.getRequestURI().getPath().replaceAll("\\D", "")));
			}
			StubServer.send(exchange, held ? 200 : 404, "image/png", held ? StubServer.png(64, new Color(0xFFC107)) : new byte[0]);
		});
	}

	/**
	 * The account's finished orders (as the geek or as the customer), newest first. The price is the
	 * time worked at the geek's hourly rate.
	 */
	private List<HistoryOrder> history(Account account) {
		List<HistoryOrder> history = new ArrayList<HistoryOrder>();
		for (OrderService.Order order : server.service(OrderService.class).orders) {
			if (order.status == OrderService.FINISHED && (order.geek == account || order.customer == account)) {
				HistoryOrder past = new HistoryOrder();
				past.OrderId = order.id;
				past.Date = order.requestedAt;
				past.CustomerName = OrderService.shortName(order.customer);
				past.GeekName = OrderService.shortName(order.geek);
				past.Address = order.sourcePlace.get("address").getAsString();
				past.WorkTime = order.workedMillis() / 60000;
				double rate = order.geek.profile.has("PriceRate") ? order.geek.profile.get("PriceRate").getAsDouble() : 0;
				past.Price = Math.round(rate * order.workedMillis() / 36000.0) / 100.0;
				history.add(0, past);
			}
		}
		return history;
	}

	/**
	 * The service awards a badge to a geek: it is kept with its icon's address and listed in the
	 * geek's profile ("badges": id and icon).
	 */
	public Badge awardBadge(Account geek, String name, String description) {
		synchronized (server) {
			return award(geek, name, description);
		}
	}

	private Badge award(Account geek, String name, String description) {
		Badge badge = new Badge();
		badge.id = badges.size() + 1;
		badge.icon = "http://localhost:" + server.port() + "/badges/" + badge.id + ".png";
		badge.name = name;
		badge.description = description;
		badges.put(badge.id, badge);
		if (!geek.profile.has("badges")) {
			geek.profile.add("badges", new JsonArray());
		}
		JsonObject held = new JsonObject();
		held.addProperty("id", badge.id);
		held.addProperty("icon", badge.icon);
		geek.profile.getAsJsonArray("badges").add(held);
		return badge;
	}
}
