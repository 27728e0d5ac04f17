// Part of the web-service replacement (stubs/): the geek's profile, the skills and certificates
// catalogues with each geek's entries and their approval statuses, and the avatars.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileService {
	/** A geek's entry status, as the app's GeekSkillCert.CertGeekStatus ordinal. */
	public static final int WAITING = 1;
	public static final int APPROVED = 2;

	/** The profile fields the geek edits; the rest is the service's. */
	private static final String[] EDITABLE = { "FirstName", "LastName", "Email", "IsPhoneMobile", "Phone", "PriceRate",
			"Description", "WorkPlace", "Address", "Links" };

	/** One skill or certificate of a catalogue; a group holds others. */
	public static class Entry {
		public long id;
		public String name;
		public Long parentId;
		public boolean group;
	}

	public final List<Entry> skills = new ArrayList<Entry>();
	public final List<Entry> certificates = new ArrayList<Entry>();
	/** Per account id: its skills and its certificates, entry id to status. */
	public final Map<Long, Map<Long, Integer>> geekSkills = new HashMap<Long, Map<Long, Integer>>();
	public final Map<Long, Map<Long, Integer>> geekCertificates = new HashMap<Long, Map<Long, Integer>>();
	/** Per account id: the avatar's PNG bytes and its hash (new with each upload). */
	public final Map<Long, byte[]> avatars = new HashMap<Long, byte[]>();
	public final Map<Long, String> imageHashes = new HashMap<Long, String>();
	private final StubServer server;
	private long nextId = 1;
	private int uploads;

	public ProfileService(final StubServer server) {
		this.server = server;
		seed();
		server.on("Geek/GetUserProfile", call -> profile(call.requireAccount()));
		server.on("Geek/SendGeekProfile", call -> {
			Account geek = call.requireAccount();
			for (String field : EDITABLE) {
				if (call.body.has(field)) {
					geek.profile.add(field, call.body.get(field));
				}
			}
			if (call.has("Email") && !call.string("Email").isEmpty()) {
				geek.email = call.string("Email");
			}
			if (call.flag("ChangePassword")) {
				geek.password = call.string("Password");
			}
			return true;
		});
		server.on("Geek/GetSkillsCerts", call -> {
			List<Entry> catalogue = call.flag("IsSkill") ? skills : certificates;
			if (!call.flag("GeekOnly")) {
				return tree(catalogue, null, null, null);
			}
			Account geek = call.has("GeekId") ? server.store.byId(call.number("GeekId")) : call.requireAccount();
			if (geek == null) {
				throw new StubServer.ApiError(404, "This geek does not exist.");
			}
			return tree(catalogue, null, entries(geek, call.flag("IsSkill")), null);
		});
		server.on("Geek/SetSkillsCerts", call -> {
			Map<Long, Integer> held = entries(call.requireAccount(), call.flag("IsSkill"));
			Map<Long, Integer> kept = new HashMap<Long, Integer>();
			for (JsonElement id : call.body.getAsJsonArray("Ids")) {
				Integer status = held.get(id.getAsLong());
				kept.put(id.getAsLong(), status == null ? WAITING : status);
			}
			held.clear();
			held.putAll(kept);
			return true;
		});
		server.on("Geek/AddSkillCert", call -> {
			Account geek = call.requireAccount();
			Entry entry = add(call.flag("IsSkill") ? skills : certificates, call.string("Name"), null, false);
			entries(geek, call.flag("IsSkill")).put(entry.id, WAITING);
			return entry.id;
		});
		server.on("Image/SetUserAvatar", call -> {
			setAvatar(call.requireAccount(), Base64.getDecoder().decode(call.string("Image")));
			return true;
		});
		server.on("Image/GetImageHash", call -> imageHashes.get(call.number("UserId")));
		server.http().createContext("/api/Image/Photo/", exchange -> {
			byte[] png;
			synchronized (server) {
				png = avatars.get(Long.parseLong(exchange.getRequestURI().getPath().replaceAll(".*/", "")));
			}
			StubServer.send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
		});
	}

	/** The staff's decision on a geek's skill (isSkill) or certificate. */
	public void setStatus(Account geek, boolean isSkill, long id, int status) {
		synchronized (server) {
			entries(geek, isSkill).put(id, status);
		}
	}

	/** The catalogue entry of this name. */
	public Entry entry(boolean isSkill, String name) {
		for (Entry entry : isSkill ? skills : certificates) {
			if (entry.name.equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public void setAvatar(Account account, byte[] png) {
		synchronized (server) {
			avatars.put(account.id, png);
			imageHashes.put(account.id, account.id + "-" + ++uploads);
		}
	}

	/** The stored profile with what the service adds: id, avatar hash, what the geek has set. */
	private JsonObject profile(Account geek) {
		JsonObject profile = geek.profile.deepCopy();
		profile.addProperty("Id", geek.id);
		profile.addProperty("ImageHash", imageHashes.get(geek.id));
		profile.addProperty("AvatarExists", avatars.containsKey(geek.id));
		profile.addProperty("SkillsExists", !entries(geek, true).isEmpty());
		return profile;
	}

	private Map<Long, Integer> entries(Account geek, boolean isSkill) {
		Map<Long, Map<Long, Integer>> all = isSkill ? geekSkills : geekCertificates;
		if (!all.containsKey(geek.id)) {
			all.put(geek.id, new LinkedHashMap<Long, Integer>());
		}
		return all.get(geek.id);
	}

	/**
	 * The entries under parentId as app GeekSkillCert trees; with held, only the held entries and
	 * their groups, each with the geek's status; with selected, those ids ticked.
	 */
	JsonArray tree(List<Entry> catalogue, Long parentId, Map<Long, Integer> held, JsonArray selected) {
		JsonArray nodes = new JsonArray();
		for (Entry entry : catalogue) {
			if (parentId == null ? entry.parentId == null : parentId.equals(entry.parentId)) {
				JsonArray children = tree(catalogue, entry.id, held, selected);
				if (held == null || held.containsKey(entry.id) || children.size() > 0) {
					JsonObject node = new JsonObject();
					node.addProperty("Id", entry.id);
					node.addProperty("Name", entry.name);
					node.addProperty("ParentId", entry.parentId);
					node.addProperty("IsSubGroup", entry.group);
					node.addProperty("Status", held != null && held.containsKey(entry.id) ? held.get(entry.id) : 0);
					node.addProperty("IsSelected", selected != null && HiringService.contains(selected, entry.id));
					node.add("Children", children);
					nodes.add(node);
				}
			}
		}
		return nodes;
	}

	private Entry add(List<Entry> catalogue, String name, Entry group, boolean isGroup) {
		Entry entry = new Entry();
		entry.id = nextId++;
		entry.name = name;
		entry.parentId = group == null ? null : group.id;
		entry.group = isGroup;
		catalogue.add(entry);
		return entry;
	}

	private void seed() {
		Entry cloud = add(skills, "Cloud Hosting Solutions", null, true);
		add(skills, "Google App Engine", cloud, false);
		add(skills, "Heroku", cloud, false);
		add(skills, "Rackspace", cloud, false);
		Entry mobile = add(skills, "Mobile", null, true);
		add(skills, "Android", mobile, false);
		add(skills, "iOS", mobile, false);
		add(skills, "Linux", null, false);
		Entry cisco = add(certificates, "Cisco", null, true);
		add(certificates, "CCNA", cisco, false);
		add(certificates, "CCNP", cisco, false);
		add(certificates, "AWS Certified Solutions Architect", null, false);

		Account demo = server.store.byEmail(UserService.DEMO_EMAIL);
		demo.profile.addProperty("Phone", "+1 5551234567");
		demo.profile.addProperty("IsPhoneMobile", true);
		demo.profile.addProperty("PriceRate", 40);
		demo.profile.addProperty("WorkPlace", 2);
		demo.profile.addProperty("Description", "Android and cloud developer");
		setStatus(demo, true, entry(true, "Android").id, APPROVED);
		setStatus(demo, true, entry(true, "Heroku").id, WAITING);
		setStatus(demo, false, entry(false, "CCNA").id, APPROVED);
		setAvatar(demo, StubServer.png(96, Color.ORANGE));
	}
}
