package cn.peltetia.aresbook.career;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A team match played with a tactic, its review opened, and the review's screen opened as the review list opens it. */
abstract class ReviewBase extends CareerBase {

	/**
	 * The manager's team with the players (numbers 10, 11, ...), a "1-2-2" tactic with the manager in slot 1, the
	 * first player in slot 4 and the others on the bench, and a match with that tactic whose review is opened.
	 * Returns the schedule id.
	 */
	static long match(String prefix, AbUser manager, AbUser... players) {
		String session = manager.getSessionCode();
		long teamId = team(manager, prefix + "队");
		long[] ids = new long[players.length + 1];
		ids[0] = member(teamId, manager);
		for (int i = 0; i < players.length; i++) ids[i + 1] = join(players[i], teamId, manager);
		for (int i = 0; i < ids.length; i++) {
			ok(post("/abTeam/updateTeamMember.do", "sessionCode", session, "id", "" + ids[i], "number", "" + (10 + i),
					"isManager", i == 0 ? "true" : "false", "isTeamMember", "true"));
		}
		List<String> form = new ArrayList<>(List.of("sessionCode", session, "teamId", "" + teamId, "name", prefix + "战术",
				"formation", "1-2-2", "mentality", "全线压上"));
		for (int i = 0; i < ids.length; i++) {
			form.addAll(List.of("_playerIds", "" + ids[i], "_positionNums", i == 0 ? "1" : i == 1 ? "4" : "0"));
		}
		long tacticId = ok(post("/abTeamTactics/create.do", form.toArray(new String[0]))).optJSONObject("data").optLong("id");
		long id = ok(post("/abTeam/saveSchedule.do", "sessionCode", session, "teamId", "" + teamId,
				"opponentTeamName", prefix + "对手", "matchTime", "2026-06-01 15:00", "address", prefix + "球场",
				"abTeamTacticsId", "" + tacticId)).optJSONObject("data").optLong("id");
		ok(post("/abBall/addBattleArchives.do", "sessionCode", session, "abTeamScheduleId", "" + id));
		return id;
	}

	/** The review as the user's review list opens it (a manager picks "进入"). */
	static ActivityController<FightRecordActivity> open(AbUser user, long scheduleId) {
		use(user);
		JSONArray rows = ok(post("/abBall/listBallTeamSchedule.do", "sessionCode", user.getSessionCode()))
				.optJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optLong("id") != scheduleId) continue;
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FightRecordActivity.class)
					.putExtra("sessionCode", user.getSessionCode()).putExtra("abBallTeamScheduleId", row.optLong("id"))
					.putExtra("abTeamTacticsId", row.optLong("abTeamTacticsId"))
					.putExtra("isOpen", "O".equals(row.optString("status")))
					.putExtra("isManager", "O".equals(row.optString("status")) && row.optBoolean("isManager"));
			return Robolectric.buildActivity(FightRecordActivity.class, intent).setup();
		}
		throw new AssertionError("no review " + scheduleId);
	}

	/** The view of the review's tab page of this type, once the tab is shown. */
	static View page(FightRecordActivity review, int tabId, Class<? extends Fragment> type) {
		review.findViewById(tabId).performClick();
		View[] view = new View[1];
		waitFor(() -> {
			for (Fragment f : review.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) view[0] = f.getView();
			}
			return view[0] != null;
		});
		return view[0];
	}

	/** The screen the activity started, built from the Intent it sent. */
	static <A extends Activity> A next(Activity from, Class<A> type) {
		return Robolectric.buildActivity(type, nextStarted(from)).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		type(screen.getWindow().getDecorView(), id, text);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Answers "ok" in the confirm dialog (PopuDialog) shown last. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	/** Records of a table that belong to the schedule (key abTeamScheduleId). */
	static List<JSONObject> of(String table, long scheduleId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : server.store.table(table).values()) if (o.optLong("abTeamScheduleId") == scheduleId) list.add(o);
		return list;
	}
}
