/*
 * Covers the tactics page and the multi-step NewMethodActivity wizard that builds or edits a
 * tactic. The page shows the default tactic's players on a pitch of MyButton children and lists
 * the other tactics below it. The tests move through the wizard one step at a time with next, pick
 * options from popup menus, and reach grid cells through cell, which scrolls a grid until the cell
 * is laid out. Results are checked in the stored tactics record, in its tacticsLineups rows
 * (summed up by lineup) and in the default name the page shows.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.MethodDetailActivity;
import cn.peltetia.aresbook.activity.locker.NewMethodActivity;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.fragment.locker.LockerMethodFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The default tactic and the others, the tactic wizard and the default, editing a tactic. */
public class LockerTacticsTest extends LockerRoom {
	/**
	 * The full attacking-corner duty list in order, joined by commas as menu() builds it; both
	 * wizard tests compare against it.
	 */
	private static final String CORNER_DUTIES = "留守,协防,前压,前点攻击,后排埋伏,后排插上,禁区边缘,干扰门将,战术接应,自动";

	private static View tactics(String teamName) {
		return tab(openLocker(teamName), R.id.locker_tv_method, LockerMethodFragment.class);
	}

	/**
	 * The page prefixes the default's name with a label ending in a full-width colon, and the name
	 * is polled until it matches.
	 */
	private static void waitForDefault(View page, String name) {
		waitFor(() -> ("默认战术：" + name).equals(text(page, R.id.locker_method_tv_default)));
	}

	/**
	 * Idles after the click so the next step's views exist before they are used.
	 */
	private static void next(NewMethodActivity wizard) {
		wizard.findViewById(R.id.locker_newmethod_nextstep).performClick();
		idle();
	}

	/** The laid-out cell i of a grid on the wizard's current step. */
	private static View cell(Activity a, int gridId, int i) {
		// setSelection scrolls the grid so cell i gets a child view; e.g. with the first visible
		// position at 0, cell 2 is child 2.
		GridView grid = (GridView) a.findViewById(gridId);
		grid.setSelection(i);
		waitFor(() -> i >= grid.getFirstVisiblePosition() && grid.getChildCount() > i - grid.getFirstVisiblePosition());
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	/** A stored tactic's lineup: who (boss/wing) stands where, with the attacking corner duty. */
	private static String lineup(JSONObject tactic, long boss) {
		// Each lineup row of the tactic adds "boss" when its playerId equals the given membership
		// id (else "wing"), then its position and corner duty, ended by ";"; e.g. "boss2前点攻击;".
		// Rows follow table iteration order, so the tests use contains.
		StringBuilder sb = new StringBuilder();
		for (JSONObject l : server.store.table("tacticsLineups").values()) {
			if (l.optLong("abTeamTacticsId") != tactic.optLong("id")) continue;
			sb.append(l.optLong("playerId") == boss ? "boss" : "wing").append(l.optInt("positionNum")).append(l.optString("attackCornerKick")).append(";");
		}
		return sb.toString();
	}

	@Test
	public void theTacticsPageShowsTheDefaultOnThePitchAndListsTheOthers() {
		String keeper = session("tactickeeper");
		AbUser boss = signIn("tacticboss");
		long teamId = team(boss, "战术队");
		join(boss, teamId, "tactickeeper");
		// Repeated _playerIds/_positionNums pairs seat the keeper at position 1 and the manager at
		// 3.
		ok(post("/abTeamTactics/create.do", "sessionCode", boss.getSessionCode(), "teamId", "" + teamId, "name", "全攻全守",
				"peopleNum", "5人制", "formation", "1-2-2", "_playerIds", "" + membership(teamId, keeper), "_positionNums", "1",
				"_playerIds", "" + membership(teamId, boss.getSessionCode()), "_positionNums", "3"));
		tactic(boss, teamId, "密集防守");
		tactic(boss, teamId, "长传冲吊");
		View page = tactics("战术队");
		// The first tactic created is the one shown as the default.
		waitForDefault(page, "全攻全守");
		ViewGroup pitch = (ViewGroup) page.findViewById(R.id.locker_football);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < pitch.getChildCount(); i++) names.append(((MyButton) pitch.getChildAt(i)).getTextViewText()).append(",");
		// The pitch has one button per place in position order, five here, with an empty name
		// where nobody stands.
		assertEquals("tactickeeper,,tacticboss,,,", names.toString());
		// Only the two non-default tactics are listed.
		ListView others = rows(page, R.id.lv_tacticslist, 2);
		assertEquals("密集防守", row(others, 0, R.id.tv_tacticsname));
		assertEquals("长传冲吊", row(others, 1, R.id.tv_tacticsname));
	}

