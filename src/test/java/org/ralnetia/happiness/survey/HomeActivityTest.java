/*
 * Robolectric tests of the home screen. They cover the sync row's counter of stored surveys, and
 * the profile screen opened on the first start only. Further tests check the view intents for the
 * Hindi and Kannada forms and the programme row, and the disclaimer dialog. The rest cover the
 * exit confirmation on back and the sync row with no connection and with nothing stored.
 */
package org.ralnetia.happiness.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralnetia.happiness.survey.TestSupport.context;
import static org.ralnetia.happiness.survey.TestSupport.dialogTitled;
import static org.ralnetia.happiness.survey.TestSupport.launch;
import static org.ralnetia.happiness.survey.TestSupport.press;
import static org.ralnetia.happiness.survey.TestSupport.row;
import static org.ralnetia.happiness.survey.TestSupport.setConnected;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnetia.mobile.happiness.survey.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startCountsStoredSurveysAndOpensTheProfileOnTheFirstStartOnly() {
		// Two rows are stored through DatabaseHandler before home starts, so its counter reads 2.
		DatabaseHandler db = new DatabaseHandler(context());
		db.createTable(context());
		db.NewSurveyData(row("Asha"));
		db.NewSurveyData(row("Ravi"));

		HomeActivity home = launch(HomeActivity.class);
		assertEquals("Sync Offline Surveys(2)", ((TextView) home.findViewById(R.id.tvHomeUploadOffline)).getText().toString());
		// No not_first_run preference is set, so the first launch opens ProfileActivity with
		// first_run true. The second launch opens nothing, which shows the first launch recorded
		// the start.
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("first_run", false));

		HomeActivity again = launch(HomeActivity.class);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void hindiAndKannadaOpenTheirFormsAndTheProgrammeRowTheStore() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		// The first-start profile intent is taken off the queue, so the next call returns the form
		// viewer intent.
		shadowOf(home).getNextStartedActivity();
		String[] expected = { "HINDI_FORM_ID_PLACEHOLDER/viewform", "KANNADA_FORM_ID_PLACEHOLDER/viewform" };
		// Items 1 and 2 of the language dialog are checked here; item i must open expected[i - 1],
		// so item 2 opens the Kannada form.
		for (int item = 1; item <= 2; item++) {
			home.findViewById(R.id.rlSurvey).performClick();
			shadowOf(dialogTitled("Select Language")).clickOnItem(item);
			Intent viewer = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals("https://docs.google.com/forms/d/" + expected[item - 1], viewer.getDataString());
		}

		home.findViewById(R.id.rlFindHappinessProgram).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.programcenters", store.getDataString());
	}

	@Test
	public void disclaimerShowsTheConfidentialityNote() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		home.findViewById(R.id.rlDisclaimer).performClick();
		AlertDialog dialog = dialogTitled("Disclaimer");
		assertEquals("Information shared by you will be kept confidential.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backAsksBeforeExitYesFinishesNoStays() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		home.onBackPressed();
		// The negative button keeps home open; only the positive one finishes it.
		press(dialogTitled("EXIT APP?"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		home.onBackPressed();
		press(dialogTitled("EXIT APP?"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void syncWithoutConnectionOffersRetryAndWithNothingStoredSaysSo() throws Exception {
		// Connection is off before launch, so the sync click shows the error with RE-TRY on its
		// neutral button.
		setConnected(false);
		HomeActivity home = launch(HomeActivity.class);
		home.findViewById(R.id.rlUploadOfflineData).performClick();
		AlertDialog uhOh = dialogTitled("Uh-Oh!");
		assertEquals("RE-TRY", uhOh.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		// Connection is restored before the retry, and since the table is empty the latest dialog
		// says everything was submitted.
		setConnected(true);
		press(uhOh, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("All offline survey is already submitted.", shadowOf(done).getMessage().toString());
	}
}
