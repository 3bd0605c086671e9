package cn.peltetia.aresbook.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Fixtures and screen helpers shared by the locker team tests. */
abstract class LockerTeamTestBase extends AppTest {

	/** Creates a team on the server as addTeam.do does for the app; gives its id. */
	static long team(AbUser owner, String name, String city, String... friendIds) {
		List<String> form = new ArrayList<>(List.of("sessionCode", owner.getSessionCode(), "name", name,
				"city", city, "foundDate", "2015-3-8", "level", "业余", "industry", "校园", "age", "大学",
				"area", "院校", "description", name + "的简介"));
		for (String id : friendIds) {
			form.add("id");
			form.add(id);
		}
		return data(post("/abTeam/addTeam.do", form.toArray(new String[0]))).optLong("id");
	}

	/** Makes two users friends through the friend request endpoints. */
	static void befriend(AbUser a, AbUser b) {
		post("/abUser/sendFriendRequst.do", "sessionCode", a.getSessionCode(), "userId", "" + b.getId());
		JSONObject reply = post("/abUser/friendRequestList.do", "sessionCode", b.getSessionCode());
		String id = "" + reply.optJSONArray("data").optJSONObject(0).optLong("id");
		post("/abUser/acceptFriendRequest.do", "sessionCode", b.getSessionCode(), "requestId", id);
	}

	static JSONObject data(JSONObject reply) {
		if (!"0".equals(reply.optString("status"))) throw new AssertionError(reply.toString());
		return reply.optJSONObject("data");
	}

	static JSONObject membership(long teamId, long userId) {
		for (JSONObject m : server.store.table("teamMembers").values()) {
			if (m.optLong("abTeamId") == teamId && m.optLong("abUserId") == userId) return m;
		}
		return null;
	}

	/** Opens the locker tab from the main screen and waits for the locker room to show its team. */
	static LockerMainFragment lockerRoom(String title) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_locker_htv).performClick();
		waitFor(() -> shown(main) instanceof LockerMainFragment && title.equals(text(shown(main).getView(),
				R.id.locker_common_title_name)) && ((BaseApplication) main.getApplication()).getMyTeamCount() > 0);
		return (LockerMainFragment) shown(main);
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** The class name of the screen the activity starts next. */
	static String started(Activity from) {
		return nextStarted(from).getComponent().getClassName();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void tap(Fragment page, int id) {
		page.getView().findViewById(id).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows' texts of a list, read through its adapter (header and footer rows included). */
	static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView tv = row.findViewById(textId);
			if (tv != null) texts.add(tv.getText().toString());
		}
		return texts;
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(R.id.lv);
	}

	/** The items of the popup menu last shown. */
	static List<String> popup() {
		return rows(popupList(), R.id.tv);
	}

	/** Picks an item of the popup menu last shown. */
	static void pick(String item) {
		int i = popup().indexOf(item);
		if (i < 0) throw new AssertionError(item + " not in " + popup());
		clickRow(popupList(), i);
	}

	/** Waits for a dialog with the message and presses its positive button. */
	static void confirm(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
				.getLatestAlertDialog()).getMessage() != null && message.equals(shadowOf(ShadowAlertDialog
				.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