	@Test
	public void aManagerBuildsTheFirstTacticStepByStepThenMakesAnotherTheDefault() {
		String wing = session("wizardwing");
		AbUser boss = signIn("wizardboss");
		long teamId = team(boss, "向导队");
		join(boss, teamId, "wizardwing");
		// Memberships, not user ids, are what the lineup and penalty fields hold.
		long me = membership(teamId, boss.getSessionCode());
		View page = tactics("向导队");
		waitFor(() -> page.findViewById(R.id.ll_load_fail).isShown());
		// With no tactics, the page shows an add prompt instead of a pitch.
		assertEquals("暂时没有战术,点击添加", text(page, R.id.tv_load_fail));
		page.findViewById(R.id.ll_load_fail).performClick();
		NewMethodActivity wizard = started(NewMethodActivity.class, page);
		// 1: five a side, formation 1-3-1
		wizard.findViewById(R.id.tv_zhenxing).performClick();
		pick("1-3-1");
		next(wizard);
		// 2: both players take part
		ListView players = rows(wizard.getWindow().getDecorView(), R.id.locker_steptwo_lv, 2);
		tapRow(players, 0);
		tapRow(players, 1);
		next(wizard);
		// 3: the wing keeps goal, the manager takes the second place
		ViewGroup pitch = (ViewGroup) wizard.findViewById(R.id.locker_football);
		// Pitch place 0 gets the wing and place 1 the manager, stored later as positions 1 and 2.
		pitch.getChildAt(0).performClick();
		pick("wizardwing");
		pitch.getChildAt(1).performClick();
		pick("wizardboss");
		next(wizard);
		// 4: team instructions
		cell(wizard, R.id.set_method_gridview_zhanshu_imp, 0).findViewById(R.id.locker_default_alternate_action).performClick();
		pick("进攻");
		// Five presses leave step four and pass steps five to eight unchanged, reaching step nine.
		for (int i = 0; i < 5; i++) next(wizard);
		// 9: the manager takes the first penalty
		cell(wizard, R.id.set_method_gridview_all, 0).findViewById(R.id.name).performClick();
		pick("wizardboss");
		next(wizard);
		// 10: the manager's own attacking-corner duty, from the attacking corner options
		ViewGroup grids = (ViewGroup) wizard.findViewById(R.id.ll_playertacics);
		// Step ten's container holds two grids once loaded, and the second has 18 cells; cell 13's
		// action opens the manager's corner duty menu.
		waitFor(() -> grids.getChildCount() == 2 && ((ViewGroup) grids.getChildAt(1)).getChildCount() == 18);
		((ViewGroup) grids.getChildAt(1)).getChildAt(13).findViewById(R.id.locker_default_alternate_action).performClick();
		assertEquals(CORNER_DUTIES, menu());
		pick("前点攻击");
		next(wizard);
		// 11: a name is needed
		next(wizard);
		// Saving with an empty name is refused.
		waitForToast("战术名称不能为空");
		type(wizard, R.id.et_tacticsname, "边路突击");
		type(wizard, R.id.et_tacticsremark, "多走两翼");
		next(wizard);
		waitForToast("创建战术成功");

		JSONObject made = find("tactics", "abTeamId", teamId, "name", "边路突击");
		// The first tactic is saved as the default, with the manager's membership as first penalty
		// taker.
		assertEquals("1-3-1|5人制|进攻|多走两翼|true|" + me, fields(made, "formation", "peopleNum", "mentality", "remark", "isDefault", "penalty1Id"));
		String lineup = lineup(made, me);
		// Checks that the manager stands at position 2 with the picked corner duty and the wing at
		// 1.
		assertTrue(lineup, lineup.contains("boss2前点攻击;") && lineup.contains("wing1"));
		waitForDefault(page, "边路突击");

		// another tactic, made the default from its detail screen
		tactic(boss, teamId, "稳守");
		// Reopened on a new main screen, the page lists only the tactic just added.
		View again = tactics("向导队");
		tapRow(rows(again, R.id.lv_tacticslist, 1), 0);
		MethodDetailActivity detail = started(MethodDetailActivity.class, again);
		// tactic() sends 5人制 and 1-2-2, shown joined by two spaces.
		waitFor(() -> "5人制  1-2-2".equals(text(detail, R.id.methodDetailFormation)));
		detail.findViewById(R.id.methodDetailMenu).performClick();
		pick("设为默认战术");
		waitForToast("设置默认战术成功");
		// Setting the new default turns the earlier tactic's flag to false, so one tactic is the
		// default.
		assertEquals("true|false", find("tactics", "name", "稳守").optString("isDefault") + "|" + made.optString("isDefault"));
		waitForDefault(again, "稳守");
	}

