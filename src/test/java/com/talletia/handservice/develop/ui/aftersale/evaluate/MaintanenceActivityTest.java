/*
 * Tests the rating screen for a repair order, started with the order number as an extra.
 * rateAndCommit sets the stars and a comment, checks the character counter and commits. It then
 * idles the main looper every 50 ms until a toast appears or 15 seconds pass, because the reply
 * arrives later. Each test calls it first and then judges the outcome from that toast. Four stars
 * are accepted and close the screen. A commit with zero stars fails, and the button can be used
 * again.
 */
package com.talletia.handservice.develop.ui.aftersale.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.about.UpdateDialogActivity;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaintanenceActivityTest {
	private MaintanenceActivity activity;
	private TextView commit;

	@Before
	public void setUp() {
		Device.setUp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintanenceActivity.class)
				.putExtra("number", "R20141001");
		activity = Robolectric.buildActivity(MaintanenceActivity.class, intent).setup().get();
		commit = activity.findViewById(R.id.as_commit);
	}

	private void rateAndCommit(int stars) throws InterruptedException {
		((RatingBar) activity.findViewById(R.id.as_ratingbar)).setRating(stars);
		((EditText) activity.findViewById(R.id.as_evaluate_edit)).setText("Quick and friendly");
		// The 18 characters of the comment are counted against a limit of 150.
		assertEquals("18/150", ((TextView) activity.findViewById(R.id.as_spare_number)).getText().toString());
		commit.performClick();
		// The button stays disabled while the commit is in flight, and a dialog activity is
		// started with a fixed dialog_key.
		assertFalse(commit.isEnabled());
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(259, dialog.getIntExtra("dialog_key", 0));
		long end = System.currentTimeMillis() + 15000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aRatingIsSentAndTheScreenCloses() throws Exception {
		rateAndCommit(4);
		assertEquals(activity.getString(R.string.as_service_magnitude, "Good"),
				((TextView) activity.findViewById(R.id.as_service_magnitude)).getText().toString());
		assertEquals(activity.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The end of the commit is also announced by a broadcast with the close_loading_dialog
		// action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "close_loading_dialog".equals(i.getAction())));
	}

	@Test
	public void aRefusedRatingCanBeSentAgain() throws Exception {
		rateAndCommit(0);
		assertEquals(activity.getString(R.string.commit_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(commit.isEnabled());
	}
}
