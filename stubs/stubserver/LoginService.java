// Part of the web-service replacement (stubs/): login and sign-up by email, the email check and
// the password reminder of UserModule.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginService {

	/** The session of a login or a sign-up (LoginResponce). */
	static class Session {
		String AuthenticationToken;
		String TwilioToken;
	}

	/** The addresses a password reminder was mailed to, oldest first. */
	public final List<String> reminders = new ArrayList<String>();

	public LoginService(final StubServer server) {
		server.on("User/TryLoginWithSWAGEmail", call -> {
			Account account = server.store.byEmail(call.string("Email"));
			if (account == null || account.password == null || !account.password.equals(call.string("Password"))
					|| account.role != call.number("RoleId")) {
				throw new StubServer.ApiError(401, "The email or password is incorrect.");
			}
			return session(server, account);
		});
		server.on("User/SignUp", call -> {
			JsonObject user = call.body.getAsJsonObject("User");
			String email = user.has("Email") ? user.get("Email").getAsString().trim() : "";
			String password = user.has("Password") ? user.get("Password").getAsString() : "";
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6) {
				throw new StubServer.ApiError(400, "A valid email and a password of 6 characters or more are needed.");
			}
			if (server.store.byEmail(email) != null) {
				throw new StubServer.ApiError(409, "An account with this email already exists. Please log in.");
			}
			Account account = server.store.create(email, password,
					user.has("RoleId") ? user.get("RoleId").getAsInt() : Account.ROLE_GEEK);
			for (Map.Entry<String, JsonElement> field : user.entrySet()) {
				if (!field.getKey().equals("Password")) {
					account.profile.add(field.getKey(), field.getValue());
				}
			}
			account.profile.addProperty("Email", email);
			return session(server, account);
		});
		server.on("User/EmailValid", call -> {
			Account account = server.store.byEmail(call.string("Email"));
			if (account == null) {
				return true;
			}
			if (account.role == call.number("RoleId")) {
				return new StubServer.Envelope(false, "409", "This email is already registered. Please log in.");
			}
			return new StubServer.Envelope(false, "403", "This email belongs to a "
					+ (account.role == Account.ROLE_GEEK ? "geek" : "customer") + " account. Please use another one.");
		});
		server.on("User/RemindPassword", call -> {
			Account account = server.store.byEmail(call.string("Email"));
			if (account == null) {
				throw new StubServer.ApiError(400, "There is no account with this email.");
			}
			reminders.add(account.email);
			return true;
		});
	}

	/** A new session of the account, for its login or sign-up by email or social account. */
	static Session session(StubServer server, Account account) {
		Session session = new Session();
		session.AuthenticationToken = server.store.newToken(account);
		session.TwilioToken = UUID.randomUUID().toString();
		return session;
	}
}
