/*
 * Robolectric tests of the feedback screen as it is reached from the home screen's feedback row.
 * Setup marks the first start as done and stores a profile email, then clicks the row and takes
 * the FeedbackStart that home starts. The tests cover three cases: a successful post whose email
 * comes from the profile, the dialogs for a missing field and for a lost connection, and a post
 * that fails or finishes after its screen is destroyed, which must never show the thank-you
 * dialog.
 */
package org.ralnetia.happiness.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.ralnetia.happiness.survey.TestSupport.dialogTitled;
import static org.ralnetia.happiness.survey.TestSupport.finishTasks;
import static org.ralnetia.happiness.survey.TestSupport.forms;
import static org.ralnetia.happiness.survey.TestSupport.formsDown;
import static org.ralnetia.happiness.survey.TestSupport.launch;
import static org.ralnetia.happiness.survey.TestSupport.next;
import static org.ralnetia.happiness.survey.TestSupport.prefs;
import static org.ralnetia.happiness.survey.TestSupport.press;
import static org.ralnetia.happiness.survey.TestSupport.responsesAfter;
import static org.ralnetia.happiness.survey.TestSupport.setConnected;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnetia.mobile.happiness.survey.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import formserver.FormServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackStartTest {

	private FeedbackStart feedback;

	@Before
	public void openFromHome() {
		// not_first_run true keeps HomeActivity from opening the profile screen first, so the next
		// started screen is the feedback one.
		prefs().edit().putBoolean("not_first_run", true).putString("email", "ravi@example.org").commit();
		HomeActivity home = launch(HomeActivity.class);
		home.findViewById(R.id.rlFeedback).performClick();
		feedback = next(home, FeedbackStart.class);
	}

	private EditText field(int id) {
		return (EditText) feedback.findViewById(id);
	}

	@Test
	public void feedbackIsPostedWithTheProfileEmail() throws Exception {
		// The email field comes prefilled from the "email" preference written in setup.
		assertEquals("ravi@example.org", field(R.id.etFeedbackEmail).getText().toString());
		field(R.id.etFeedbackSubject).setText("Ravi");
		field(R.id.etFeedbackMessage).setText("The survey is easy to run.");
		// The response count before the click is the baseline given to responsesAfter, with the
		// number of new responses expected.
		int before = forms().getResponses().size();
		feedback.findViewById(R.id.bFeedbackSubmit).performClick();

		AlertDialog thanks = dialogTitled("Thank You!!");
		FormServer.Response response = responsesAfter(before, 1).get(0);
		assertEquals("FEEDBACK_FORM_ID", response.formId);
		Map<String, List<String>> values = response.values;
		// Each form value is a list; a single field posts a one-element list.
		assertEquals(Arrays.asList("ravi@example.org"), values.get("entry.786725178"));
		assertEquals(Arrays.asList("Ravi"), values.get("entry.1876970453"));
		assertEquals(Arrays.asList("The survey is easy to run."), values.get("entry.1492431964"));
		// Only the thank-you dialog's positive button finishes the screen, with RESULT_OK.
		press(thanks, AlertDialog.BUTTON_POSITIVE);
		assertTrue(feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
	}

	@Test
	public void missingFieldOrConnectionStopsTheFeedback() throws Exception {
		int before = forms().getResponses().size();
		// The message is left empty, so this click stops at the "Forgot Something?" dialog and
		// posts nothing.
		field(R.id.etFeedbackSubject).setText("Ravi");
		feedback.findViewById(R.id.bFeedbackSubmit).performClick();
		dialogTitled("Forgot Something?");

		field(R.id.etFeedbackMessage).setText("Hello");
		// With both fields filled but no connection, the offline dialog offers RE-TRY; the
		// negative button cancels, and no response reaches the server.
		setConnected(false);
		feedback.findViewById(R.id.bFeedbackSubmit).performClick();
		AlertDialog offline = dialogTitled("Unable to connect to Internet!");
		assertEquals("RE-TRY", offline.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(offline, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(before, forms().getResponses().size());
	}

	@Test
	public void feedbackThatFailsOrOutlivesItsScreenIsNotReportedAsSent() throws Exception {
		field(R.id.etFeedbackSubject).setText("Ravi");
		field(R.id.etFeedbackMessage).setText("Hello");
		// formsDown makes the post fail: the error dialog shows and the screen stays open.
		formsDown();
		feedback.findViewById(R.id.bFeedbackSubmit).performClick();
		dialogTitled("Uh-Oh!");
		assertFalse(feedback.isFinishing());

		int before = forms().getResponses().size();
		// A second screen is built directly with Robolectric, not through home.
		ActivityController<FeedbackStart> screen = Robolectric.buildActivity(FeedbackStart.class).setup();
		feedback = screen.get();
		field(R.id.etFeedbackSubject).setText("Ravi");
		field(R.id.etFeedbackMessage).setText("Hello");
		feedback.findViewById(R.id.bFeedbackSubmit).performClick();
		// The screen is destroyed right after the click while the post is under way. The post
		// still arrives, and after finishTasks the latest dialog must not be the thank-you one.
		screen.pause().stop().destroy();
		responsesAfter(before, 1);
		finishTasks();
		assertNotEquals("Thank You!!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}
}
