// Part of the web-service replacement (stubs/): the geek's hiring answers and resume, and the lists the
// hiring wizard offers (skills for hiring, relocation cities, design factors).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HiringService {
	public static final int RESUME_EMPTY = 0;
	public static final int RESUME_FILE = 1;
	public static final int RESUME_LINK = 2;
	public static final int RESUME_LINKED_IN = 3;

	/** A geek's resume as the server holds it. */
	public static class Resume {
		public int type;
		/** The file's content (type FILE). */
		public byte[] file;
		public String ext;
		public String md5;
		/** The link or the LinkedIn profile URL. */
		public String link;
	}

	/** The cities and the design factors on offer, by id. */
	public final Map<Long, String> cities = new LinkedHashMap<Long, String>();
	public final Map<Long, String> factors = new LinkedHashMap<Long, String>();
	/** Each geek's saved answers (without the resume), by account id. */
	public final Map<Long, JsonObject> options = new HashMap<Long, JsonObject>();
	public final Map<Long, Resume> resumes = new HashMap<Long, Resume>();
	private final StubServer server;

	public HiringService(StubServer server) {
		this.server = server;
		String[] cityNames = {"New York", "San Francisco", "Seattle", "Austin", "Boston", "London", "Berlin"};
		for (int i = 0; i < cityNames.length; i++) {
			cities.put((long) i + 1, cityNames[i]);
		}
		String[] factorNames = {"Salary", "Remote work", "Team", "Technologies", "Career growth", "Work-life balance"};
		for (int i = 0; i < factorNames.length; i++) {
			factors.put((long) i + 1, factorNames[i]);
		}
		server.on("Hiring/CheckHiringOptions", call -> hasOptions(call.requireAccount()));
		server.on("Hiring/GetHiringOptions", call -> answers(call.requireAccount()));
		server.on("Hiring/SetHiringOptions", call -> {
			save(call.requireAccount(), call.body);
			return true;
		});
		server.on("Hiring/GetSkills", call -> {
			ProfileService profiles = server.service(ProfileService.class);
			return profiles.tree(profiles.skills, null, null, saved(call.requireAccount(), "Skills"));
		});
		server.on("Hiring/GetRelocationCities", call -> offer(cities, saved(call.requireAccount(), "RelocationCities")));
		server.on("Hiring/GetDesignFactors", call -> offer(factors, saved(call.requireAccount(), "DesignFactors")));
	}

	/** The geek has hiring options once the wizard saved at least one design factor. */
	public boolean hasOptions(Account geek) {
		JsonObject saved = options.get(geek.id);
		return saved != null && (saved.getAsJsonArray("DesignFactors").size() > 0
				|| saved.getAsJsonArray("CustomFactors").size() > 0);
	}

	private void save(Account geek, JsonObject body) throws StubServer.ApiError {
		JsonObject saved = new JsonObject();
		for (String list : new String[]{"Skills", "RelocationCities", "CustomRelocationCities", "DesignFactors",
				"CustomFactors"}) {
			saved.add(list, body.has(list) && body.get(list).isJsonArray() ? body.get(list) : new JsonArray());
		}
		saved.addProperty("SalaryLevel", body.has("SalaryLevel") ? body.get("SalaryLevel").getAsInt() : 0);
		int type = body.has("ResumeType") ? body.get("ResumeType").getAsInt() : RESUME_EMPTY;
		String text = body.has("Resume") && !body.get("Resume").isJsonNull() ? body.get("Resume").getAsString() : null;
		Resume resume = new Resume();
		resume.type = type;
		if (type == RESUME_FILE) {
			Resume old = resumes.get(geek.id);
			boolean update = body.has("UpdateResume") && body.get("UpdateResume").getAsBoolean();
			if (!update && old != null && old.type == RESUME_FILE) {
				resume = old;
			} else {
				if (text == null) {
					throw new StubServer.ApiError(400, "The resume file is missing.");
				}
				resume.file = Base64.getDecoder().decode(text);
				resume.ext = body.has("Ext") && !body.get("Ext").isJsonNull() ? body.get("Ext").getAsString() : "";
				resume.md5 = md5(resume.file);
				String md5 = body.has("MD5") && !body.get("MD5").isJsonNull() ? body.get("MD5").getAsString() : null;
				if (!resume.md5.equalsIgnoreCase(md5)) {
					throw new StubServer.ApiError(400, "The resume file was damaged on the way. Please try again.");
				}
			}
		} else if (type == RESUME_LINK || type == RESUME_LINKED_IN) {
			resume.link = text;
		}
		resumes.put(geek.id, resume);
		options.put(geek.id, saved);
	}

	/** The saved answers as the app reads them; a file resume is named by its MD5, not sent back. */
	private JsonObject answers(Account geek) {
		JsonObject answers = options.containsKey(geek.id) ? options.get(geek.id).deepCopy() : emptyAnswers();
		Resume resume = resumes.get(geek.id);
		if (resume != null) {
			answers.addProperty("ResumeType", resume.type);
			answers.addProperty("Resume", resume.link);
			answers.addProperty("MD5", resume.md5);
			answers.addProperty("Ext", resume.ext);
		}
		return answers;
	}

	private JsonObject emptyAnswers() {
		JsonObject answers = new JsonObject();
		for (String list : new String[]{"Skills", "RelocationCities", "CustomRelocationCities", "DesignFactors",
				"CustomFactors"}) {
			answers.add(list, new JsonArray());
		}
		answers.addProperty("SalaryLevel", 0);
		return answers;
	}

	private JsonArray saved(Account geek, String list) {
		JsonObject saved = options.get(geek.id);
		return saved == null ? new JsonArray() : saved.getAsJsonArray(list);
	}

	private static JsonArray offer(Map<Long, String> items, JsonArray selectedIds) {
		JsonArray offer = new JsonArray();
		for (Map.Entry<Long, String> item : items.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("Id", item.getKey());
			row.addProperty("Name", item.getValue());
			row.addProperty("IsSelected", contains(selectedIds, item.getKey()));
			offer.add(row);
		}
		return offer;
	}

	static boolean contains(JsonArray ids, long id) {
		for (JsonElement element : ids) {
			if (element.getAsLong() == id) {
				return true;
			}
		}
		return false;
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
