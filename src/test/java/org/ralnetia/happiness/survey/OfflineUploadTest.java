/*
 * Robolectric tests of uploading surveys stored on the phone. store writes rows through
 * DatabaseHandler and sets the "offline" flag. The tests show the upload running on a sync row
 * click and on the home screen's start. The cases covered are every stored row uploaded and the
 * table emptied, and rows in an older table moved once and uploaded on start. The others are a
 * fresh install with nothing older, a failed upload that keeps every row, and the helper opening
 * its own database.
 */
package org.ralnetia.happiness.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralnetia.happiness.survey.TestSupport.context;
import static org.ralnetia.happiness.survey.TestSupport.dialogTitled;
import static org.ralnetia.happiness.survey.TestSupport.forms;
import static org.ralnetia.happiness.survey.TestSupport.formsDown;
import static org.ralnetia.happiness.survey.TestSupport.launch;
import static org.ralnetia.happiness.survey.TestSupport.prefs;
import static org.ralnetia.happiness.survey.TestSupport.responsesAfter;
import static org.ralnetia.happiness.survey.TestSupport.row;
import static org.ralnetia.happiness.survey.TestSupport.setConnected;
import static org.ralnetia.happiness.survey.TestSupport.waitFor;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnetia.mobile.happiness.survey.R;
import org.robolectric.RobolectricTestRunner;

