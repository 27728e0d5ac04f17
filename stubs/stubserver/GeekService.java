// Part of the web-service replacement (stubs/): the geek's ready state, availability and location.
package stubserver;

public class GeekService {
	public static final int READY_NOT_READY = 0;
	public static final int READY_READY = 1;
	public static final int READY_NOT_APPROVED = 2;

	public GeekService(StubServer server) {
		server.on("Geek/GetStatus", call -> {
			Account geek = call.requireAccount();
			StatusAnswer answer = new StatusAnswer();
			answer.IsReadyState = readyState(geek);
			answer.Message = geek.approved ? "" : "Your account is waiting for approval.";
			return answer;
		});
		server.on("Geek/SetStatus", call -> {
			Account geek = call.requireAccount();
			if (!geek.approved) {
				throw new StubServer.ApiError(412, "Your account is not approved yet.");
			}
			geek.geekStatus = (int) call.number("Status");
			return true;
		});
		server.on("Geek/SetLocation", call -> {
			Account geek = call.requireAccount();
			geek.latitude = call.decimal("Latitude");
			geek.longitude = call.decimal("Longitude");
			geek.speed = (float) call.decimal("Speed");
			geek.locationTime = System.currentTimeMillis();
			return true;
		});
	}

	public static int readyState(Account geek) {
		if (!geek.approved) {
			return READY_NOT_APPROVED;
		}
		return geek.geekStatus == 0 ? READY_NOT_READY : READY_READY;
	}

	static class StatusAnswer {
		int IsReadyState;
		String Message;
	}
}
