/*
 * Robolectric tests of the English survey, walked through its three screens from the home screen.
 * reachThirdScreen answers screen one, fills screen two and fills the surveyor part of screen
 * three. It keeps home, first and second in static fields so closeBackToHome can hand RESULT_OK
 * down the chain. The tests cover an online submit posting every answer, a submit with no
 * connection storing the row after its dialog, a submit that cannot reach the form storing the
 * row, each screen's checks, and screen two handing on all its details.
 */
package org.ralnetia.happiness.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralnetia.happiness.survey.TestSupport.dialogTitled;
import static org.ralnetia.happiness.survey.TestSupport.forms;
import static org.ralnetia.happiness.survey.TestSupport.formsDown;
import static org.ralnetia.happiness.survey.TestSupport.launch;
import static org.ralnetia.happiness.survey.TestSupport.next;
import static org.ralnetia.happiness.survey.TestSupport.prefs;
import static org.ralnetia.happiness.survey.TestSupport.press;
import static org.ralnetia.happiness.survey.TestSupport.responsesAfter;
import static org.ralnetia.happiness.survey.TestSupport.setConnected;
import static org.ralnetia.happiness.survey.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnetia.mobile.happiness.survey.R;
import org.robolectric.RobolectricTestRunner;

import formserver.FormServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyEnglishTest {

	/**
	 * These are radio buttons for questions 1, 5, 6, 8 and 9 and checkboxes for 2, 3, 4 and 7. The
	 * digits name question and option: rbAnswer12 posts "Answer 1.2", while cbAnswer21 and
	 * cbAnswer23 post two values under one key.
	 */
	private static final int[] ANSWERS = { R.id.rbAnswer12, R.id.rbAnswer52, R.id.rbAnswer63, R.id.rbAnswer81,
			R.id.rbAnswer92, R.id.cbAnswer21, R.id.cbAnswer23, R.id.cbAnswer32, R.id.cbAnswer44, R.id.cbAnswer45,
			R.id.cbAnswer71, R.id.cbAnswer77 };

	/**
	 * Static so closeBackToHome can reach each screen; each reachThirdScreen call overwrites them.
	 */
	private static HomeActivity home;
	private static SurveyEnglishStart first;
	private static SurveyEnglishSecond second;

	/** Home, "English", screen 1 answered, screen 2 filled in: screen 3 as the app opens it. */
	private static SurveyEnglishThird reachThirdScreen() throws Exception {
		prefs().edit().putBoolean("not_first_run", true).commit();
		home = launch(HomeActivity.class);
		home.findViewById(R.id.rlSurvey).performClick();
		// Item 0 of the language dialog opens SurveyEnglishStart.
		shadowOf(dialogTitled("Select Language")).clickOnItem(0);
		first = next(home, SurveyEnglishStart.class);
		for (int id : ANSWERS) {
			((CompoundButton) first.findViewById(id)).setChecked(true);
		}
		// The place must be typed; without it screen one stops, as the checks test shows.
		type(first, R.id.etPlace, "Mysuru");
		first.findViewById(R.id.bContinue).performClick();

		second = next(first, SurveyEnglishSecond.class);
		type(second, R.id.etEnglishSecondName, "Asha Rao");
		type(second, R.id.etEnglishSecondDobDay, "05");
		type(second, R.id.etEnglishSecondDobMonth, "11");
		type(second, R.id.etEnglishSecondDobYear, "1990");
		type(second, R.id.etEnglishSecondPhone, "9876543210");
		type(second, R.id.etEnglishSecondEmail, "asha@example.org");
		type(second, R.id.etEnglishSecondAddress, "12 Lake Road");
		type(second, R.id.etEnglishSecondCity, "Mysuru");
		type(second, R.id.etEnglishSecondState, "Karnataka");
		type(second, R.id.etEnglishSecondPincode, "570001");
		type(second, R.id.etEnglishSecondProfession, "Nurse");
		type(second, R.id.etEnglishSecondEducation, "Graduate");
		type(second, R.id.etEnglishSecondLanguage, "Kannada");
		second.findViewById(R.id.bEnglishSecondContinue).performClick();

		SurveyEnglishThird third = next(second, SurveyEnglishThird.class);
		type(third, R.id.etEnglishThirdSurveyorName, "Ravi Kumar");
		type(third, R.id.etEnglishThirdSurveyorPhone, "9123456780");
		type(third, R.id.etEnglishThirdSurveyorEmail, "ravi@example.org");
		((CompoundButton) third.findViewById(R.id.rbTeacherYes)).setChecked(true);
		type(third, R.id.etEnglishThirdTeacherCode, "T-17");
		return third;
	}

	/** "OK" on the closing dialog: RESULT_OK closes screens 3, 2 and 1, and home takes it. */
	private static void closeBackToHome(SurveyEnglishThird third, AlertDialog thanks) {
		// Results are handed down by hand with receiveResult, third to second to first to home.
		// Each screen must finish on RESULT_OK, as SurveyEnglishSecond.onActivityResult does.
		press(thanks, AlertDialog.BUTTON_POSITIVE);
		assertTrue(third.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		shadowOf(second).receiveResult(new Intent(second, SurveyEnglishThird.class), Activity.RESULT_OK, null);
		assertTrue(second.isFinishing());
		shadowOf(first).receiveResult(new Intent(first, SurveyEnglishSecond.class), Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());
		shadowOf(home).receiveResult(new Intent(home, SurveyEnglishStart.class), Activity.RESULT_OK, null);
	}

	private static void put(Map<String, List<String>> map, String key, String... values) {
		// Arrays.asList matches the list form of the posted values.
		map.put(key, Arrays.asList(values));
	}

	@Test
	public void surveySubmittedOnlinePostsEveryAnswerAndClosesBackToHome() throws Exception {
		SurveyEnglishThird third = reachThirdScreen();
		int before = forms().getResponses().size();
		third.findViewById(R.id.bEnglishThirdSubmit).performClick();
		AlertDialog thanks = dialogTitled("Thank You!!");
		assertEquals("Survey details have been submitted successfully.", shadowOf(thanks).getMessage().toString());

		FormServer.Response response = responsesAfter(before, 1).get(0);
		assertEquals("FORM_ID_PLACEHOLDER", response.formId);
		// The whole map is compared, so any extra, missing or reordered value fails the test.
		Map<String, List<String>> expected = new HashMap<String, List<String>>();
		put(expected, "entry.1314657889", "Answer 1.2");
		put(expected, "entry.171645656", "Answer 2.1", "Answer 2.3");
		put(expected, "entry.989947367", "Answer 3.2");
		put(expected, "entry.837601910", "Answer 4.4", "Answer 4.5");
		put(expected, "entry.1586557615", "Answer 5.2");
		put(expected, "entry.1993635975", "Answer 6.3");
		put(expected, "entry.1355595706", "Answer 7.1", "Answer 7.7");
		put(expected, "entry.550079979", "Answer 8.1");
		put(expected, "entry.915107962", "Answer 9.2");
		put(expected, "entry.1886437129", "Mysuru");
		put(expected, "entry.88527256", "Asha Rao");
		// The birth date is posted as three keys, one base key with _day, _month and _year
		// suffixes.
		put(expected, "entry.1843657012_day", "05");
		put(expected, "entry.1843657012_month", "11");
		put(expected, "entry.1843657012_year", "1990");
		put(expected, "entry.1736611947", "9876543210");
		put(expected, "entry.569544513", "asha@example.org");
		put(expected, "entry.1336486232", "12 Lake Road");
		put(expected, "entry.840140691", "Mysuru");
		put(expected, "entry.567161750", "Karnataka");
		put(expected, "entry.64547886", "570001");
		put(expected, "entry.1991562274", "Nurse");
		put(expected, "entry.797747526", "Graduate");
		put(expected, "entry.136746537", "Kannada");
		put(expected, "entry.1027576822", "Ravi Kumar");
		put(expected, "entry.174159683", "9123456780");
		put(expected, "entry.2082884439", "ravi@example.org");
		// The checked "yes" button posts "Yes".
		put(expected, "entry.1076769828", "Yes");
		put(expected, "entry.1044787201", "T-17");
		assertEquals(expected, response.values);

		closeBackToHome(third, thanks);
		// One online submit gives online_counter 1.
		assertEquals(1, prefs().getInt("online_counter", 0));
	}

	@Test
	public void surveyWithoutConnectionIsStoredOnThePhoneAndCountedAtHome() throws Exception {
		SurveyEnglishThird third = reachThirdScreen();
		// Connection drops only after all three screens are filled, so the submit asks "Not
		// connected to Internet?".
		setConnected(false);
		third.findViewById(R.id.bEnglishThirdSubmit).performClick();
		AlertDialog notConnected = dialogTitled("Not connected to Internet?");
		// The negative button stores nothing, and the count stays "0".
		press(notConnected, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", new DatabaseHandler(third).getCount());

		third.findViewById(R.id.bEnglishThirdSubmit).performClick();
		AlertDialog again = dialogTitled("Not connected to Internet?");
		// The neutral button checks again. Still offline, it shows a new dialog of the same title,
		// and assertNotSame proves it is a new one.
		press(again, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog retried = dialogTitled("Not connected to Internet?");
		assertNotSame(again, retried);
		// The positive button saves to the phone: one stored row, the "offline" flag set, and the
		// thanks message about saving.
		press(retried, AlertDialog.BUTTON_POSITIVE);
		AlertDialog thanks = dialogTitled("Thank You!!");
		assertEquals("Survey details have been saved to your phone.", shadowOf(thanks).getMessage().toString());
		assertEquals("1", new DatabaseHandler(third).getCount());
		assertTrue(prefs().getBoolean("offline", false));

		closeBackToHome(third, thanks);
		// Back on home, the counter shows the one stored survey.
		assertEquals("Sync Offline Surveys(1)", ((TextView) home.findViewById(R.id.tvHomeUploadOffline)).getText().toString());
		assertEquals("Asha Rao", new DatabaseHandler(third).getAllData().get(0).get("name"));
	}

	@Test
	public void surveyThatCannotReachTheFormIsStoredOnThePhone() throws Exception {
		SurveyEnglishThird third = reachThirdScreen();
		// With formsDown the post fails, the survey is stored instead and online_counter stays 0.
		formsDown();
		third.findViewById(R.id.bEnglishThirdSubmit).performClick();
		AlertDialog thanks = dialogTitled("Thank You!!");
		assertEquals("Survey details have been saved to your phone.", shadowOf(thanks).getMessage().toString());
		assertEquals("Asha Rao", new DatabaseHandler(third).getAllData().get(0).get("name"));
		assertTrue(prefs().getBoolean("offline", false));
		assertEquals(0, prefs().getInt("online_counter", 0));
	}

	@Test
	public void eachScreenStopsOnAMissingOrInvalidField() throws Exception {
		SurveyEnglishStart start = launch(SurveyEnglishStart.class);
		// Every answer is checked but the place is left empty, so screen one stops and starts
		// nothing.
		for (int id : ANSWERS) {
			((CompoundButton) start.findViewById(id)).setChecked(true);
		}
		start.findViewById(R.id.bContinue).performClick();
		dialogTitled("Oops! Forgot Something?");
		assertNull(shadowOf(start).getNextStartedActivity());

		SurveyEnglishSecond details = launch(SurveyEnglishSecond.class);
		type(details, R.id.etEnglishSecondName, "Asha Rao");
		// A four-digit pincode fails even though the pincode field is optional.
		type(details, R.id.etEnglishSecondPincode, "5700");
		details.findViewById(R.id.bEnglishSecondContinue).performClick();
		dialogTitled("Oops!");
		assertNull(shadowOf(details).getNextStartedActivity());

		SurveyEnglishThird third = reachThirdScreen();
		// With "yes" checked and the code cleared, screen three stops and nothing is posted.
		type(third, R.id.etEnglishThirdTeacherCode, "");
		int before = forms().getResponses().size();
		third.findViewById(R.id.bEnglishThirdSubmit).performClick();
		dialogTitled("Oops!");
		assertFalse(third.isFinishing());
		assertEquals(before, forms().getResponses().size());
	}

	@Test
	public void secondScreenHandsOnEveryDetailWithBlanksAsEmptyText() throws Exception {
		SurveyEnglishSecond details = launch(SurveyEnglishSecond.class);
		type(details, R.id.etEnglishSecondName, "Asha Rao");
		// Only the name is typed, yet screen two passes and hands on all 13 keys, with "" for each
		// blank.
		details.findViewById(R.id.bEnglishSecondContinue).performClick();
		Intent third = shadowOf(details).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Map<String, String> handed = (Map<String, String>) third.getSerializableExtra("details");
		assertEquals(13, handed.size());
		assertEquals("Asha Rao", handed.get("name"));
		assertEquals("", handed.get("pincode"));
	}
}
