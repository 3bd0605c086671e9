/*
 * Walks the two multi-step flows reached from a review: the new-match-record wizard, whose four
 * steps end in a popup that starts the offer flow, and the offer flow itself with three steps.
 * Each step is a fragment found by its tag. The next button advances, and its label changes on the
 * last step. The offer flow is also checked across system recreation and after going back one
 * step.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.activity.career.NewFightRecordActivity;
import cn.peltetia.aresbook.activity.career.OfferActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ReviewWizardTest extends ReviewBase {

	/** The view of the step fragment with this tag, once it is shown. */
	private static View step(FragmentActivity screen, String tag) {
		// The fragment must be both present and resumed, since it can be found by tag before its
		// view is ready.
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& screen.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void theNewMatchRecordWizardStepsThroughItsFourStepsToTheOfferPopup() {
		AbUser m = signIn("rw1m");
		long id = match("rw1", m);
		FightRecordActivity review = open(m, id).get();
		review.findViewById(R.id.career_fightrecord_title_rt).performClick();
		NewFightRecordActivity wizard = next(review, NewFightRecordActivity.class);
		View one = step(wizard, "NewFightRecordFragmentSetp1");
		// The first step lists four info rows.
		assertEquals(4, ((AdapterView<?>) one.findViewById(R.id.newfightrecord_info_lv)).getAdapter().getCount());
		wizard.findViewById(R.id.newfightrecord_nextbtn).performClick();
		ViewGroup pitch = step(wizard, "NewFightRecordFragmentSetp2").findViewById(R.id.locker_football);
		// The second step draws eleven players on the pitch.
		assertEquals(11, pitch.getChildCount());
		assertEquals("梅西", text(pitch.getChildAt(0), R.id.textView));
		wizard.findViewById(R.id.newfightrecord_nextbtn).performClick();
		View three = step(wizard, "NewFightRecordFragmentSetp3");
		assertEquals(6, ((AdapterView<?>) three.findViewById(R.id.career_info_lv)).getAdapter().getCount());
		wizard.findViewById(R.id.newfightrecord_nextbtn).performClick();
		step(wizard, "NewFightRecordFragmentSetp4");
		// On the fourth step the next button switches to the start label.
		assertEquals("开启", text(wizard, R.id.newfightrecord_nextbtn));

		wizard.findViewById(R.id.newfightrecord_nextbtn).performClick();
		// The popup is taken as the latest one the application showed; its item starts the offer
		// activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.multitray_tv).performClick();
		assertEquals(OfferActivity.class.getName(), nextStarted(wizard).getComponent().getClassName());
	}

	@Test
	public void theOfferFlowStepsThroughItsThreeStepsAndCloses() {
		OfferActivity offer = Robolectric.buildActivity(OfferActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)).setup().get();
		step(offer, "MatchCommentFragment");
		assertEquals("下一步", text(offer, R.id.offer_next_btn));
		offer.findViewById(R.id.offer_next_btn).performClick();
		step(offer, "PlayerCommentFragment");
		offer.findViewById(R.id.offer_next_btn).performClick();
		step(offer, "AddEventFragment");
		// The last step shows the save label, and saving finishes the activity.
		assertEquals("保存", text(offer, R.id.offer_next_btn));
		offer.findViewById(R.id.offer_next_btn).performClick();
		assertTrue(offer.isFinishing());
	}

	@Test
	public void theOfferFlowStaysOnItsSecondStepWhenTheSystemRecreatesIt() {
		ActivityController<OfferActivity> controller = Robolectric.buildActivity(OfferActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)).setup();
		step(controller.get(), "MatchCommentFragment");
		controller.get().findViewById(R.id.offer_next_btn).performClick();
		step(controller.get(), "PlayerCommentFragment");
		// Recreating the activity after one step must keep two back-stack entries, so the flow
		// resumes on its second step instead of restarting.
		controller.recreate();
		OfferActivity offer = controller.get();
		assertEquals(2, offer.getSupportFragmentManager().getBackStackEntryCount());
		offer.findViewById(R.id.offer_next_btn).performClick();
		step(offer, "AddEventFragment");
		assertEquals("保存", text(offer, R.id.offer_next_btn));
	}

	@Test
	public void backFromTheEventsStepShowsTheHundredAndTwentyPlayerRowsOnce() {
		OfferActivity offer = Robolectric.buildActivity(OfferActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)).setup().get();
		step(offer, "MatchCommentFragment");
		offer.findViewById(R.id.offer_next_btn).performClick();
		step(offer, "PlayerCommentFragment");
		offer.findViewById(R.id.offer_next_btn).performClick();
		step(offer, "AddEventFragment");
		// Going back from the third step shows the player step again; its 120 rows must not be
		// added a second time.
		offer.onBackPressed();
		View players = step(offer, "PlayerCommentFragment");
		assertEquals(120, ((AdapterView<?>) players.findViewById(R.id.career_playerscore_lv)).getAdapter().getCount());
	}
}
