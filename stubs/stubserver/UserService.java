// Part of the web-service replacement (stubs/): the session calls of UserModule.
package stubserver;

public class UserService {
	public static final String DEMO_EMAIL = "geek@example.com";
	public static final String DEMO_PASSWORD = "secret1";

	public UserService(final StubServer server) {
		Account demo = server.store.create(DEMO_EMAIL, DEMO_PASSWORD, Account.ROLE_GEEK);
		demo.approved = true;
		demo.profile.addProperty("FirstName", "Demo");
		demo.profile.addProperty("LastName", "Geek");

		server.on("User/CheckToken", call -> call.account != null);
		server.on("User/Logout", call -> {
			call.requireAccount();
			server.store.revoke(call.token);
			return true;
		});
	}
}
