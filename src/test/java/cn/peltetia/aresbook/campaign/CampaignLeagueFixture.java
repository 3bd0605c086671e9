package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleDetailsActivity;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * A published campaign with approved teams, built through the server's endpoints: the manager (signed in on
 * the device) publishes it; captains create teams, accept two players each and register all three; the
 * manager approves.
 */
abstract class CampaignLeagueFixture extends AppTest {

	/** players: membership ids (captain first), names: theirs; joinId: the registration. */
	record Team(long id, String name, long joinId, List<Long> players, List<String> names) {
	}

	record League(String session, long eventId, List<Team> teams) {
	}

	/** The session of a user logged in on the server only (not on the device). */
	static String account(String name) {
		post("/abUser/register.do", "username", name, "password", "secret1");
		return post("/abUser/login.do", "username", name, "password", "secret1").optJSONObject("data")
				.optString("sessionCode");
	}

	/** A campaign named after tag with the given number of approved teams of three players each. */
	static League league(String tag, int teams) {
		String s = signIn(tag + "M").getSessionCode();
		post("/abEvent/saveEvent.do", "sessionCode", s, "status", "V", "name", tag + "杯", "sponsor", "主办" + tag,
				"coOrganizer", "协办", "level", "业余", "age", "成年", "industry", "其他", "area", "十一人制", "city", "北京",
				"address", "工体", "cutOffDateTime", "2099-12-31 23:59");
		long eventId = post("/abEvent/myEventList.do", "sessionCode", s).optJSONArray("data").optJSONObject(0).optLong("id");
		List<Team> list = new ArrayList<>();
		for (int t = 1; t <= teams; t++) {
			String captain = account(tag + "C" + t);
			String teamName = tag + "队" + t;
			long teamId = post("/abTeam/addTeam.do", "sessionCode", captain, "name", teamName)
					.optJSONObject("data").optLong("id");
			for (int p = 1; p <= 2; p++) {
				post("/abTeam/join.do", "sessionCode", account(tag + "P" + t + p), "teamId", "" + teamId);
			}
			JSONArray msgs = post("/abTeam/teamMessage.do", "sessionCode", captain, "teamId", "" + teamId)
					.optJSONArray("data");
			for (int i = 0; i < msgs.length(); i++) {
				post("/abTeam/acceptJoinTeam.do", "sessionCode", captain, "messageId",
						"" + msgs.optJSONObject(i).optLong("id"));
			}
			JSONArray members = post("/abEvent/teamMembers.do", "sessionCode", captain, "abTeamId", "" + teamId)
					.optJSONArray("data");
			List<String> form = new ArrayList<>(List.of("sessionCode", captain, "name", "联系人" + t,
					"phone", "1380000000" + t, "abEventId", "" + eventId, "abTeamId", "" + teamId));
			List<Long> players = new ArrayList<>();
			List<String> names = new ArrayList<>();
			for (int i = 0; i < members.length(); i++) {
				players.add(members.optJSONObject(i).optLong("id"));
				names.add(members.optJSONObject(i).optString("name"));
				form.add("roleUserKey");
				form.add(members.optJSONObject(i).optString("roleUserKey"));
			}
			post("/abEvent/join.do", form.toArray(new String[0]));
			list.add(new Team(teamId, teamName, 0, players, names));
		}
		JSONArray joins = post("/abEvent/joinTeamList.do", "sessionCode", s, "abEventId", "" + eventId).optJSONArray("data");
		for (int i = 0; i < joins.length(); i++) {
			long joinId = joins.optJSONObject(i).optLong("id");
			post("/abEvent/joinAudit.do", "sessionCode", s, "id", "" + joinId, "type", "A");
			Team t = list.get(i);
			list.set(i, new Team(t.id(), t.name(), joinId, t.players(), t.names()));
		}
		return new League(s, eventId, list);
	}

	/** A round-1 match between two of the teams (by index), added by the manager; gives its id. */
	static long match(League l, String time, String group, int first, int second) {
		post("/abEvent/addEventSchedule.do", "sessionCode", l.session(), "abEventId", "" + l.eventId(),
				"matchDateTime", time, "matchRound", "1", "matchGroup", group, "address", "工体",
				"teamId1", "" + l.teams().get(first).id(), "teamId2", "" + l.teams().get(second).id());
		List<JSONObject> list = matches(l);
		return list.get(list.size() - 1).optLong("id");
	}

	/** The records the server holds in a table whose key is the given id, in the order they were made. */
	static List<JSONObject> records(String table, String key, long id) {
		return server.store.table(table).values().stream().filter(r -> r.optLong(key) == id).toList();
	}

