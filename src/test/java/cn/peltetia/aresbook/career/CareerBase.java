package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.career.CareerMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Match reviews made through the server as the locker and review screens make them, and the career tab. */
abstract class CareerBase extends AppTest {

	static JSONObject ok(JSONObject reply) {
		assertEquals(reply.toString(), "0", reply.optString("status"));
		return reply;
	}

	static String refusal(JSONObject reply) {
		return reply.optJSONObject("data").optString("errorMsg");
	}

	/** The manager's new team; returns its id. */
	static long team(AbUser manager, String name) {
		return ok(post("/abTeam/addTeam.do", "sessionCode", manager.getSessionCode(), "name", name))
				.optJSONObject("data").optLong("id");
	}

	/** The user asks to join and the manager accepts; returns the membership id. */
	static long join(AbUser user, long teamId, AbUser manager) {
		ok(post("/abTeam/join.do", "sessionCode", user.getSessionCode(), "teamId", "" + teamId));
		for (JSONObject m : server.store.table("teamMessages").values()) {
			if (m.optLong("requestUserId") == user.getId() && m.optLong("abTeamId") == teamId) {
				ok(post("/abTeam/acceptJoinTeam.do", "sessionCode", manager.getSessionCode(), "messageId", m.optString("id")));
			}
		}
		return member(teamId, user);
	}

	static long member(long teamId, AbUser user) {
		for (JSONObject m : server.store.table("teamMembers").values()) {
			if (m.optLong("abTeamId") == teamId && m.optLong("abUserId") == user.getId()) return m.optLong("id");
		}
		throw new AssertionError("no member");
	}

	/** A team match with its review opened (开启复盘); returns the schedule id. */
	static long review(AbUser manager, long teamId, String opponent, String matchTime) {
		long id = ok(post("/abTeam/saveSchedule.do", "sessionCode", manager.getSessionCode(), "teamId", "" + teamId,
				"opponentTeamName", opponent, "matchTime", matchTime, "address", opponent + "球场")).optJSONObject("data").optLong("id");
		ok(post("/abBall/addBattleArchives.do", "sessionCode", manager.getSessionCode(), "abTeamScheduleId", "" + id));
		return id;
	}

	/** A goal of the team's player (assist: membership id or 0), or of the opponent when scorer is 0. */
	static void goal(AbUser manager, long scheduleId, long teamId, long scorer, long assist) {
		String session = manager.getSessionCode();
		String dataId = ok(post("/abBall/loadAbBallData.do", "sessionCode", session, "abBallTeamScheduleId", "" + scheduleId))
				.optJSONObject("data").optString("id");
		if (scorer == 0) {
			ok(post("/abBall/addBallDataGoal.do", "sessionCode", session, "abBallDataId", dataId, "time", "30", "type", "M",
					"teamName", "对手", "goalUserName", "对手前锋", "assistsUserName", ""));
		} else if (assist == 0) {
			ok(post("/abBall/addBallDataGoal.do", "sessionCode", session, "abBallDataId", dataId, "time", "10", "type", "M",
					"abTeamId", "" + teamId, "abTeamUserMapId", "" + scorer));
		} else {
			ok(post("/abBall/addBallDataGoal.do", "sessionCode", session, "abBallDataId", dataId, "time", "20", "type", "M",
					"abTeamId", "" + teamId, "abTeamUserMapId", "" + scorer, "assistsUserTeamMapId", "" + assist));
		}
	}

	/** The rating record (ballScores) of a player in a review. */
	static JSONObject score(long scheduleId, AbUser player) {
		for (JSONObject s : server.store.table("ballScores").values()) {
			if (s.optLong("abTeamScheduleId") == scheduleId && s.optLong("abUserId") == player.getId()) return s;
		}
		throw new AssertionError("no score");
	}

	static void rate(AbUser rater, long scoreId, String goalScore, String assistsScore, String adjustment, String message) {
		ok(post("/abBall/editBallScore.do", "sessionCode", rater.getSessionCode(), "abBallScoreId", "" + scoreId,
				"goalScore", goalScore, "assistsScore", assistsScore, "scoreAdjustment", adjustment, "message", message));
	}

	/** Picks an item of the popup menu (LockerPopupWindow) shown last. */
	static void pick(String item) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (item.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Keeps the user on the device as its logged-in user. */
	static void use(AbUser user) {
		UserController.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
	}

	/** MainActivity with the career tab opened. */
	static MainActivity careerTab() {
		return careerTab(Robolectric.buildActivity(MainActivity.class).setup());
	}

	static MainActivity careerTab(ActivityController<MainActivity> controller) {
		MainActivity main = controller.get();
		main.findViewById(R.id.main_tab_career_iv).performClick();
		waitFor(() -> main.findViewById(R.id.career_main_lv) != null);
		return main;
	}

	@SuppressWarnings("unchecked")
	static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CareerMainFragment) for (Fragment page : f.getChildFragmentManager().getFragments()) if (type.isInstance(page)) return (F) page;
			if (type.isInstance(f)) return (F) f;
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row of the list at this list position (header rows count): the shown one, else one made for it. */
	static View row(ListView list, int position) {
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}
}
