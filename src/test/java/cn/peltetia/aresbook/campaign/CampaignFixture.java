package cn.peltetia.aresbook.campaign;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** What the campaign tests start from, made through the server's own endpoints. */
abstract class CampaignFixture extends AppTest {

	private static String[] form(AbUser owner, String name, String city, String status, String... more) {
		String[] fields = {"sessionCode", owner.getSessionCode(), "status", status, "name", name, "sponsor", "主办" + name,
				"coOrganizer", "协办", "level", "市级", "industry", "企业", "age", "成人", "area", "全国", "city", city,
				"address", "体育中心", "cutOffDateTime", "2030-06-01 18:00"};
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/** A campaign saved as the create screen saves it (closing in 2030); gives its id. */
	static long event(AbUser owner, String name, String city, String status, String... more) {
		ok(post("/abEvent/saveEvent.do", form(owner, name, city, status, more)));
		return id("events", name);
	}

	/** A published one with a poster, sent as the create screen sends a picked picture. */
	static long eventWithBanner(AbUser owner, String name, String city) throws Exception {
		String[] fields = form(owner, name, city, "V");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append("--b0\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
					.append(fields[i + 1]).append("\r\n");
		}
		body.append("--b0\r\nContent-Disposition: form-data; name=\"bannerFile\"; filename=\"b.jpg\"\r\n\r\nJPG\r\n--b0--\r\n");
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.root() + "/api/abEvent/saveEvent.do"))
				.header("Content-Type", "multipart/form-data; boundary=b0")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		ok(new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()));
		return id("events", name);
	}

	/** Makes the two users friends: a friend request, accepted. */
	static void befriend(AbUser a, AbUser b) throws Exception {
		ok(post("/abUser/sendFriendRequst.do", "sessionCode", a.getSessionCode(), "userId", "" + b.getId()));
		long request = 0;
		for (JSONObject q : server.store.table("friendRequests").values()) {
			if (q.getLong("fromUserId") == a.getId() && q.getLong("toUserId") == b.getId()) request = q.getLong("id");
		}
		ok(post("/abUser/acceptFriendRequest.do", "sessionCode", b.getSessionCode(), "requestId", "" + request));
	}

	/** A team the owner creates with the given friends as members; gives its id. */
	static long team(AbUser owner, String name, AbUser... members) throws Exception {
		String[] form = new String[4 + 2 * members.length];
		form[0] = "sessionCode";
		form[1] = owner.getSessionCode();
		form[2] = "name";
		form[3] = name;
		for (int i = 0; i < members.length; i++) {
			befriend(owner, members[i]);
			form[4 + 2 * i] = "id";
			form[5 + 2 * i] = "" + members[i].getId();
		}
		return ok(post("/abTeam/addTeam.do", form)).getJSONObject("data").getLong("id");
	}

	/** The errorMsg of the server's refusal of the request. */
	static String refusal(String path, String... nameValues) {
		JSONObject reply = post(path, nameValues);
		if (!"1".equals(reply.optString("status"))) throw new AssertionError(reply.toString());
		return reply.optJSONObject("data").optString("errorMsg");
	}

	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static JSONObject ok(JSONObject reply) {
		if (!"0".equals(reply.optString("status"))) throw new AssertionError(reply.toString());
		return reply;
	}

	/** The id of the record of a server table that has the given name. */
	static long id(String table, String name) {
		for (JSONObject row : server.store.table(table).values()) {
			if (name.equals(row.optString("name"))) return row.optLong("id");
		}
		throw new AssertionError("no " + table + " " + name);
	}

	/** The membership id (roleUserKey) of the user in the team. */
	static long member(long team, AbUser user) {
		for (JSONObject m : server.store.table("teamMembers").values()) {
			if (m.optLong("abTeamId") == team && m.optLong("abUserId") == user.getId()) return m.optLong("id");
		}
		throw new AssertionError("not a member");
	}

	/** The id of the team's registration for the campaign. */
	static long joinId(long event, long team) {
		for (JSONObject j : server.store.table("eventJoins").values()) {
			if (j.optLong("abEventId") == event && j.optLong("abTeamId") == team) return j.optLong("id");
		}
		throw new AssertionError("not registered");
	}

	/** The first fragment of the class among the manager's fragments and theirs. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		if (fm.getFragments() == null) return null;
		for (Fragment f : fm.getFragments()) {
			if (f == null) continue;
			if (type.isInstance(f)) return (T) f;
			T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	/** A scroll that comes to rest with the last row in view, which asks for the next page. */
	static void scrollToEnd(View pullList, ListView list) {
		cn.peltetia.pullrefreshlib.library.PullToRefreshListView ptr =
				(cn.peltetia.pullrefreshlib.library.PullToRefreshListView) pullList;
		ptr.onScroll(list, 0, list.getCount(), list.getCount());
		ptr.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Clicks the list row of the adapter position (header rows counted), as a tap does. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}
}
