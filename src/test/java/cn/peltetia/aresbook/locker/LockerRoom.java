package cn.peltetia.aresbook.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Shared by the locker-room tests: fixtures made through the server, screen helpers. */
abstract class LockerRoom extends AppTest {

	/** The data of a reply that must have succeeded. */
	static JSONObject ok(JSONObject reply) {
		if (!"0".equals(reply.optString("status"))) throw new AssertionError(reply.toString());
		return reply.optJSONObject("data");
	}

	/** The message of a refused reply. */
	static String refusal(String path, String... form) {
		return post(path, form).optJSONObject("data").optString("errorMsg");
	}

	/** The first record of a server table with the given key values (null when none). */
	static JSONObject find(String table, Object... keyValues) {
		for (JSONObject r : server.store.table(table).values()) {
			boolean all = true;
			for (int i = 0; i < keyValues.length; i += 2) all &= String.valueOf(keyValues[i + 1]).equals(r.optString((String) keyValues[i]));
			if (all) return r;
		}
		return null;
	}

	/** A user logged in on the server only (the device keeps its own user); gives the session. */
	static String session(String name) {
		post("/abUser/register.do", "username", name, "password", "secret1");
		return post("/abUser/login.do", "username", name, "password", "secret1").optJSONObject("data").optString("sessionCode");
	}

	static long membership(long teamId, String session) {
		return find("teamMembers", "abTeamId", teamId, "abUserId", server.store.userBySession(session).optLong("id")).optLong("id");
	}

	static long team(AbUser manager, String name) {
		return ok(post("/abTeam/addTeam.do", "sessionCode", manager.getSessionCode(), "name", name, "city", "北京")).optLong("id");
	}

	/** Another user asks to join and the manager accepts; gives the new member's session. */
	static String join(AbUser manager, long teamId, String name) {
		String s = session(name);
		ok(post("/abTeam/join.do", "sessionCode", s, "teamId", "" + teamId));
		long request = find("teamMessages", "abTeamId", teamId, "type", "R").optLong("id");
		ok(post("/abTeam/acceptJoinTeam.do", "sessionCode", manager.getSessionCode(), "messageId", "" + request));
		return s;
	}

	static long match(AbUser boss, long teamId, String opponent, String time, String address, long tacticId) {
		return ok(post("/abTeam/saveSchedule.do", "sessionCode", boss.getSessionCode(), "teamId", "" + teamId,
				"opponentTeamName", opponent, "matchTime", time, "address", address, "eventName", "周末联赛",
				"abTeamTacticsId", "" + tacticId)).optLong("id");
	}

	/** A goal in a match review: ours (by a membership) when scorer is not 0, else the opponent's. */
	static void goal(AbUser boss, long match, long teamId, long scorer, long assist) {
		List<String> form = new java.util.ArrayList<>(Arrays.asList("sessionCode", boss.getSessionCode(), "type", "M", "time", "10",
				"abBallDataId", find("ballData", "abTeamScheduleId", match).optString("id")));
		form.addAll(scorer != 0 ? Arrays.asList("abTeamId", "" + teamId, "abTeamUserMapId", "" + scorer) : Arrays.asList("goalUserName", "对方前锋"));
		if (assist != 0) form.addAll(Arrays.asList("assistsUserTeamMapId", "" + assist));
		ok(post("/abBall/addBallDataGoal.do", form.toArray(new String[0])));
	}

	/** A match played, reviewed and closed with the given score (our goals by the given membership). */
	static long closedMatch(AbUser boss, long teamId, long scorer, String time, int ours, int theirs) {
		long match = match(boss, teamId, "老对手", time, "", 0);
		ok(post("/abBall/addBattleArchives.do", "sessionCode", boss.getSessionCode(), "abTeamScheduleId", "" + match));
		for (int i = 0; i < ours + theirs; i++) goal(boss, match, teamId, i < ours ? scorer : 0, 0);
		ok(post("/abBall/close.do", "sessionCode", boss.getSessionCode(), "abBallTeamScheduleId", "" + match));
		return match;
	}

	/** A tactic as the tactics wizard sends it, with only its name and formation. */
	static long tactic(AbUser boss, long teamId, String name) {
		return ok(post("/abTeamTactics/create.do", "sessionCode", boss.getSessionCode(), "teamId", "" + teamId,
				"name", name, "peopleNum", "5人制", "formation", "1-2-2")).optLong("id");
	}

	/** Opens the locker tab of a new main screen, as the user taps it, once it shows the team. */
	static LockerMainFragment openLocker(String teamName) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_locker_htv).performClick();
		Fragment[] shown = new Fragment[1];
		waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.main_content)) instanceof LockerMainFragment);
		waitFor(() -> teamName.equals(text(shown[0].getView(), R.id.locker_common_title_name)));
		return (LockerMainFragment) shown[0];
	}

	/** Taps a tab of the host and gives the page of the given class once it is shown. */
	static View tab(Fragment host, int tab, Class<? extends Fragment> kind) {
		return tabFragment(host, tab, kind).getView();
	}

	static Fragment tabFragment(Fragment host, int tab, Class<? extends Fragment> kind) {
		if (tab != 0) host.getView().findViewById(tab).performClick();
		Fragment[] found = new Fragment[1];
		waitFor(() -> {
			for (List<Fragment> list : Arrays.asList(host.getChildFragmentManager().getFragments(), host.getFragmentManager().getFragments())) {
				if (list != null) for (Fragment f : list) if (kind.isInstance(f) && f.getView() != null) found[0] = f;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Builds the screen that the given screen (or page) has just started. */
	static <T extends Activity> T started(Class<T> kind, Object from) {
		Activity a = from instanceof View ? (Activity) ((View) from).getContext() : (Activity) from;
		return Robolectric.buildActivity(kind, nextStarted(a)).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list, once it shows the given number of rows. */
	static ListView rows(View root, int id, int count) {
		ListView lv = (ListView) root.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	/** The texts of views, joined by "|". */
	static String texts(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) sb.append(sb.length() == 0 ? "" : "|").append(text(root, id));
		return sb.toString();
	}

	static String row(ListView lv, int i, int... ids) {
		return texts(lv.getAdapter().getView(i, null, lv), ids);
	}

	/** Values of a stored record, joined by "|". */
	static String fields(JSONObject record, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) sb.append(sb.length() == 0 ? "" : "|").append(record.optString(k));
		return sb.toString();
	}

	static void tapRow(ListView lv, int i) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView popup() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
	}

	/** The items of the popup menu that is showing. */
	static String menu() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < popup().getAdapter().getCount(); i++) sb.append(i == 0 ? "" : ",").append(popup().getAdapter().getItem(i));
		return sb.toString();
	}

	/** Picks an item of the popup menu that is showing. */
	static void pick(String item) {
		int i = Arrays.asList(menu().split(",")).indexOf(item);
		if (i < 0) throw new AssertionError("no menu item " + item + " in " + menu());
		popup().performItemClick(null, i, i);
		idle();
	}

	static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}
}
