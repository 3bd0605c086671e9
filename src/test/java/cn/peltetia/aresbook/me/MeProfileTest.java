/*
 * Robolectric tests for the Me area: the profile screen, its edit, city, photo and mobile-binding
 * screens, the three "my circle" lists, settings with password change and logout, and the login
 * agreement. Each test signs a user in, seeds data through post() calls to the server inherited
 * from AppTest, then clicks through real activities. Navigation follows one pattern: nextStarted
 * reads the intent a screen just started, and open (shared from MeFriendsTest) builds the target
 * activity from it. Results from pickers, the gallery, the camera and the crop screen are handed
 * back by hand with receiveResult. Assertions read the server's store tables to check what was
 * actually persisted.
 */
package cn.peltetia.aresbook.me;

import static cn.peltetia.aresbook.me.MeFriendsTest.account;
import static cn.peltetia.aresbook.me.MeFriendsTest.click;
import static cn.peltetia.aresbook.me.MeFriendsTest.open;
import static cn.peltetia.aresbook.me.MeFriendsTest.rows;
import static cn.peltetia.aresbook.me.MeFriendsTest.teamId;
import static cn.peltetia.aresbook.me.MeFriendsTest.text;
import static cn.peltetia.aresbook.me.MeFriendsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignCurrentCityActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsPostActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.activity.me.*;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.me.MeMainFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.model.CityModel;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** My profile and its edit screens, my circle lists, settings, logout, agreement. */
public class MeProfileTest extends AppTest {

	/**
	 * Looks the user up by id in the server's users table, so assertions see what was saved rather
	 * than what a screen shows.
	 */
	private static JSONObject serverUser(AbUser u) {
		return server.store.users.get(u.getId());
	}

	/** The profile screen as the Me tab opens it, once loaded. */
	private static ActivityController<PersonalInfoActivity> profileScreen(AbUser me) {
		// Carries the same sessionCode and token extras the Me tab sends, so the screen can load
		// the user from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)
				.putExtra("sessionCode", me.getSessionCode()).putExtra("token", me.getToken());
		ActivityController<PersonalInfoActivity> screen = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup();
		// The load counts as done when UserController's cached user has a createTime; without this
		// wait, callers would race the fetch.
		waitFor(() -> UserController.getInstance(screen.get()).getUserInfo().getCreateTime() != null);
		return screen;
	}

	/**
	 * Shorthand for tests that need no later lifecycle calls on the profile screen.
	 */
	private static PersonalInfoActivity profile(AbUser me) {
		return profileScreen(me).get();
	}

	@Test
	public void myProfileFromTheMeTabShowsMyDataAndTeamsAndOpensATeam() throws Exception {
		AbUser me = signIn("i11pm_me");
		// Seeds the profile before any screen opens, so the first load already has it; the city is
		// sent as the pinyin "beijing", which the screen shows as 北京.
		post("/abUser/editProfile.do", "sessionCode", me.getSessionCode(), "name", "王明", "nickName", "小明", "age",
				"20", "sex", "M", "heavyFoot", "左脚", "height", "175", "weight", "65", "city", "beijing");
		post("/abTeam/addTeam.do", "sessionCode", me.getSessionCode(), "name", "i11队一");
		post("/abTeam/addTeam.do", "sessionCode", me.getSessionCode(), "name", "i11队二");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me_htv);
		// Tapping the Me tab swaps in MeMainFragment asynchronously, so the test waits before
		// reading its list.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MeMainFragment);
		ListView meList = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView()
				.findViewById(R.id.me_friend_lv);
		// Row 0 is built straight from the adapter and its me_info_rl clicked; that click is what
		// starts PersonalInfoActivity.
		meList.getAdapter().getView(0, null, meList).findViewById(R.id.me_info_rl).performClick();
		PersonalInfoActivity info = open(PersonalInfoActivity.class, nextStarted(main));
		waitFor(() -> text(info, R.id.personalName).equals("小明"));
		assertEquals("北京", text(info, R.id.personalAddr_shen));
		ViewGroup tabs = info.findViewById(R.id.personalInfoTab);
		StringBuilder tags = new StringBuilder();
		// Reads the children at indexes 0, 2, 4 and so on; the expected text shows the sex symbol
		// joined to the age, then foot, height with cm and weight with kg, each followed by a
		// space.
		for (int i = 0; i < tabs.getChildCount(); i += 2) tags.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
		assertEquals("♂20 左脚 175cm 65kg ", tags.toString());
		assertEquals("王明", UserController.getInstance(info).getUserInfo().getName());

