/*
 * Drives the poll tab of a match review from end to end: the manager creates, edits and deletes
 * polls through the screens, and players vote through the poll dialogs. Each step is checked both
 * on the screen and in the fake server's tables. The private helpers each wrap one gesture:
 * opening the tab, waiting for rows, reading option texts, filling the poll editor, or ticking and
 * submitting votes. Poll and option ids are read straight from the store so that refusals can also
 * be tested with direct posts.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerVoteActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.fragment.career.DataFragment;
import cn.peltetia.aresbook.fragment.career.EventFragment;
import cn.peltetia.aresbook.fragment.career.MethodFragment;
import cn.peltetia.aresbook.fragment.career.VoteFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReviewPollTest extends ReviewBase {

	private static View polls(ActivityController<FightRecordActivity> review) {
		return page(review.get(), R.id.career_tv_facts, VoteFragment.class);
	}

	private static ListView list(View page, int rows) {
		ListView list = page.findViewById(R.id.voteList);
		// Blocks until the adapter holds exactly the expected number of polls, so callers can read
		// rows without racing the load.
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** The option rows of a poll row: "name percent" (the options go out as a set, so the server sets their order). */
	private static Set<String> options(ListView list, int position) {
		ListView items = row(list, position).findViewById(R.id.voteListItem);
		Set<String> texts = new HashSet<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// A set drops duplicates, so two options with the same name and percentage count once.
			View item = row(items, i);
			texts.add(text(item, R.id.listViewItemTile) + " " + text(item, R.id.listViewItemData));
		}
		return texts;
	}

	/** Renames (or with null deletes) an option of the poll screen through its dialog. */
	private static void option(AddCareerVoteActivity screen, int position, String name) {
		AbsListView grid = screen.findViewById(R.id.lvItem);
		// The row view comes straight from the adapter, so the click works before the grid is laid
		// out; each click opens the edit dialog for that position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null name clears the field and presses delete; any other name is typed and confirmed
		// with OK.
		type(dialog.getWindow().getDecorView(), R.id.voteItemModifyName, name == null ? "" : name);
		dialog.findViewById(name == null ? R.id.voteItemModifyDelete : R.id.voteItemModifyOk).performClick();
	}

	private static void create(ActivityController<FightRecordActivity> review, String title, boolean multi, String... names) {
		polls(review).findViewById(R.id.voteAdd).performClick();
		AddCareerVoteActivity screen = next(review.get(), AddCareerVoteActivity.class);
		type(screen, R.id.voteTitle, title);
		if (multi) screen.findViewById(R.id.multiSelect).performClick();
		// Each tap adds one blank option, so two names mean two blank rows before any of them is
		// filled.
		for (int i = 0; i < names.length; i++) screen.findViewById(R.id.voteAddItemTv).performClick();
		screen.findViewById(R.id.release_btn).performClick();
		// Publishing with blank options must be refused with the blank-option toast; only then are
		// the rows renamed in order and the poll published again.
		assertEquals("有选项为空，不能提交！", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < names.length; i++) option(screen, i, names[i]);
		screen.findViewById(R.id.release_btn).performClick();
		// The editor finishing itself is the sign that the server accepted the poll.
		waitFor(screen::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the review screen makes it reload the poll list before the caller
		// reads it.
		review.pause().resume();
	}

	/** Ticks the named options in the vote dialog shown last and votes. */
	private static void vote(String... names) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Single-choice polls show the radio group and multi-choice polls the check boxes;
		// whichever is visible is the one ticked.
		ViewGroup group = dialog.findViewById(R.id.radioGroup).getVisibility() == View.VISIBLE
				? dialog.findViewById(R.id.radioGroup) : dialog.findViewById(R.id.checkbox);
		for (int i = 0; i < group.getChildCount(); i++) {
			CompoundButton b = (CompoundButton) group.getChildAt(i);
			// Every button whose label is among the names is clicked once; names that match no
			// button are ignored.
			if (List.of(names).contains(b.getText().toString())) b.performClick();
		}
		dialog.findViewById(R.id.vote).performClick();
	}

	private static List<String> items(long scheduleId) {
		List<String> names = new ArrayList<>();
		// Collects option names poll by poll, scanning the whole option table for each poll;
		// duplicates are kept, so the size counts options, e.g. 2 + 3 = 5 after the two polls of
		// the first test.
		for (JSONObject v : of("ballVotes", scheduleId)) {
			for (JSONObject i : server.store.table("ballVoteItems").values()) if (i.optLong("abBallVoteId") == v.optLong("id")) names.add(i.optString("name"));
		}
		return names;
	}

	@Test
	public void theManagerCreatesPollsAndPlayersVoteOnceAndSeeTheResults() {
		AbUser p = signIn("rp1p");
		AbUser q = signIn("rp1q");
		AbUser m = signIn("rp1m");
		long id = match("rp1", m, p, q);
		ActivityController<FightRecordActivity> review = open(m, id);
		// A review without polls shows the empty-list message instead of rows.
		waitFor(() -> text(polls(review), R.id.tv_load_fail).equals("暂无数据"));
		create(review, "最佳球员", false, "rp1p", "rp1q");
		create(review, "最佳配合", true, "传切", "边路", "定位球");
		// The poll created without the multi-select toggle is stored as "S" and the toggled one as
		// "M", listed in creation order.
		assertEquals(List.of("S", "M"), of("ballVotes", id).stream().map(v -> v.optString("voteType")).toList());
		assertEquals(5, items(id).size());
		ListView list = list(polls(review), 2);
		assertEquals("最佳球员:", text(row(list, 0), R.id.voteTitle));
		// A fresh poll shows every option at 0%.
		assertEquals(Set.of("rp1p 0%", "rp1q 0%"), options(list, 0));

		// a player taps the first poll's row (single choice), then the second poll's vote link
		ActivityController<FightRecordActivity> mine = open(p, id);
		ListView pl = list(polls(mine), 2);
		// Players see neither the edit control nor the add button.
		assertEquals(View.GONE, row(pl, 0).findViewById(R.id.voteEdit).getVisibility());
		assertEquals(View.GONE, polls(mine).findViewById(R.id.voteAdd).getVisibility());
		tapRow(pl, 0);
		vote("rp1q");
		// One vote for rp1q from the only voter gives it 100% and leaves rp1p at 0%.
		waitFor(() -> options(pl, 0).equals(Set.of("rp1p 0%", "rp1q 100%")));
		// Once the player has voted, the vote link of that row is hidden.
		assertEquals(View.GONE, row(pl, 0).findViewById(R.id.vote).getVisibility());
		row(pl, 1).findViewById(R.id.vote).performClick();
		vote("传切", "定位球");
		// Percentages are per voter, not per tick: one voter ticking two options gives each of
		// them 100%, so the row sums to 200%.
		waitFor(() -> options(pl, 1).equals(Set.of("传切 100%", "边路 0%", "定位球 100%")));
		// One user record is stored per ticked option: one for the single-choice poll plus two for
		// the multi-choice one make 3.
		assertEquals(3, server.store.table("ballVoteUsers").values().stream()
				.filter(b -> b.optLong("abUserId") == p.getId()).count());
		long first = of("ballVotes", id).get(0).optLong("id");
		// Posting straight to the server, a second vote on the same poll is refused, and so is a
		// player adding a poll.
		assertEquals("您已经投过票了", refusal(post("/abBall/vote.do", "sessionCode", p.getSessionCode(), "abBallVoteId",
				"" + first, "abBallVoteItemIds", "" + item(first, "rp1p"))));
		assertEquals("非管理员无法进行此项操作", refusal(post("/abBall/addBallVote.do", "sessionCode", p.getSessionCode(),
				"abBallTeamScheduleId", "" + id, "title", "我的", "voteType", "S", "itemName", "X")));
	}

	/**
	 * Creates a single-choice poll through the server, sending one itemName pair per option, and
	 * returns the id of the schedule's last listed poll, which is the new one when polls are
	 * listed in creation order.
	 */
	private static long poll(AbUser m, long id, String title, String... names) {
		List<String> form = new ArrayList<>(List.of("sessionCode", m.getSessionCode(), "abBallTeamScheduleId", "" + id,
				"title", title, "voteType", "S"));
		for (String n : names) form.addAll(List.of("itemName", n));
		ok(post("/abBall/addBallVote.do", form.toArray(new String[0])));
		return of("ballVotes", id).get(of("ballVotes", id).size() - 1).optLong("id");
	}

	/**
	 * Looks up an option id by poll and name; an unknown name fails the test with an
	 * AssertionError instead of yielding an id to post.
	 */
	private static long item(long voteId, String name) {
		for (JSONObject i : server.store.table("ballVoteItems").values()) {
			if (i.optLong("abBallVoteId") == voteId && i.optString("name").equals(name)) return i.optLong("id");
		}
		throw new AssertionError("no item " + name);
	}

	@Test
	public void theManagerEditsAPollAndDeletesIt() {
		AbUser p = signIn("rp2p");
		AbUser m = signIn("rp2m");
		long id = match("rp2", m, p);
		long vote = poll(m, id, "谁进球多", "A", "B", "C");
		// A player's vote is recorded before the edit so that the test can show that editing
		// clears it.
		ok(post("/abBall/vote.do", "sessionCode", p.getSessionCode(), "abBallVoteId", "" + vote,
				"abBallVoteItemIds", "" + item(vote, "C")));
		ActivityController<FightRecordActivity> review = open(m, id);
		ListView list = list(polls(review), 1);
		row(list, 0).findViewById(R.id.voteEdit).performClick();
		AddCareerVoteActivity screen = next(review.get(), AddCareerVoteActivity.class);
		// The editor loads the poll's three options asynchronously, so the test waits for them
		// before renaming.
		waitFor(() -> ((AbsListView) screen.findViewById(R.id.lvItem)).getAdapter().getCount() == 3);
		assertEquals("谁进球多", text(screen, R.id.voteTitle));
		// In edit mode the publish button carries the submit label.
		assertEquals("提交", text(screen, R.id.release_btn));
		option(screen, 0, "A1");
		// Position 2 is C; deleting it leaves A1 and B, and the option added next takes position 2
		// again, where it is named D.
		option(screen, 2, null);
		screen.findViewById(R.id.voteAddItemIb).performClick();
		option(screen, 2, "D");
		// Toggling multi-select turns the stored "S" poll into "M".
		screen.findViewById(R.id.multiSelect).performClick();
		screen.findViewById(R.id.release_btn).performClick();
		waitFor(screen::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.store.table("ballVotes").get(vote);
		assertEquals("M", stored.optString("voteType"));
		assertEquals(Set.of("A1", "B", "D"), Set.copyOf(items(id)));
		// Saving the edit removes every vote cast on the poll, so the earlier vote for C is gone.
		assertEquals(0, server.store.table("ballVoteUsers").values().stream().filter(b -> b.optLong("abBallVoteId") == vote).count());
		review.pause().resume();
		// The same list view is reused after the reload, and all three options drop back to 0%.
		waitFor(() -> options(list, 0).equals(Set.of("A1 0%", "B 0%", "D 0%")));

		row(list, 0).findViewById(R.id.voteDelete).performClick();
		// Deletion goes through a confirmation dialog; the poll and all its options leave the
		// store, and the page falls back to the empty-list message.
		confirm();
		waitFor(() -> text(polls(review), R.id.tv_load_fail).equals("暂无数据"));
		assertEquals("删除投票成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, of("ballVotes", id).size());
		assertEquals(0, items(id).size());
	}

	@Test
	public void anArchivedReviewShowsItsPollResultsAndIsReadOnlyOnEveryTab() {
		AbUser p = signIn("rp3p");
		AbUser m = signIn("rp3m");
		long id = match("rp3", m, p);
		long vote = poll(m, id, "最佳", "A", "B");
		ok(post("/abBall/vote.do", "sessionCode", p.getSessionCode(), "abBallVoteId", "" + vote,
				"abBallVoteItemIds", "" + item(vote, "A")));
		// Closing the schedule archives the review after the vote for A has been cast.
		ok(post("/abBall/close.do", "sessionCode", m.getSessionCode(), "abBallTeamScheduleId", "" + id));
		ActivityController<FightRecordActivity> review = open(m, id);
		View closed = polls(review);
		ListView shown = list(closed, 1);
		// On an archived review the add and vote controls are hidden, while the results still
		// show.
		assertEquals(View.GONE, closed.findViewById(R.id.voteAdd).getVisibility());
		assertEquals(View.GONE, row(shown, 0).findViewById(R.id.vote).getVisibility());
		assertEquals(Set.of("A 100%", "B 0%"), options(shown, 0));
		// The other tabs lose their save and add controls as well.
		assertEquals(View.GONE, page(review.get(), R.id.career_tv_information, DataFragment.class)
				.findViewById(R.id.careerDataSave).getVisibility());
		assertEquals(View.GONE, page(review.get(), R.id.career_tv_method, MethodFragment.class)
				.findViewById(R.id.add_tibu).getVisibility());
		assertEquals(View.GONE, page(review.get(), R.id.career_tv_event, EventFragment.class)
				.findViewById(R.id.career_event_add).getVisibility());
		// The server refuses both votes and new events on an archived review with the same
		// archived message.
		assertEquals("复盘已归档", refusal(post("/abBall/vote.do", "sessionCode", m.getSessionCode(), "abBallVoteId", "" + vote,
				"abBallVoteItemIds", "" + item(vote, "B"))));
		assertEquals("复盘已归档", refusal(post("/abBall/addBallEvent.do", "sessionCode", m.getSessionCode(),
				"abBallTeamScheduleId", "" + id, "time", "5", "type", "G", "memberName", "rp3m", "message", "进球")));
	}
}
