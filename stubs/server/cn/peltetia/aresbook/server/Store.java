package cn.peltetia.aresbook.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The backend replacement's memory: users, sessions, SMS codes, uploaded files, and one table of
 * records (JSON objects by id) per kind of thing that the areas' endpoints store.
 */
public class Store {
	private long seq = 1000;
	public final Map<Long, JSONObject> users = new LinkedHashMap<>();
	public final Map<Long, String> passwords = new HashMap<>();
	public final Map<String, Long> sessions = new HashMap<>();
	/** The SMS code last issued for a mobile; it is printed to the log, never sent. */
	public final Map<String, String> smsCodes = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Map<Long, JSONObject>> tables = new HashMap<>();

	public synchronized long nextId() {
		return ++seq;
	}

	public Map<Long, JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	public JSONObject userBySession(String sessionCode) {
		Long id = sessionCode == null ? null : sessions.get(sessionCode);
		return id == null ? null : users.get(id);
	}

	public JSONObject userByName(String username) {
		for (JSONObject u : users.values()) if (username.equals(u.optString("username"))) return u;
		return null;
	}

	public JSONObject userByMobile(String mobile) {
		for (JSONObject u : users.values()) if (mobile.equals(u.optString("mobile"))) return u;
		return null;
	}

	public String newSession(long userId) {
		String code = UUID.randomUUID().toString().replace("-", "");
		sessions.put(code, userId);
		return code;
	}
}
