package org.ralnetia.happiness.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.ralnetia.mobile.happiness.survey.R;

/**
 * Screen for the second part of the English survey: the respondent's details. Only the name is
 * required; phone, email and pincode are checked when they are filled in.
 */
public class SurveyEnglishSecond extends Activity implements View.OnClickListener {

	EditText name, dob_day, dob_month, dob_year, phone, email, address, city,
			state, pincode, profession, education, language;
	Button submit;
	/**
	 * Keyed name, dob_day, dob_month, dob_year, phone, email, address, city, state, pincode,
	 * profession, education and language. Every key is present, with an empty string for a blank
	 * field, because the next screen and the stored row read them all.
	 */
	HashMap<String, String> details;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_second);
		init();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void init() {
		name = (EditText) findViewById(R.id.etEnglishSecondName);
		dob_day = (EditText) findViewById(R.id.etEnglishSecondDobDay);
		dob_month = (EditText) findViewById(R.id.etEnglishSecondDobMonth);
		dob_year = (EditText) findViewById(R.id.etEnglishSecondDobYear);
		phone = (EditText) findViewById(R.id.etEnglishSecondPhone);
		email = (EditText) findViewById(R.id.etEnglishSecondEmail);
		address = (EditText) findViewById(R.id.etEnglishSecondAddress);
		city = (EditText) findViewById(R.id.etEnglishSecondCity);
		state = (EditText) findViewById(R.id.etEnglishSecondState);
		pincode = (EditText) findViewById(R.id.etEnglishSecondPincode);
		profession = (EditText) findViewById(R.id.etEnglishSecondProfession);
		education = (EditText) findViewById(R.id.etEnglishSecondEducation);
		language = (EditText) findViewById(R.id.etEnglishSecondLanguage);

		submit = (Button) findViewById(R.id.bEnglishSecondContinue);
		submit.setOnClickListener(this);

		details = new HashMap<String, String>();
	}

	private void setData() {
		details.put("name", name.getText().toString().trim());
		details.put("dob_day", dob_day.getText().toString().trim());
		details.put("dob_month", dob_month.getText().toString().trim());
		details.put("dob_year", dob_year.getText().toString().trim());
		details.put("phone", phone.getText().toString().trim());
		details.put("email", email.getText().toString().trim());
		details.put("address", address.getText().toString().trim());
		details.put("city", city.getText().toString().trim());
		details.put("state", state.getText().toString().trim());
		details.put("pincode", pincode.getText().toString().trim());
		details.put("profession", profession.getText().toString().trim());
		details.put("education", education.getText().toString().trim());
		details.put("language", language.getText().toString().trim());
	}

	/**
	 * Every check runs, so each invalid field shows its error at once.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.isNormalText(name, true)) ret = false;
		if (!Validation.isPhone(phone, false)) ret = false;
		if (!Validation.isEmailAddress(email, false)) ret = false;
		if (!Validation.isPincode(pincode, false)) ret = false;

		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bEnglishSecondContinue:
			if (checkValidation()) {
				setData();
				// The answers of the first screen are handed on unchanged, with the details.
				Intent intent = new Intent(this, SurveyEnglishThird.class);
				intent.putExtra("answers", getIntent().getSerializableExtra("answers"));
				intent.putExtra("answer2", getIntent().getSerializableExtra("answer2"));
				intent.putExtra("answer3", getIntent().getSerializableExtra("answer3"));
				intent.putExtra("answer4", getIntent().getSerializableExtra("answer4"));
				intent.putExtra("answer7", getIntent().getSerializableExtra("answer7"));
				intent.putExtra("place", getIntent().getStringExtra("place"));
				intent.putExtra("details", details);
				startActivityForResult(intent, 0);
			} else {
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("Oops!");
				build.setMessage("Form contains error. Please fill all * marked fields and check the details you have provided.");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the last screen closes this one too, and the first screen after it.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
