// Part of the web-service replacement (stubs/): one user account as the server keeps it.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Account {
	public static final int ROLE_CUSTOMER = 1;
	public static final int ROLE_GEEK = 2;

	public long id;
	public String email;
	public String password;
	public int role;
	/** Approved by the service's staff; an unapproved geek can't go available. */
	public boolean approved;
	/** The profile as the app sends and reads it (UserProfile / GeekProfile fields). */
	public JsonObject profile = new JsonObject();
	/** GeekStatus value: 0 not available, 1 on demand, 2 for hiring, 3 both. */
	public int geekStatus;
	public double latitude;
	public double longitude;
	public float speed;
	public long locationTime;
	public final List<String> tokens = new ArrayList<String>();
}
