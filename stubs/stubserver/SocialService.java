// Part of the web-service replacement (stubs/): the social sign-in services (Facebook, Google and
// LinkedIn, at /facebook/, /google/ and /linkedin/: their sign-in and profile calls, with the
// social accounts they know and the Google and LinkedIn accounts' pictures) and the service's
// social login and sign-up calls of UserModule.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SocialService {
	public static final String FACEBOOK = "Facebook";
	public static final String GOOGLE = "GooglePlus";
	public static final String LINKED_IN = "LinkedIn";

	/** An account at a social network, and the service's account linked to it (null if none). */
	public static class Identity {
		public final String provider;
		public final String id = UUID.randomUUID().toString();
		public final String email;
		public final String firstName;
		public final String lastName;
		public String pictureUrl;
		public String publicProfileUrl;
		public Account account;

		Identity(String provider, String email, String firstName, String lastName) {
			this.provider = provider;
			this.email = email;
			this.firstName = firstName;
			this.lastName = lastName;
		}
	}

	public final List<Identity> identities = new ArrayList<Identity>();
	/** The social networks' access tokens, and LinkedIn's authorization codes. */
	private final Map<String, Identity> tokens = new HashMap<String, Identity>();
	private final Map<String, Identity> codes = new HashMap<String, Identity>();
	private final StubServer server;

	public SocialService(final StubServer server) {
		this.server = server;
		Account demo = server.store.byEmail(UserService.DEMO_EMAIL);
		for (String provider : new String[] { FACEBOOK, GOOGLE, LINKED_IN }) {
			addIdentity(provider, UserService.DEMO_EMAIL, "Demo", "Geek").account = demo;
		}
		server.http().createContext("/facebook/", this::serveFacebook);
		server.http().createContext("/google/", this::serveGoogle);
		server.http().createContext("/linkedin/", this::serveLinkedIn);

		server.on("User/SocialLogin", call -> {
			Identity identity = signedIn(call);
			if (identity.account == null || identity.account.role != call.number("RoleId")) {
				throw new StubServer.ApiError(411, "No account is linked to this " + identity.provider
						+ " account. Please sign up first.");
			}
			return LoginService.session(server, identity.account);
		});
		server.on("User/SocialSignUp", call -> {
			Identity identity = signedIn(call);
			JsonObject user = call.body.getAsJsonObject("User");
			String email = user.has("Email") ? user.get("Email").getAsString() : identity.email;
			if (identity.account != null || server.store.byEmail(email) != null) {
				throw new StubServer.ApiError(409, "This account is already registered. Please log in.");
			}
			Account account = server.store.create(email, null, user.has("RoleId") ? user.get("RoleId").getAsInt() : Account.ROLE_GEEK);
			for (Map.Entry<String, JsonElement> field : user.entrySet()) {
				account.profile.add(field.getKey(), field.getValue());
			}
			account.profile.addProperty("HasExternalLogin", true);
			identity.account = account;
			return LoginService.session(server, account);
		});
	}

	/** A social network's account; the network signs it in when a device names it. */
	public synchronized Identity addIdentity(String provider, String email, String firstName, String lastName) {
		Identity identity = new Identity(provider, email, firstName, lastName);
		if (!provider.equals(FACEBOOK)) {
			// Google's address asks for a size ("sz"), as the app expects of it.
			identity.pictureUrl = "http://localhost:" + server.port() + (provider.equals(GOOGLE) ? "/google/" : "/linkedin/")
					+ "picture/" + identity.id + (provider.equals(GOOGLE) ? "?sz=50" : "");
		}
		identities.add(identity);
		return identity;
	}

	public synchronized Identity identity(String provider, String email) {
		for (Identity identity : identities) {
			if (identity.provider.equals(provider) && identity.email.equalsIgnoreCase(email)) {
				return identity;
			}
		}
		return null;
	}

	/** The identity whose access token the call carries for its AuthMethod. */
	private synchronized Identity signedIn(StubServer.Call call) throws StubServer.ApiError {
		Identity identity = tokens.get(call.string("SocialToken"));
		if (identity == null || !identity.provider.equals(call.string("AuthMethod"))) {
			throw new StubServer.ApiError(401, "Your sign-in has expired. Please sign in again.");
		}
		return identity;
	}

	/**
	 * Tokens in this stub never expire, unlike the networks' real tokens.
	 */
	private synchronized String newToken(Identity identity) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, identity);
		return token;
	}

	private synchronized Identity byToken(String provider, String token) {
		Identity identity = token == null ? null : tokens.get(token);
		return identity != null && identity.provider.equals(provider) ? identity : null;
	}

	/** Facebook: dialog/oauth?account= signs the account in; me?fields=&access_token= reads it. */
	private void serveFacebook(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath().substring("/facebook/".length());
		JsonObject answer = new JsonObject();
		// Real Facebook answers dialog/oauth with an interactive login dialog that redirects back;
		// in this stub the account parameter picks the identity by e-mail and the access token
		// comes back at once as JSON.
		if (path.equals("dialog/oauth")) {
			Identity identity = identity(FACEBOOK, String.valueOf(query.get("account")));
			if (identity == null) {
				sendJson(exchange, 400, facebookError(100, "(#100) Unknown Facebook account " + query.get("account")));
				return;
			}
			answer.addProperty("access_token", newToken(identity));
		} else {
			Identity identity = byToken(FACEBOOK, query.get("access_token"));
			if (!path.equals("me") || identity == null) {
				sendJson(exchange, 400, facebookError(190, "Invalid OAuth access token."));
				return;
			}
			String fields = query.containsKey("fields") ? query.get("fields") : "id,name";
			for (String field : fields.split(",")) {
				// Any field other than id, first_name, last_name or email gets the full name here,
				// where the Graph API rejects fields it does not know.
				answer.addProperty(field, field.equals("id") ? identity.id : field.equals("first_name") ? identity.firstName
						: field.equals("last_name") ? identity.lastName : field.equals("email") ? identity.email
						: identity.firstName + " " + identity.lastName);
			}
		}
		sendJson(exchange, 200, answer);
	}

	private static JsonObject facebookError(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", "OAuthException");
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		return answer;
	}

	/** Google: oauth2/token?account=&scope= gives a token; plus/v1/people/me?access_token= the profile. */
	private void serveGoogle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath().substring("/google/".length());
		JsonObject answer = new JsonObject();
		if (path.startsWith("picture/")) {
			servePicture(exchange, GOOGLE, path, query.containsKey("sz") ? Integer.parseInt(query.get("sz")) : 50);
			return;
		}
		// Unlike Google's token endpoint, which needs client credentials and a grant, this stub
		// takes the identity from the account query parameter and checks nothing else.
		if (path.equals("oauth2/token")) {
			Identity identity = identity(GOOGLE, String.valueOf(query.get("account")));
			if (identity == null) {
				answer.addProperty("error", "invalid_grant");
				sendJson(exchange, 400, answer);
				return;
			}
			answer.addProperty("access_token", newToken(identity));
		} else {
			Identity identity = byToken(GOOGLE, query.get("access_token"));
			if (!path.equals("plus/v1/people/me") || identity == null) {
				answer.addProperty("error", "invalid_token");
				sendJson(exchange, 401, answer);
				return;
			}
			answer.addProperty("id", identity.id);
			answer.addProperty("displayName", identity.firstName + " " + identity.lastName);
			JsonObject name = new JsonObject();
			name.addProperty("givenName", identity.firstName);
			name.addProperty("familyName", identity.lastName);
			answer.add("name", name);
			if (identity.pictureUrl != null) {
				JsonObject image = new JsonObject();
				image.addProperty("url", identity.pictureUrl);
				answer.add("image", image);
			}
		}
		sendJson(exchange, 200, answer);
	}

	/**
	 * LinkedIn: uas/oauth2/authorization (the page where the member signed in on this device, named
	 * by the setting swag.linkedin.account, allows the app: a redirect with a code),
	 * uas/oauth2/accessToken (the code for a token) and v1/people/~:(fields) (the member's profile).
	 */
	private void serveLinkedIn(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/linkedin/".length());
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		JsonObject answer = new JsonObject();
		if (path.startsWith("picture/")) {
			servePicture(exchange, LINKED_IN, path, 100);
			return;
		}
		if (path.equals("uas/oauth2/authorization")) {
			// No sign-in page is shown as on LinkedIn: the member comes from this system property,
			// and the redirect follows at once.
			String member = System.getProperty("swag.linkedin.account");
			Identity identity = member == null ? null : identity(LINKED_IN, member);
			String redirect = query.get("redirect_uri") + "?state=" + encode(query.get("state"));
			if (identity == null || query.get("client_id") == null) {
				redirect += "&error=user_cancelled_login&error_description=" + encode("The member did not sign in");
			} else {
				String code = UUID.randomUUID().toString();
				synchronized (this) {
					codes.put(code, identity);
				}
				redirect += "&code=" + code;
			}
			exchange.getResponseHeaders().set("Location", redirect);
			StubServer.send(exchange, 302, "text/plain", new byte[0]);
			return;
		}
		if (path.equals("uas/oauth2/accessToken")) {
			Map<String, String> form = query(new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			Identity identity;
			synchronized (this) {
				identity = codes.remove(String.valueOf(form.get("code")));
			}
			// The client secret only has to be present and the redirect URI is not checked here,
			// where LinkedIn validates both.
			if (identity == null || form.get("client_secret") == null) {
				answer.addProperty("error", "invalid_grant");
				sendJson(exchange, 400, answer);
				return;
			}
			answer.addProperty("access_token", newToken(identity));
			answer.addProperty("expires_in", 5184000);
			sendJson(exchange, 200, answer);
			return;
		}
		Identity identity = byToken(LINKED_IN, query.get("oauth2_access_token"));
		if (!path.startsWith("v1/people/~:(") || identity == null) {
			answer.addProperty("message", "Invalid access token.");
			answer.addProperty("status", 401);
			sendJson(exchange, 401, answer);
			return;
		}
		for (String field : path.substring("v1/people/~:(".length(), path.length() - 1).split(",")) {
			String value = field.equals("id") ? identity.id : field.equals("first-name") ? identity.firstName
					: field.equals("last-name") ? identity.lastName : field.equals("email-address") ? identity.email
					: field.equals("picture-url") ? identity.pictureUrl : field.equals("public-profile-url") ? identity.publicProfileUrl : null;
			StringBuilder name = new StringBuilder();
			for (String part : field.split("-")) {
				name.append(name.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
			}
			answer.addProperty(name.toString(), value);
		}
		sendJson(exchange, 200, answer);
	}

	/** picture/<id>: the account's picture, a square in a colour made from its e-mail address. */
	private void servePicture(HttpExchange exchange, String provider, String path, int size) throws IOException {
		String id = path.substring("picture/".length());
		Identity shown = null;
		synchronized (this) {
			for (Identity identity : identities) {
				if (identity.provider.equals(provider) && identity.id.equals(id)) {
					shown = identity;
				}
			}
		}
		if (shown == null) {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
		} else {
			// The networks serve the member's uploaded photo; this stub draws a plain square of
			// the requested size.
			StubServer.send(exchange, 200, "image/png", StubServer.png(size, new Color(shown.email.hashCode() & 0xFFFFFF)));
		}
	}

	private static Map<String, String> query(String text) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	private void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
		StubServer.send(exchange, status, "application/json", server.gson.toJson(json).getBytes(StandardCharsets.UTF_8));
	}
}
