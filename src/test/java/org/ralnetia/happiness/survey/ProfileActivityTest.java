/*
 * Robolectric tests of the profile screen. A saved profile must fill the surveyor fields of survey
 * screen three and the feedback email. A reopened profile must show the saved values and let the
 * teacher answer change. An invalid number must store nothing, and the first-start message must
 * differ from the normal one.
 */
package org.ralnetia.happiness.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.ralnetia.happiness.survey.TestSupport.context;
import static org.ralnetia.happiness.survey.TestSupport.dialogTitled;
import static org.ralnetia.happiness.survey.TestSupport.launch;
import static org.ralnetia.happiness.survey.TestSupport.next;
import static org.ralnetia.happiness.survey.TestSupport.prefs;
import static org.ralnetia.happiness.survey.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnetia.mobile.happiness.survey.R;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * not_first_run skips the automatic first-start profile, so the My Profile row opens it
	 * without first_run.
	 */
	private static ProfileActivity openFromMyProfileRow() {
		prefs().edit().putBoolean("not_first_run", true).commit();
		HomeActivity home = launch(HomeActivity.class);
		home.findViewById(R.id.rlMyProfile).performClick();
		return next(home, ProfileActivity.class);
	}

	@Test
	public void savedProfileFillsSurveyScreenThreeAndFeedback() {
		ProfileActivity profile = openFromMyProfileRow();
		type(profile, R.id.etProfileName, "Ravi Kumar");
		type(profile, R.id.etProfileNumber, "9123456780");
		type(profile, R.id.etProfileEmail, "ravi@example.org");
		((CompoundButton) profile.findViewById(R.id.rbProfileTeacherYes)).setChecked(true);
		// The code is typed after "yes" is checked, and both are saved together with the other
		// fields.
		type(profile, R.id.etProfileCode, "T-17");
		profile.findViewById(R.id.bProfileSave).performClick();
		assertTrue(profile.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		// Screen three launched on its own reads its surveyor fields from the saved preferences.
		SurveyEnglishThird third = launch(SurveyEnglishThird.class);
		assertEquals("Ravi Kumar", text(third, R.id.etEnglishThirdSurveyorName));
		assertEquals("9123456780", text(third, R.id.etEnglishThirdSurveyorPhone));
		assertEquals("ravi@example.org", text(third, R.id.etEnglishThirdSurveyorEmail));
		assertEquals("T-17", text(third, R.id.etEnglishThirdTeacherCode));
		assertTrue(((CompoundButton) third.findViewById(R.id.rbTeacherYes)).isChecked());
		assertEquals("ravi@example.org", text(launch(FeedbackStart.class), R.id.etFeedbackEmail));

		ProfileActivity reopened = openFromMyProfileRow();
		assertEquals("Ravi Kumar", text(reopened, R.id.etProfileName));
		((CompoundButton) reopened.findViewById(R.id.rbProfileTeacherNo)).setChecked(true);
		// Only the radio button changed; saving writes "teacher" false, so screen three then
		// checks its "no" button.
		reopened.findViewById(R.id.bProfileSave).performClick();
		assertTrue(((CompoundButton) launch(SurveyEnglishThird.class).findViewById(R.id.rbTeacherNo)).isChecked());
	}

	@Test
	public void invalidProfileIsNotStored() throws Exception {
		ProfileActivity profile = openFromMyProfileRow();
		type(profile, R.id.etProfileName, "Ravi Kumar");
		// A five-digit number fails the phone check: the Oops dialog shows, the screen stays, and
		// "name" is never written because nothing is saved unless every check passes.
		type(profile, R.id.etProfileNumber, "91234");
		profile.findViewById(R.id.bProfileSave).performClick();
		dialogTitled("Oops!");
		assertFalse(profile.isFinishing());
		assertFalse(prefs().contains("name"));
	}

	@Test
	public void firstStartAsksForTheProfile() {
		// first_run true in the intent gives the welcome text, which must differ from the text
		// shown when opened from the row.
		ProfileActivity first = launch(ProfileActivity.class,
				new Intent(context(), ProfileActivity.class).putExtra("first_run", true));
		String welcome = text(first, R.id.tvProfileMessage);
		assertNotEquals(welcome, text(openFromMyProfileRow(), R.id.tvProfileMessage));
	}
}
