/*
 * Shows and edits the surveyor's profile, which is stored in the default shared preferences.
 * onCreate sets the layout and then runs init. init binds the views and shows a welcome line when
 * the launching intent carries first_run true. It then fills each field from its preference,
 * falling back to empty text and to the "no" radio button. A save click runs the checks: on
 * success it writes the trimmed texts and the teacher flag in one commit, returns RESULT_OK and
 * finishes; on failure it shows a dialog and writes nothing.
 */
package org.ralnetia.happiness.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.ralnetia.mobile.happiness.survey.R;

/**
 * The surveyor's profile. It is kept in the default preferences under "name", "number", "email",
 * "code" and "teacher", the keys that SurveyEnglishThird and FeedbackStart fill their fields from.
 */
public class ProfileActivity extends Activity implements View.OnClickListener {

	/**
	 * The code field is saved as typed, and no check is ever run on it.
	 */
	EditText name, number, email, code;
	RadioButton rbTeacherYes, rbTeacherNo;
	TextView message;
	Button save;
	/**
	 * prefs is set once in init; edit is made anew for each successful save.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// init must come after setContentView, since every findViewById in it looks in the layout
		// set on the line before.
		init();
	}

	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		message = (TextView) findViewById(R.id.tvProfileMessage);
		name = (EditText) findViewById(R.id.etProfileName);
		number = (EditText) findViewById(R.id.etProfileNumber);
		email = (EditText) findViewById(R.id.etProfileEmail);
		code = (EditText) findViewById(R.id.etProfileCode);
		rbTeacherYes = (RadioButton) findViewById(R.id.rbProfileTeacherYes);
		rbTeacherNo = (RadioButton) findViewById(R.id.rbProfileTeacherNo);
		save = (Button) findViewById(R.id.bProfileSave);
		save.setOnClickListener(this);

		// HomeActivity passes first_run true only when it opens this screen on the very first start.
		if (getIntent().getBooleanExtra("first_run", false)) {
			message.setText("Welcome! Please fill in your profile before you begin.");
		}

		// A missing key reads as "", so before the first save every field starts empty.
		name.setText(prefs.getString("name", ""));
		number.setText(prefs.getString("number", ""));
		email.setText(prefs.getString("email", ""));
		code.setText(prefs.getString("code", ""));
		// Exactly one of the two buttons is checked here, so the saved flag below is true only
		// when "yes" was chosen.
		if (prefs.getBoolean("teacher", false)) {
			rbTeacherYes.setChecked(true);
		} else {
			rbTeacherNo.setChecked(true);
		}
	}

	/**
	 * Every check runs, so each invalid field shows its error at once.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		// Name and number are passed true and email false; the code field and the radio buttons
		// are not checked at all.
		if (!Validation.isNormalText(name, true)) ret = false;
		if (!Validation.isPhone(number, true)) ret = false;
		if (!Validation.isEmailAddress(email, false)) ret = false;

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bProfileSave:
			if (checkValidation()) {
				// Nothing is written until every check has passed, so a rejected profile leaves
				// the stored one untouched.
				edit = prefs.edit();
				edit.putString("name", name.getText().toString().trim());
				edit.putString("number", number.getText().toString().trim());
				edit.putString("email", email.getText().toString().trim());
				edit.putString("code", code.getText().toString().trim());
				edit.putBoolean("teacher", rbTeacherYes.isChecked());
				// commit writes synchronously, so the values are stored before finish and any
				// screen opened next reads them.
				edit.commit();
				// RESULT_OK tells the caller the profile was saved; a back press leaves the
				// default result instead.
				setResult(RESULT_OK);
				finish();
			} else {
				// The screen stays open with the invalid fields marked, and the dialog only closes
				// itself on OK.
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("Oops!");
				build.setMessage("Profile contains error. Please fill all * marked fields and check the details you have provided.");
				build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = build.create();
				dialog.show();
			}
			break;
		}
	}
}