	@Test
	public void aPlayerSeatedAfterGoingBackToThePlayersStepIsTheOneShownAsStarter() {
		AbUser boss = signIn("orderboss");
		join(boss, team(boss, "顺序队"), "orderwing");
		View page = tactics("顺序队");
		waitFor(() -> page.findViewById(R.id.ll_load_fail).isShown());
		page.findViewById(R.id.ll_load_fail).performClick();
		NewMethodActivity wizard = started(NewMethodActivity.class, page);
		// Step one is passed with its default formation.
		next(wizard);
		// the wing is picked before the manager, against the roster order
		ListView players = rows(wizard.getWindow().getDecorView(), R.id.locker_steptwo_lv, 2);
		// The roster lists the manager first, and the taps below pick the wing before him.
		assertEquals("orderboss", row(players, 0, R.id.name));
		tapRow(players, 1);
		tapRow(players, 0);
		next(wizard);
		// Back returns to the players step, and the list is awaited before going on.
		wizard.onBackPressed();
		rows(wizard.getWindow().getDecorView(), R.id.locker_steptwo_lv, 2);
		next(wizard);
		((ViewGroup) wizard.findViewById(R.id.locker_football)).getChildAt(1).performClick();
		pick("orderboss");
		next(wizard);
		next(wizard);
		// The first attack cell shows the manager who was seated, not the first-picked wing.
		assertEquals("orderboss", text(cell(wizard, R.id.set_method_gridview_attack, 0), R.id.locker_default_attack_name));
	}

