// Part of the web-service replacement (stubs/): the geek's side of a ride once accepted: the time
// worked, the geek's review of the customer, the geek's emails to the customer.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class RideService {

	/** A geek's rating and review of the customer of a request. */
	public static class Review {
		public long requestId;
		public Account geek;
		public Account customer;
		public float rating;
		public String text;
	}

	/** An email the service sent for a geek to the customer of a request. */
	public static class Email {
		public long requestId;
		public String to;
		public String subject;
		public String body;
	}

	public final List<Review> reviews = new ArrayList<Review>();
	public final List<Email> emails = new ArrayList<Email>();

	public RideService(final StubServer server) {
		server.on("Order/GetTotalTime", call -> {
			OrderService.Order order = own(server, call);
			TotalTime time = new TotalTime();
			time.TimeSpent = order.workedMillis() / 1000;
			time.IsPaused = order.status != OrderService.STARTED && order.status != OrderService.RESUMED;
			return time;
		});
		server.on("User/SubmitGeekReview", call -> {
			OrderService.Order order = own(server, call);
			float rating = (float) call.decimal("Rating");
			if (order.status != OrderService.FINISHED || order.reviewedByGeek) {
				return false;
			}
			if (rating < 1 || rating > 5) {
				throw new StubServer.ApiError(400, "Please rate the customer from 1 to 5 stars.");
			}
			Review review = new Review();
			review.requestId = order.id;
			review.geek = order.geek;
			review.customer = order.customer;
			review.rating = rating;
			review.text = call.has("Review") ? call.string("Review") : "";
			reviews.add(review);
			order.reviewedByGeek = true;
			// The customer's rating, as the geeks of later requests see it, is the mean of the reviews.
			MapService.addRating(order.customer, rating);
			return true;
		});
		server.on("User/SendEmailToCustomer", call -> {
			OrderService.Order order = own(server, call);
			String body = call.string("Body");
			if (body == null || body.trim().isEmpty()) {
				throw new StubServer.ApiError(400, "Please write a message.");
			}
			if (order.status < OrderService.ACCEPTED || order.status > OrderService.FINISHED) {
				return false;
			}
			Email email = new Email();
			email.requestId = order.id;
			email.to = order.customer.email;
			email.subject = call.has("Subject") ? call.string("Subject") : "";
			email.body = body;
			emails.add(email);
			return true;
		});
	}

	/** The geek's own request named by the call's RequestId. */
	private static OrderService.Order own(StubServer server, StubServer.Call call) throws StubServer.ApiError {
		Account geek = call.requireAccount();
		OrderService.Order order = server.service(OrderService.class).order(call.number("RequestId"));
		if (order == null || order.geek != geek) {
			throw new StubServer.ApiError(404, "No such request.");
		}
		return order;
	}

	/** The app's TotalTime: seconds worked, and whether the time stands still now. */
	static class TotalTime {
		long TimeSpent;
		boolean IsPaused;
	}
}
