// Part of the web-service replacement (stubs/): the geeks available near a point, one geek's details, the
// reviews of a user (customers' reviews of geeks, kept here, and the geeks' reviews of customers, RideService's).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapService {
	/** Metres searched when the app does not know how much of the map it shows (it sends 0). */
	public static final double DEFAULT_RADIUS = 10000;
	/** Average speed in town, metres per minute, for the time to arrive. */
	public static final double METRES_PER_MINUTE = 500;

	/** A customer's review of a geek (the geeks' reviews of customers are RideService's). */
	public static class Review {
		public Account customer;
		public Account geek;
		public float rating;
		public String text;
	}

	/** How the app reads a review. */
	static class ReviewAnswer {
		float Rate;
		String Text;
		String AuthorName;

		ReviewAnswer(float rate, String text, Account author) {
			Rate = rate;
			Text = text;
			AuthorName = OrderService.shortName(author);
		}
	}

	static class GeekOnMap {
		long Id;
		Place location;
		double DistanceToArrive;
		int TimeToArrive;
		String ShortName;
		float Rate;
		int PeopleRated;
	}

	static class Place {
		double latitude;
		double longitude;
	}

	/** The customers' reviews of geeks, oldest first. */
	public final List<Review> reviews = new ArrayList<Review>();

	public MapService(final StubServer server) {
		server.on("Geek/GetNearbyGeeks", call -> {
			Account me = call.requireAccount();
			double latitude = call.decimal("Latitude");
			double longitude = call.decimal("Longitude");
			double radius = call.decimal("Radius") > 0 ? call.decimal("Radius") : DEFAULT_RADIUS;
			List<GeekOnMap> found = new ArrayList<GeekOnMap>();
			synchronized (server.store) {
				for (Account geek : server.store.accounts) {
					if (geek != me && geek.role == Account.ROLE_GEEK && geek.approved && geek.geekStatus != 0
							&& geek.locationTime != 0) {
						double distance = distance(latitude, longitude, geek.latitude, geek.longitude);
						if (distance <= radius) {
							found.add(onMap(geek, distance));
						}
					}
				}
			}
			Collections.sort(found, new Comparator<GeekOnMap>() {
				@Override
				public int compare(GeekOnMap a, GeekOnMap b) {
					return Double.compare(a.DistanceToArrive, b.DistanceToArrive);
				}
			});
			return found;
		});
		server.on("Geek/GetGeekDetails", call -> {
			call.requireAccount();
			Account geek = server.store.byId(call.number("GeekId"));
			if (geek == null || geek.role != Account.ROLE_GEEK) {
				throw new StubServer.ApiError(404, "This geek is no longer available.");
			}
			GeekOnMap details = onMap(geek, 0);
			details.ShortName = OrderService.shortName(geek);
			details.Rate = geek.profile.has("Rate") ? geek.profile.get("Rate").getAsFloat() : 0;
			details.PeopleRated = geek.profile.has("PeopleRated") ? geek.profile.get("PeopleRated").getAsInt() : 0;
			return details;
		});
		server.on("User/GetReviews", call -> {
			call.requireAccount();
			long userId = call.number("UserId");
			List<ReviewAnswer> about = new ArrayList<ReviewAnswer>();
			for (RideService.Review review : server.service(RideService.class).reviews) {
				if (review.customer.id == userId) {
					about.add(0, new ReviewAnswer(review.rating, review.text, review.geek));
				}
			}
			for (Review review : reviews) {
				if (review.geek.id == userId) {
					about.add(0, new ReviewAnswer(review.rating, review.text, review.customer));
				}
			}
			return about;
		});
	}

	/**
	 * What the client app does: a customer rates and reviews a geek, which also makes the geek's
	 * rating the mean of the reviews.
	 */
	public synchronized void reviewGeek(Account customer, Account geek, float rating, String text) {
		Review review = new Review();
		review.customer = customer;
		review.geek = geek;
		review.rating = rating;
		review.text = text;
		reviews.add(review);
		addRating(geek, rating);
	}

	/** A new review's rating: the account's Rate is the mean of its reviews, PeopleRated their number. */
	static void addRating(Account account, float rating) {
		int rated = account.profile.has("PeopleRated") ? account.profile.get("PeopleRated").getAsInt() : 0;
		float rate = account.profile.has("Rate") ? account.profile.get("Rate").getAsFloat() : 0;
		account.profile.addProperty("Rate", (rate * rated + rating) / (rated + 1));
		account.profile.addProperty("PeopleRated", rated + 1);
	}

	private static GeekOnMap onMap(Account geek, double distance) {
		GeekOnMap onMap = new GeekOnMap();
		onMap.Id = geek.id;
		onMap.location = new Place();
		onMap.location.latitude = geek.latitude;
		onMap.location.longitude = geek.longitude;
		onMap.DistanceToArrive = distance;
		onMap.TimeToArrive = (int) Math.ceil(distance / METRES_PER_MINUTE);
		return onMap;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