	@Test
	public void aManagerEditsATacticAndItsSetPieceChoicesStay() {
		String wing = session("editwing");
		AbUser boss = signIn("editboss");
		long teamId = team(boss, "改战术队");
		join(boss, teamId, "editwing");
		long me = membership(teamId, boss.getSessionCode()), w = membership(teamId, wing);
		// A tactic with saved set-piece choices and a lineup: the wing at 1 with no corner duty,
		// the manager at 2 with one; _attackCornerKicks pair up with the players by order.
		ok(post("/abTeamTactics/create.do", "sessionCode", boss.getSessionCode(), "teamId", "" + teamId, "name", "旧打法",
				"peopleNum", "5人制", "formation", "1-2-2", "mentality", "防守", "attackFreeKickPass", "长传",
				"attackCornerKickPass", "近门柱", "penalty1Id", "" + w, "_playerIds", "" + w, "_positionNums", "1",
				"_playerIds", "" + me, "_positionNums", "2", "_attackCornerKicks", "", "_attackCornerKicks", "后排埋伏"));
		View page = tactics("改战术队");
		waitForDefault(page, "旧打法");
		// Tapping the pitch opens the default tactic's detail screen.
		page.findViewById(R.id.locker_football).performClick();
		MethodDetailActivity detail = started(MethodDetailActivity.class, page);
		waitFor(() -> "旧打法".equals(text(detail, R.id.methodDetailTitle)));
		detail.findViewById(R.id.methodDetailMenu).performClick();
		pick("编辑战术");
		NewMethodActivity wizard = started(NewMethodActivity.class, detail);
		// The wizard opens on the saved formation.
		assertEquals("1-2-2", text(wizard, R.id.tv_zhenxing));
		next(wizard);
		rows(wizard.getWindow().getDecorView(), R.id.locker_steptwo_lv, 2);
		next(wizard);
		next(wizard);
		View mentality = cell(wizard, R.id.set_method_gridview_zhanshu_imp, 0).findViewById(R.id.locker_default_alternate_action);
		// The mentality control shows the saved choice before it is changed.
		assertEquals("防守", text(mentality, R.id.locker_default_alternate_action));
		mentality.performClick();
		pick("控制");
		next(wizard);
		// the attacking free kick's saved pass is shown (two starters, then the pass row)
		assertEquals("长传", text(cell(wizard, R.id.set_method_gridview_attack, 2), R.id.locker_default_attack_action));
		next(wizard);
		next(wizard);
		// the attacking corner options stay the same whatever the players' saved duties
		cell(wizard, R.id.set_method_gridview_attack, 1).findViewById(R.id.locker_default_attack_action).performClick();
		assertEquals(CORNER_DUTIES, menu());
		pick("后排埋伏");
		// Four presses reach the name step, which shows the saved name.
		for (int i = 0; i < 4; i++) next(wizard);
		assertEquals("旧打法", text(wizard, R.id.et_tacticsname));
		type(wizard, R.id.et_tacticsname, "新打法");
		next(wizard);
		waitForToast("修改战术成功");

		JSONObject t = find("tactics", "abTeamId", teamId, "name", "新打法");
		// The changed mentality is saved, and the untouched set-piece fields and penalty taker are
		// kept.
		assertEquals("控制|长传|近门柱|" + w, fields(t, "mentality", "attackFreeKickPass", "attackCornerKickPass", "penalty1Id"));
		String lineup = lineup(t, me);
		// The corner duty picked again stays on the manager's lineup row.
		assertTrue(lineup, lineup.contains("boss2后排埋伏;") && lineup.contains("wing1"));
		waitForDefault(page, "新打法");
	}

	@Test
	public void onlyManagersChangeTacticsAndADeletedTacticIsRefused() {
		AbUser boss = signIn("tacticrulesboss");
		long teamId = team(boss, "战术规矩队");
		join(boss, teamId, "tacticfan");
		tactic(boss, teamId, "主打");
		long spare = tactic(boss, teamId, "备用");
		// The team id is posted as a player id; it is not a membership of the team, so the server
		// refuses it.
		assertEquals("球员不在本球队", refusal("/abTeamTactics/create.do", "sessionCode", boss.getSessionCode(), "teamId", "" + teamId,
				"name", "外援", "formation", "1-2-2", "_playerIds", "" + teamId, "_positionNums", "1"));
		AbUser fan = signIn("tacticfan");
		assertEquals("非管理员无法进行此项操作", refusal("/abTeamTactics/create.do", "sessionCode", fan.getSessionCode(),
				"teamId", "" + teamId, "name", "私战术", "formation", "1-2-2"));

		View page = tactics("战术规矩队");
		tapRow(rows(page, R.id.lv_tacticslist, 1), 0);
		// The intent is taken before the delete, so the detail screen opens on a tactic that no
		// longer exists.
		Intent open = nextStarted((Activity) page.getContext());
		// the manager deletes it meanwhile
		ok(post("/abTeamTactics/delete.do", "sessionCode", boss.getSessionCode(), "id", "" + spare));
		MethodDetailActivity detail = Robolectric.buildActivity(MethodDetailActivity.class, open).setup().get();
		// The detail menu stays hidden for the missing tactic, and a toast reports it.
		assertEquals(View.GONE, detail.findViewById(R.id.methodDetailMenu).getVisibility());
		waitForToast("战术不存在");
	}
}