		ListView teams = info.findViewById(R.id.personalMyTeamLV);
		// Both created teams are listed, in creation order, so row 1 is 队二.
		assertEquals(2, rows(teams).size());
		assertEquals("i11队二", text(rows(teams).get(1), R.id.myteam_item_name));
		// The circle list always has three rows, the three actions tested in
		// myCircleListsShowMyPostsMyRepliesAndThePraiseOfMe.
		assertEquals(3, rows(info.findViewById(R.id.personalMyCircleLV)).size());
		teams.performItemClick(rows(teams).get(1), 1, 1);
		Intent team = nextStarted(info);
		assertEquals(TeamIntroActivity.class.getName(), team.getComponent().getClassName());
		long teamId = teamId("i11队二");
		// The team id and creator id travel as string extras, not longs.
		assertEquals("" + teamId, team.getStringExtra("id"));
		assertEquals("" + me.getId(), team.getStringExtra("createUserId"));
	}

	@Test
	public void editingMyProfileSavesTheFormACityFromThePickerAndAGalleryPhoto() throws Exception {
		AbUser me = signIn("i11pe_me");
		PersonalInfoActivity info = profile(me);
		click(info, R.id.personalInfoRl);
		PersonalInfoModifyActivity modify = open(PersonalInfoModifyActivity.class, nextStarted(info));

		// A nickname of a single space counts as empty: the save is refused with a toast and the
		// server keeps the sign-in name.
		type(modify, R.id.modifyDataNickname, " ");
		click(modify, R.id.modifyDataSave);
		waitForToast("请填写昵称和姓名！");
		assertEquals("i11pe_me", serverUser(me).getString("nickName"));

		type(modify, R.id.modifyDataNickname, "阿飞");
		type(modify, R.id.modifyDataAge, "30");
		type(modify, R.id.modifyDataHeightTv, "180");
		((Spinner) modify.findViewById(R.id.modifyDataSex)).setSelection(1);

		// city: the picker, opened by touching the city
		modify.findViewById(R.id.modifyDataCity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent toCity = nextStarted(modify);
		CampaignCurrentCityActivity picker = open(CampaignCurrentCityActivity.class, toCity);
		ListView cities = picker.findViewById(R.id.selectCityList);
		int at = 0;
		while (!((CityModel) cities.getAdapter().getItem(at + 1)).getCityName().equals("杭州市")) at++;
		cities.performItemClick(null, at + 1, at + 1);
		// The picker finishes with result code 55, and the test relays that result and its intent
		// to the edit screen itself.
		assertEquals(55, shadowOf(picker).getResultCode());
		shadowOf(modify).receiveResult(toCity, 55, shadowOf(picker).getResultIntent());
		assertEquals("杭州市", text(modify, R.id.modifyDataCity));

		// head photo: gallery, then the crop screen's bitmap
		click(modify, R.id.modifyDataHead);
		// The head photo menu appears as a popup window; item 0 is the gallery choice.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		Intent gallery = nextStarted(modify);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real JPEG file is written so the returned file Uri points at content that can be
		// decoded.
		File picked = File.createTempFile("i11head", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A gallery result leads the screen to start a crop intent; the bitmap in the crop
		// result's "data" extra becomes the head image.
		Intent crop = nextStarted(modify);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(modify).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));

		click(modify, R.id.modifyDataSave);
		waitFor(modify::isFinishing);
		JSONObject saved = serverUser(me);
		assertEquals("阿飞", saved.getString("nickName"));
		assertEquals(30, saved.getInt("age"));
		// Spinner position 1 is saved as "F".
		assertEquals("F", saved.getString("sex"));
		assertEquals("180", saved.getString("height"));
		// The city is saved as the pinyin at the same index in cityPinyinList as the chosen name
		// in cityNameList.
		assertEquals(AbConstants.cityPinyinList.get(AbConstants.cityNameList.indexOf("杭州市")), saved.getString("city"));
		// An http address in headImg shows that the cropped bitmap was uploaded and its address
		// saved.
		assertTrue(saved.getString("headImg").startsWith("http"));
		// The profile screen opened earlier sees the new nickname through UserController's cached
		// user.
		waitFor(() -> "阿飞".equals(UserController.getInstance(info).getUserInfo().getNickName()));
	}

	/**
	 * The device's media provider: the platform has it scan the file a camera is sent to write (for
	 * apps targeting below API 30) and sends the Uri it answers; this one answers the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * Only call is used; every data operation answers null or zero.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aCameraPhotoBecomesMyHeadImageOnceACardIsIn() throws Exception {
		// Registered under MediaStore's authority before the screens start, so the media scan a
		// camera request triggers reaches MediaScanner.call.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AbUser me = signIn("i11pk_me");
		ActivityController<PersonalInfoActivity> screen = profileScreen(me);
		click(screen.get(), R.id.personalInfoRl);
		PersonalInfoModifyActivity modify = open(PersonalInfoModifyActivity.class, nextStarted(screen.get()));
		// First pass with no card mounted: only a toast, no camera intent. Second pass with
		// MEDIA_MOUNTED starts the camera, which is why the next started intent after the loop is
		// the camera one.
		for (boolean card : new boolean[] {false, true}) {
			if (card) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			click(modify, R.id.modifyDataHead);
			ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lv);
			menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		}
		waitForToast("未找到存储卡，无法存储照片！");
		Intent camera = nextStarted(modify);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output Uri is a file path; the test writes a JPEG there, standing in for the camera.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no data, so the screen must rely on the output Uri it chose,
		// which the crop intent's data confirms.
		shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(modify);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		shadowOf(modify).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));

		click(modify, R.id.modifyDataSave);
		waitFor(modify::isFinishing);
		assertTrue(serverUser(me).getString("headImg").startsWith("http"));
		// Pausing and resuming makes the profile reload; the head counts as shown only once a
		// 48-pixel-wide bitmap, the size of the crop result, is drawn.
		screen.pause().resume();
		ImageView head = screen.get().findViewById(R.id.personalHead);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the picture loader hands over every 200 ms
			return head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48;
		});
	}

	@Test
	public void aLocatedCityOutsideTheListIsLeftOutOfTheSave() throws Exception {
		AbUser me = signIn("i11pc_me");
		// Starts with city "beijing" so the test can show that the save keeps it.
		post("/abUser/editProfile.do", "sessionCode", me.getSessionCode(), "name", "n", "nickName", "n", "city", "beijing");
		PersonalInfoActivity info = profile(me);
		click(info, R.id.personalInfoRl);
		PersonalInfoModifyActivity modify = open(PersonalInfoModifyActivity.class, nextStarted(info));
		assertEquals("北京", text(modify, R.id.modifyDataCity));
		modify.findViewById(R.id.modifyDataCity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent toCity = nextStarted(modify);
		// The picker reports this system property as the located city; it is cleared in finally so
		// later tests don't inherit 火星市.
		System.setProperty("aresbook.location.city", "火星市");
		try {
			CampaignCurrentCityActivity picker = open(CampaignCurrentCityActivity.class, toCity);
			waitFor(() -> text(picker, R.id.campaignAddressListLocationText).equals("火星市"));
			// Clicking the located city label makes it the picker's result.
			click(picker, R.id.campaignAddressListLocationText);
			shadowOf(modify).receiveResult(toCity, 55, shadowOf(picker).getResultIntent());
		} finally {
			System.clearProperty("aresbook.location.city");
		}
		assertEquals("火星市", text(modify, R.id.modifyDataCity));
		click(modify, R.id.modifyDataSave);
		waitFor(modify::isFinishing);
		// 火星市 is not in the city list, so no pinyin is found and the save keeps the server's
		// earlier "beijing".
		assertEquals("beijing", serverUser(me).getString("city"));
	}

	@Test
	public void bindingAMobileNeedsTheSmsCode() throws Exception {
		AbUser me = signIn("i11pb_me");
		PersonalInfoActivity info = profile(me);
		click(info, R.id.personalInfoRl);
		ActivityController<PersonalInfoModifyActivity> modifyCtl =
				Robolectric.buildActivity(PersonalInfoModifyActivity.class, nextStarted(info)).setup();
		PersonalInfoModifyActivity modify = modifyCtl.get();
		click(modify, R.id.bindingMobileRl);
		PersonalBindingMobileActivity bind = open(PersonalBindingMobileActivity.class, nextStarted(modify));

		// Seven digits fail the format check, with a toast and no code sent.
		type(bind, R.id.bindingPhoneEt, "1380000");
		click(bind, R.id.bindingSendValidCodeBtn);
		waitForToast("请输入正确手机号码");
		type(bind, R.id.bindingPhoneEt, "13800002222");
		click(bind, R.id.bindingSendValidCodeBtn);
		waitFor(() -> text(bind, R.id.bindingSendValidCodeBtn).startsWith("正在发送"));
		String code = server.store.smsCodes.get("13800002222");
		// The wrong code is 000000, or 111111 when the real code happens to be 000000, so it
		// always differs from the sent one.
		type(bind, R.id.bindingValidCodeEt, code.equals("000000") ? "111111" : "000000");
		click(bind, R.id.bindingConfirmBtn);
		waitForToast("验证码错误");
		// A rejected code leaves the server's mobile as an empty string.
		assertEquals("", serverUser(me).getString("mobile"));

		type(bind, R.id.bindingValidCodeEt, code);
		click(bind, R.id.bindingConfirmBtn);
		waitFor(() -> "13800002222".equals(serverUser(me).optString("mobile")));
		// The bound number is written to the static staticMobile; pausing and resuming the edit
		// screen makes it show that value in bindingMobile.
		waitFor(() -> "13800002222".equals(PersonalInfoModifyActivity.staticMobile));
		modifyCtl.pause().resume();
		assertEquals("13800002222", text(modify, R.id.bindingMobile));
	}

	@Test
	public void myCircleListsShowMyPostsMyRepliesAndThePraiseOfMe() throws Exception {
		JSONObject other = account("i11pp_other");
		AbUser me = signIn("i11pp_me");
		// Uses whichever circle the store's circles table yields first.
		long circle = server.store.table("circles").keySet().iterator().next();
		post("/abCircle/addPost.do", "sessionCode", me.getSessionCode(), "circleId", "" + circle, "title", "约球", "content", "周六踢球");
		post("/abCircle/addPost.do", "sessionCode", me.getSessionCode(), "circleId", "" + circle, "title", "战报", "content", "三比一");
		post("/abCircle/addPost.do", "sessionCode", other.getString("sessionCode"), "circleId", "" + circle, "title", "他的", "content", "他的帖");
		long myPost = 0, otherPost = 0;
		// Finds post ids by title and author, since the add calls return nothing the test reads.
		for (JSONObject p : server.store.table("circlePosts").values()) {
			if (p.getString("title").equals("约球") && p.getLong("abUserId") == me.getId()) myPost = p.getLong("id");
			if (p.getString("title").equals("他的") && p.getLong("abUserId") == other.getLong("id")) otherPost = p.getLong("id");
		}
		post("/abCircle/comment.do", "sessionCode", me.getSessionCode(), "postId", "" + otherPost, "content", "好帖");
		post("/abCircle/praise.do", "sessionCode", other.getString("sessionCode"), "id", "" + myPost, "type", "P");

		PersonalInfoActivity info = profile(me);
		ListView circleRows = info.findViewById(R.id.personalMyCircleLV);
		// Each row holds a bar title, then the text expected in the first list row; length minus
		// one is the row count, 2 posts, 1 reply, 1 praise. Newest posts come first, so 战报
		// precedes 约球.
		String[][] expected = {{"我的帖子", "战报", "约球"}, {"我的回复", "好帖"}, {"赞我的", "周六踢球"}};
		for (int action = 0; action < 3; action++) {
			circleRows.performItemClick(rows(circleRows).get(action), action, action);
			Intent intent = nextStarted(info);
			// The row index is passed as the "action" extra that chooses the list.
			assertEquals(action, intent.getIntExtra("action", -1));
			PersonalInfoMyCircleDetailsActivity list = open(PersonalInfoMyCircleDetailsActivity.class, intent);
			assertEquals(expected[action][0], text(list, R.id.personalCircleBarTitle));
			ListView lv = ((PullToRefreshListView) list.findViewById(R.id.circleDetailsLv)).getRefreshableView();
			int n = expected[action].length - 1;
			// Rows are counted without the header and footer views the pull-to-refresh list adds.
			waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount()
					- lv.getFooterViewsCount() == n);
			int first = lv.getHeaderViewsCount();
			String shown = action == 0
					? text(lv.getAdapter().getView(first, null, lv), R.id.circle_post_title)
					: text(lv.getAdapter().getView(first, null, lv), R.id.circle_theme_details_itemdetails_comment_content);
			assertTrue(shown, shown.endsWith(expected[action][1]));
			if (action == 0) {
				// The second post row is 约球, so opening it must carry myPost as postId.
				lv.performItemClick(lv.getAdapter().getView(first + 1, null, lv), first + 1, first + 1);
				Intent post = nextStarted(list);
				assertEquals(CircleDetailsPostActivity.class.getName(), post.getComponent().getClassName());
				assertEquals(myPost, post.getLongExtra("postId", 0));
			}
		}
	}

	@Test
	public void settingsChangeThePasswordOnlyWithTheOldOneShowAboutAndLogOut() throws Exception {
		AbUser me = signIn("i11ps_me");
		PersonalInfoActivity info = profile(me);
		click(info, R.id.personalSettingBtn);
		PersonalInfoSettingActivity settings = open(PersonalInfoSettingActivity.class, nextStarted(info));
		// The setting screen shows createTime exactly as the server stores it.
		assertEquals(serverUser(me).getString("createTime"), text(settings, R.id.createTimeTv));

		click(settings, R.id.about);
		PersonalInfoSettingAboutActivity about = open(PersonalInfoSettingAboutActivity.class, nextStarted(settings));
		click(about, R.id.settingBarBrackIV);
		assertTrue(about.isFinishing());

		click(settings, R.id.modify);
		PersonalInfoSettingChangePasswordActivity change =
				open(PersonalInfoSettingChangePasswordActivity.class, nextStarted(settings));
		type(change, R.id.oldPassword, "wrong1");
		type(change, R.id.newPassword1, "secret2");
		// Mismatched new passwords are caught on the device before any request.
		type(change, R.id.newPassword2, "secret3");
		click(change, R.id.sure);
		waitForToast("您两次输入的密码不一样！");
		type(change, R.id.newPassword2, "secret2");
		click(change, R.id.sure);
		// A wrong old password is refused by the server, and the toast shows its code and message;
		// the stored password stays secret1.
		waitForToast("200 : 原密码错误");
		assertEquals("secret1", server.store.passwords.get(me.getId()));
		type(change, R.id.oldPassword, "secret1");
		click(change, R.id.sure);
		waitForToast("用户密码已修改！");
		assertTrue(change.isFinishing());
		assertEquals("secret2", server.store.passwords.get(me.getId()));

		// Logout clears the cached user at once, starts MainActivity and ends the server session;
		// a fresh MainActivity then sends the Me tab to LoginActivity.
		click(settings, R.id.settingLogout);
		assertNull(UserController.getInstance(settings).getUserInfo());
		assertEquals(MainActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		waitForToast("用户已退出，请重新登录！");
		assertTrue(!server.store.sessions.containsKey(me.getSessionCode()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me_htv);
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void theLoginScreenShowsTheRegistrationAgreement() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.appAgreement);
		Intent intent = nextStarted(login);
		assertEquals(LoginRegisterAgreement.class.getName(), intent.getComponent().getClassName());
		LoginRegisterAgreement agreement = open(LoginRegisterAgreement.class, intent);
		assertTrue(text(agreement, R.id.title).startsWith("用户注册及使用APP隐私协议"));
		// The length check only shows that the agreement body was filled in.
		assertTrue(text(agreement, R.id.agreement).length() > 100);
	}
}