import formserver.FormServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineUploadTest {

	/**
	 * The older table's columns are the row() keys without surveyor_email, 27 in all; the
	 * migration test creates that table from them.
	 */
	private static final String[] OLD_COLUMNS = { "answer_one", "answer_two", "answer_three", "answer_four",
			"answer_five", "answer_six", "answer_seven", "answer_eight", "answer_nine", "place", "name", "dob_day",
			"dob_month", "dob_year", "phone", "email", "address", "city", "state", "pincode", "profession",
			"education", "language", "surveyor_name", "surveyor_phone", "teacher", "teacher_code" };

	@Before
	public void setUp() {
		// Marks the first start done, so home does not open the profile screen.
		prefs().edit().putBoolean("not_first_run", true).commit();
	}

	private static void store(String... names) {
		DatabaseHandler db = new DatabaseHandler(context());
		db.createTable(context());
		for (String name : names) {
			db.NewSurveyData(row(name));
		}
		// "offline" true marks that stored rows are waiting; a full upload sets it back to false.
		prefs().edit().putBoolean("offline", true).commit();
	}

	/** Each response carries its stored row under the form's keys, answer lists split up. */
	private static void assertPosted(List<FormServer.Response> responses, String... names) {
		// Responses must arrive in the order of names, one per stored row.
		assertEquals(names.length, responses.size());
		for (int i = 0; i < names.length; i++) {
			Map<String, List<String>> values = responses.get(i).values;
			assertEquals("FORM_ID_PLACEHOLDER", responses.get(i).formId);
			// 28 keys, as many as the online post in SurveyEnglishTest carries.
			assertEquals(28, values.size());
			assertEquals(Arrays.asList(names[i]), values.get("entry.88527256"));
			assertEquals(Arrays.asList("Answer 2.1", "Answer 2.3"), values.get("entry.171645656"));
			assertEquals(Arrays.asList("Yes"), values.get("entry.1076769828"));
			// row() gives each column the value "<column> of <name>", as the teacher_code and
			// dob_year checks show.
			assertEquals(Arrays.asList("teacher_code of " + names[i]), values.get("entry.1044787201"));
			assertEquals(Arrays.asList("dob_year of " + names[i]), values.get("entry.1843657012_year"));
		}
	}

	private static void assertCounterEmptied(HomeActivity home) throws Exception {
		TextView counter = (TextView) home.findViewById(R.id.tvHomeUploadOffline);
		// The counter is updated after the upload finishes, so waitFor polls until it reads 0.
		// getCount returns the row count as a String.
		waitFor(() -> counter.getText().toString().equals("Sync Offline Surveys(0)"));
		assertEquals("0", new DatabaseHandler(home).getCount());
		assertFalse(prefs().getBoolean("offline", true));
	}

	@Test
	public void syncRowUploadsEveryStoredSurveyAndEmptiesTheTable() throws Exception {
		// Connection is off while home starts, so the start does no upload and the sync click does
		// it.
		setConnected(false);
		store("Asha", "Ravi");
		HomeActivity home = launch(HomeActivity.class);
		setConnected(true);
		int before = forms().getResponses().size();

		home.findViewById(R.id.rlUploadOfflineData).performClick();
		dialogTitled("Success!");
		List<FormServer.Response> responses = responsesAfter(before, 2);
		assertPosted(responses, "Asha", "Ravi");
		assertEquals(Arrays.asList("surveyor@example.org"), responses.get(0).values.get("entry.2082884439"));
		assertCounterEmptied(home);
		// online_counter grows by one for each survey uploaded, so two rows give 2.
		assertEquals(2, prefs().getInt("online_counter", 0));
	}

	@Test
	public void startMovesTheOlderTableOnceThenUploadsEveryRow() throws Exception {
		// The older database and table are made directly through SQLiteDatabase, before
		// DatabaseHandler opens anything.
		SQLiteDatabase old = context().openOrCreateDatabase("happiness_survey", Context.MODE_PRIVATE, null);
		StringBuilder create = new StringBuilder("CREATE TABLE responses (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : OLD_COLUMNS) {
			create.append(", ").append(column).append(" VARCHAR(150)");
		}
		old.execSQL(create.append(")").toString());
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : row("Meera").entrySet()) {
			// surveyor_email is left out because the older table has no such column.
			if (!entry.getKey().equals("surveyor_email")) {
				values.put(entry.getKey(), entry.getValue());
			}
		}
		old.insert("responses", null, values);
		old.close();
		// One row is in the older table and one in the current one, so two uploads are expected.
		store("Asha");
		int before = forms().getResponses().size();

		HomeActivity home = launch(HomeActivity.class);
		dialogTitled("Success!");
		List<FormServer.Response> responses = responsesAfter(before, 2);
		// The current row is posted first and the moved older row second.
		assertPosted(responses, "Asha", "Meera");
		// The moved row has no surveyor email, and it is posted as a single space.
		assertEquals(Arrays.asList(" "), responses.get(1).values.get("entry.2082884439"));
		// v2_first_run is set once the older rows are moved, so the move runs only once.
		assertTrue(prefs().getBoolean("v2_first_run", false));
		assertCounterEmptied(home);
	}

	@Test
	public void startOnAFreshInstallFindsNoOlderRowsAndUploads() throws Exception {
		store("Asha");
		int before = forms().getResponses().size();

		HomeActivity home = launch(HomeActivity.class);
		dialogTitled("Success!");
		assertPosted(responsesAfter(before, 1), "Asha");
		assertCounterEmptied(home);

		// A new row, then a second MoveData: the count stays "1", so the repeat move adds no rows.
		DatabaseHandler db = new DatabaseHandler(context());
		db.NewSurveyData(row("Ravi"));
		db.MoveData(context());
		assertEquals("1", db.getCount());
	}

	@Test
	public void uploadThatCannotReachTheFormKeepsEveryRowForTheNextSync() throws Exception {
		store("Asha", "Ravi");
		// A failed post keeps both rows and the "offline" flag, and online_counter stays 0. The
		// later sync click then uploads both rows.
		formsDown();
		HomeActivity home = launch(HomeActivity.class);
		dialogTitled("Uh-Oh!");
		assertEquals("2", new DatabaseHandler(home).getCount());
		assertTrue(prefs().getBoolean("offline", false));
		assertEquals(0, prefs().getInt("online_counter", 0));

		int before = forms().getResponses().size();
		home.findViewById(R.id.rlUploadOfflineData).performClick();
		dialogTitled("Success!");
		assertPosted(responsesAfter(before, 2), "Asha", "Ravi");
		assertCounterEmptied(home);
	}

	@Test
	public void theHelperOpensTheDatabaseItCreates() {
		DatabaseHandler db = new DatabaseHandler(context());
		assertTrue(db.getWritableDatabase().isOpen());
		// After close, getCount still answers, giving "0" for the empty table.
		db.close();
		assertEquals("0", db.getCount());
	}
}