	/** Some fields ("|"-joined) of each record of a match (abEventScheduleId). */
	static List<String> ofMatch(String table, long matchId, String... keys) {
		return records(table, "abEventScheduleId", matchId).stream().map(r -> fields(r, keys)).toList();
	}

	static List<JSONObject> matches(League l) {
		return records("eventSchedules", "abEventId", l.eventId());
	}

	/** The campaign's detail screen as a hot-list row tap opens it for the signed-in manager. */
	static CampaignDetailTabActivity detail(League l) {
		return detail(l, l.session());
	}

	/** The detail screen for a signed-in user, once it knows whether the user manages the campaign. */
	static CampaignDetailTabActivity detail(League l, String session) {
		return detailScreen(l, session).get();
	}

	/** The manager check, asked first, answers before the pages start and load (their replies would race it). */
	static ActivityController<CampaignDetailTabActivity> detailScreen(League l, String session) {
		ActivityController<CampaignDetailTabActivity> c = Robolectric
				.buildActivity(CampaignDetailTabActivity.class, detailIntent(l, session)).create();
		boolean manager = session.equals(l.session());
		waitFor(() -> CampaignDetailTabActivity.isManager == manager);
		return c.start().postCreate(null).resume().visible();
	}

	/** The intent of a hot-list row tap by a signed-in user. */
	static Intent detailIntent(League l, String session) {
		return new Intent(RuntimeEnvironment.getApplication(), CampaignDetailTabActivity.class)
				.putExtra("sessionCode", session).putExtra("isLogin", true).putExtra("campaignId", l.eventId());
	}

	/** A match's screen as a schedule row tap opens it, once it is shown. */
	static CampaignScheduleDetailsActivity details(League l, long matchId, boolean manager) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignScheduleDetailsActivity.class)
				.putExtra("isLogin", true).putExtra("isManager", manager).putExtra("scheduledId", matchId)
				.putExtra("campaignId", l.eventId()).putExtra("sessionCode", l.session());
		CampaignScheduleDetailsActivity d = Robolectric.buildActivity(CampaignScheduleDetailsActivity.class, intent)
				.setup().get();
		waitFor(() -> !text(d.getWindow().getDecorView(), R.id.team_name2).isEmpty());
		return d;
	}

	/** A player's name: team and player by index. */
	static String name(League l, int team, int player) {
		return l.teams().get(team).names().get(player);
	}

	/** Records a goal (type M/P/F/O) through the server: team and player by index, with no assist. */
	static void goal(League l, long matchId, int team, int player, String type, String minute) {
		scored("/abEvent/addEventScheduleGoal.do", l, matchId, team, player, type, minute);
	}

	/** Records a card ("R"/"Y") through the server: team and player by index. */
	static void card(League l, long matchId, int team, int player, String type, String minute) {
		scored("/abEvent/addEventScheduleCard.do", l, matchId, team, player, type, minute);
	}

	static void scored(String path, League l, long matchId, int team, int player, String type, String minute) {
		Team t = l.teams().get(team);
		post(path, "sessionCode", l.session(), "abEventScheduleId", "" + matchId, "abTeamId", "" + t.id(), "type", type,
				"teamUserMapId", "" + t.players().get(player), "time", minute);
	}

	/** Answers the gallery pick the screen started with a small PNG picture. */
	static void pickPicture(Activity form) throws Exception {
		File png = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	static ListView list(Activity a, int pullToRefreshId) {
		return ((PullToRefreshListView) a.findViewById(pullToRefreshId)).getRefreshableView();
	}

	/** The rows of a pull-to-refresh list, headers and footers left out. */
	static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i of a list as its adapter draws it (past any header rows). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The rows a list shows, as its adapter gives them. */
	static List<String> rows(ListView list) {
		return IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> "" + list.getAdapter().getItem(i)).toList();
	}

	/** Some fields of a server record, joined with "|". */
	static String fields(JSONObject o, String... keys) {
		return String.join("|", Arrays.stream(keys).map(o::optString).toList());
	}

	static String error(JSONObject reply) {
		return reply.optJSONObject("data").optString("errorMsg");
	}

	static String[] with(String[] form, String... more) {
		return Stream.concat(Arrays.stream(form), Arrays.stream(more)).toArray(String[]::new);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of some views, joined with "|". */
	static String texts(View root, int... ids) {
		return String.join("|", Arrays.stream(ids).mapToObj(id -> text(root, id)).toList());
	}

	/** Measures and lays out the screen, as the next frame would. */
	static void layOut(View root) {
		root = root.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 8000);
	}

	/** Confirms the PopuDialog on screen. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}
}
