/*
 * Creates and edits campaigns through CampaignCreateActivity and checks what reached the server's
 * "events" table. Creation runs in the screen's order: pictures on step one, then the text fields,
 * the nature dialog, the city picker and the closing-time dialog on step two, then save or
 * release. `pickPicture` answers the gallery request with a small PNG written to disk. `touch`
 * sends raw motion events to fields that react to touches rather than clicks. Further tests cover
 * editing and then publishing a draft, and a user who may not create being shown the conditions.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignCreateActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignCurrentCityActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CampaignCreateTest extends CampaignFixture {

	/**
	 * Sends one motion event at (1,1) with identical down and event times.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/**
	 * Sets the EditText with the given id on the given activity.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks a small real picture from the gallery the tapped view opened. */
	private static void pickPicture(CampaignCreateActivity create, int view) throws Exception {
		create.findViewById(view).performClick();
		Intent gallery = nextStarted(create);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real 8 by 8 PNG written with ImageIO on the host gives the screen a readable file
		// behind the returned URI.
		File png = File.createTempFile("i5pic", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	@Test
	public void aTeamManagerCreatesADraftWithPicturesCityAndClosingTime() throws Exception {
		AbUser me = signIn("i5maker");
		// The maker manages a team of five; the maker is then signed in again after the members,
		// so the screens below run as the maker.
		team(me, "i5五人队", signIn("i5m1"), signIn("i5m2"), signIn("i5m3"), signIn("i5m4"));
		signIn("i5maker");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.campaignCreateAddIv).performClick();
		Intent asked = nextStarted(main);
		assertEquals(CampaignCreateActivity.class.getName(), asked.getComponent().getClassName());
		CampaignCreateActivity create = Robolectric.buildActivity(CampaignCreateActivity.class, asked).setup().get();

		pickPicture(create, R.id.campaignCreatePoster);
		pickPicture(create, R.id.campaignCreateLogo);
		// Once a logo is picked, the placeholder content over it is hidden.
		assertEquals(View.GONE, create.findViewById(R.id.campaignCreateLogoContent).getVisibility());
		create.findViewById(R.id.campaignCreateStep1NextBtn).performClick();

		type(create, R.id.campaignCreateName, "i5新建杯");
		type(create, R.id.campaignCreateSponsor, "i5体育局");
		type(create, R.id.campaignCreateCoSponsor, "i5足协");
		type(create, R.id.campaignCreateVenue, "奥体中心");
		((Spinner) create.findViewById(R.id.campaignCreateRankingRulesSp)).setSelection(1);
		// publishing needs the nature and the city: refused on the screen
		create.findViewById(R.id.campaignCreateStep2ReleaseBtn).performClick();
		// Release with the nature and city still unset is refused with a toast, before anything is
		// sent.
		waitForToast("请填写完整信息！");

		create.findViewById(R.id.campaignCreateStep2NatureRl).performClick();
		((Spinner) create.findViewById(R.id.campaignCreateLevelSp)).setSelection(2);
		((Spinner) create.findViewById(R.id.campaignCreateAreaSp)).setSelection(3);
		create.findViewById(R.id.campaignCreateNatureConfirm).performClick();

		// one tap on the city opens one city screen
		View city = create.findViewById(R.id.campaignCreateCity);
		touch(city, MotionEvent.ACTION_DOWN);
		touch(city, MotionEvent.ACTION_UP);
		Intent cityAsked = shadowOf(create).getNextStartedActivity();
		// A down and an up on the city field together start exactly one screen; a second read
		// finds nothing pending.
		assertNull(shadowOf(create).getNextStartedActivity());
		CampaignCurrentCityActivity picker = Robolectric.buildActivity(CampaignCurrentCityActivity.class, cityAsked).setup().get();
		TextView located = picker.findViewById(R.id.campaignAddressListLocationText);
		waitFor(() -> located.getText().toString().equals("深圳市"));
		located.performClick();
		// Tapping the located city finishes the picker with it, and that result is handed back to
		// the create screen.
		shadowOf(create).receiveResult(cityAsked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		touch(create.findViewById(R.id.campaignCreateClosingTime), MotionEvent.ACTION_DOWN);
		// The touch only queues the date-time dialog fragment; executing pending transactions lets
		// it be found by its tag now.
		create.getSupportFragmentManager().executePendingTransactions();
		Dialog dialog = ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("slideDateTimePicker")).getDialog();
		((DatePicker) dialog.findViewById(R.id.slideDatePicker)).updateDate(2030, 4, 20);
		((TimePicker) dialog.findViewById(R.id.slideTimePicker)).setHour(18);
		((TimePicker) dialog.findViewById(R.id.slideTimePicker)).setMinute(30);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(create, R.id.campaignCreateClosingTime).equals("2030-05-20 18:30"));

		create.findViewById(R.id.campaignCreateStep2SaveBtn).performClick();
		// Saving as a draft finishes the screen once the server has answered.
		waitFor(create::isFinishing);
		JSONObject saved = server.store.table("events").get(id("events", "i5新建杯"));
		for (String[] kv : new String[][] {{"status", "D"}, {"sponsor", "i5体育局"}, {"level", "市级"}, {"area", "华东"},
				{"city", "深圳市"}, {"cutOffDateTime", "2030-05-20 18:30"}, {"rankingRules", "SSN"}}) {
			assertEquals(kv[1], saved.getString(kv[0]));
		}
		// Both pictures are stored as addresses under the test server's root, so both uploads
		// reached it.
		assertTrue(saved.getString("banner").startsWith(server.root()) && saved.getString("logo").startsWith(server.root()));
		assertEquals(me.getId(), saved.getLong("createUserId"));
	}

	@Test
	public void theManagerEditsTheDraftAndPublishesIt() throws Exception {
		AbUser me = signIn("i5editor");
		long id = event(me, "i5草稿杯", "太原市", "D");
		// The detail screen is opened through CampaignDetailTest's helper, and its manager flag is
		// set only after the server's reply.
		CampaignDetailTabActivity tab = CampaignDetailTest.detail(me, id);
		waitFor(() -> CampaignDetailTabActivity.isManager);
		tab.findViewById(R.id.manage_iv).performClick();
		tab.findViewById(R.id.editButton).performClick();
		Intent asked = nextStarted(tab);
		assertEquals("modify", asked.getStringExtra("modify"));

		CampaignCreateActivity edit = Robolectric.buildActivity(CampaignCreateActivity.class, asked).setup().get();
		TextView name = edit.findViewById(R.id.campaignCreateName);
		// The edit screen fills its fields after a load, so the name is polled before the other
		// fields are checked.
		waitFor(() -> name.getText().toString().equals("i5草稿杯"));
		assertEquals("太原市", text(edit, R.id.campaignCreateCity));
		assertEquals("2030-06-01 18:00", text(edit, R.id.campaignCreateClosingTime));
		// A draft can still be saved as a draft, so the save button shows.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.campaignCreateStep2SaveBtn).getVisibility());
		name.setText("i5发布杯");
		edit.findViewById(R.id.campaignCreateStep2ReleaseBtn).performClick();
		waitFor(edit::isFinishing);
		JSONObject saved = server.store.table("events").get(id);
		// Releasing keeps the edited name, sets the status to V and keeps the city.
		assertEquals("i5发布杯 V 太原市", saved.getString("name") + " " + saved.getString("status") + " " + saved.getString("city"));

		// a published campaign cannot go back to draft
		CampaignCreateActivity again = Robolectric.buildActivity(CampaignCreateActivity.class, asked).setup().get();
		// Opening the same edit request again for the now published campaign hides the save
		// button.
		waitFor(() -> again.findViewById(R.id.campaignCreateStep2SaveBtn).getVisibility() == View.GONE);
	}

	@Test
	public void aUserWhoMayNotCreateIsToldTheConditions() {
		signIn("i5noteam");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.campaignCreateAddIv).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("创建赛事必须具备条件", text(dialog.getWindow().getDecorView(), R.id.dialogTipsTitle));
		// A user with no team is shown the conditions dialog and no creation screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
