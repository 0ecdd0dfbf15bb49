/*
 * Collects the answers to the first page of the English survey and hands them to
 * SurveyEnglishSecond. Radio-group choices go into the answers map as soon as they change. The
 * check boxes are only read into four lists when the continue button is pressed. Validation then
 * requires every radio question, every check-box list and the place field to be filled. If the
 * data is valid, it is sent as Intent extras to the next screen, which is started for a result.
 * When that screen returns RESULT_OK, this screen also finishes with RESULT_OK, so completion
 * travels back up the chain.
 */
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralnetia.mobile.happiness.survey.R;

public class SurveyEnglishStart extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Single-choice questions 1, 5, 6, 8 and 9; each group reports changes to onCheckedChanged,
	 * which records the choice in answers.
	 */
	RadioGroup one, five, six, eight, nine;
	/**
	 * The tens digit of each field name matches the list that setData puts its text into; for
	 * example, cb21 to cb28 feed answer2.
	 */
	CheckBox cb71, cb72, cb73, cb74, cb75, cb76, cb77, cb21, cb22, cb23, cb24,
			cb25, cb26, cb27, cb28, cb31, cb32, cb33, cb34, cb35, cb36, cb41,
			cb42, cb43, cb44, cb45, cb46;
	/**
	 * Keys "answer1", "answer5", "answer6", "answer8" and "answer9" map to the chosen option's
	 * string resource. A key is missing until its group is first checked, and a later choice
	 * overwrites the earlier one.
	 */
	HashMap<String, String> answers;
	/**
	 * Filled only by setData, so they reflect the check boxes as they were at the last press of
	 * continue.
	 */
	ArrayList<String> answer2, answer3, answer4, answer7;
	EditText place;
	Button submit;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because findViewById finds nothing without it.
		setContentView(R.layout.activity_english_start);
		init();
		// The action bar calls exist only from Honeycomb on; the version check guards them, and
		// the NewApi suppression silences lint for that guarded use.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow behaves like the back key, and the event is still passed on to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Looks up every view, registers this activity as the listener for the radio groups and the
	 * button, and creates the empty answer collections.
	 */
	private void init() {
		one = (RadioGroup) findViewById(R.id.rgQuestion1);
		five = (RadioGroup) findViewById(R.id.rgQuestion5);
		six = (RadioGroup) findViewById(R.id.rgQuestion6);
		eight = (RadioGroup) findViewById(R.id.rgQuestion8);
		nine = (RadioGroup) findViewById(R.id.rgQuestion9);

		one.setOnCheckedChangeListener(this);
		five.setOnCheckedChangeListener(this);
		six.setOnCheckedChangeListener(this);

		eight.setOnCheckedChangeListener(this);
		nine.setOnCheckedChangeListener(this);

		cb71 = (CheckBox) findViewById(R.id.cbAnswer71);
		cb72 = (CheckBox) findViewById(R.id.cbAnswer72);
		cb73 = (CheckBox) findViewById(R.id.cbAnswer73);
		cb74 = (CheckBox) findViewById(R.id.cbAnswer74);
		cb75 = (CheckBox) findViewById(R.id.cbAnswer75);
		cb76 = (CheckBox) findViewById(R.id.cbAnswer76);
		cb77 = (CheckBox) findViewById(R.id.cbAnswer77);

		cb21 = (CheckBox) findViewById(R.id.cbAnswer21);
		cb22 = (CheckBox) findViewById(R.id.cbAnswer22);
		cb23 = (CheckBox) findViewById(R.id.cbAnswer23);
		cb24 = (CheckBox) findViewById(R.id.cbAnswer24);
		cb25 = (CheckBox) findViewById(R.id.cbAnswer25);
		cb26 = (CheckBox) findViewById(R.id.cbAnswer26);
		cb27 = (CheckBox) findViewById(R.id.cbAnswer27);
		cb28 = (CheckBox) findViewById(R.id.cbAnswer28);

		cb31 = (CheckBox) findViewById(R.id.cbAnswer31);
		cb32 = (CheckBox) findViewById(R.id.cbAnswer32);
		cb33 = (CheckBox) findViewById(R.id.cbAnswer33);
		cb34 = (CheckBox) findViewById(R.id.cbAnswer34);
		cb35 = (CheckBox) findViewById(R.id.cbAnswer35);
		cb36 = (CheckBox) findViewById(R.id.cbAnswer36);

		cb41 = (CheckBox) findViewById(R.id.cbAnswer41);
		cb42 = (CheckBox) findViewById(R.id.cbAnswer42);
		cb43 = (CheckBox) findViewById(R.id.cbAnswer43);
		cb44 = (CheckBox) findViewById(R.id.cbAnswer44);
		cb45 = (CheckBox) findViewById(R.id.cbAnswer45);
		cb46 = (CheckBox) findViewById(R.id.cbAnswer46);

		place = (EditText) findViewById(R.id.etPlace);

		submit = (Button) findViewById(R.id.bContinue);
		submit.setOnClickListener(this);

		answer2 = new ArrayList<String>();
		answer3 = new ArrayList<String>();
		answer4 = new ArrayList<String>();
		answer7 = new ArrayList<String>();
		answers = new HashMap<String, String>();
	}

	private void setData() {
		// Each list is cleared before it is rebuilt, so pressing continue twice with cb21 checked
		// leaves one entry in answer2, not two. Entries keep the check-box order, not the order in
		// which they were ticked.
		answer2.clear();
		if (cb21.isChecked())
			answer2.add(getResources().getString(R.string.answer21));
		if (cb22.isChecked())
			answer2.add(getResources().getString(R.string.answer22));
		if (cb23.isChecked())
			answer2.add(getResources().getString(R.string.answer23));
		if (cb24.isChecked())
			answer2.add(getResources().getString(R.string.answer24));
		if (cb25.isChecked())
			answer2.add(getResources().getString(R.string.answer25));
		if (cb26.isChecked())
			answer2.add(getResources().getString(R.string.answer26));
		if (cb27.isChecked())
			answer2.add(getResources().getString(R.string.answer27));
		if (cb28.isChecked())
			answer2.add(getResources().getString(R.string.answer28));

		answer3.clear();
		if (cb31.isChecked())
			answer3.add(getResources().getString(R.string.answer31));
		if (cb32.isChecked())
			answer3.add(getResources().getString(R.string.answer32));
		if (cb33.isChecked())
			answer3.add(getResources().getString(R.string.answer33));
		if (cb34.isChecked())
			answer3.add(getResources().getString(R.string.answer34));
		if (cb35.isChecked())
			answer3.add(getResources().getString(R.string.answer35));
		if (cb36.isChecked())
			answer3.add(getResources().getString(R.string.answer36));

		answer4.clear();
		if (cb41.isChecked())
			answer4.add(getResources().getString(R.string.answer41));
		if (cb42.isChecked())
			answer4.add(getResources().getString(R.string.answer42));
		if (cb43.isChecked())
			answer4.add(getResources().getString(R.string.answer43));
		if (cb44.isChecked())
			answer4.add(getResources().getString(R.string.answer44));
		if (cb45.isChecked())
			answer4.add(getResources().getString(R.string.answer45));
		if (cb46.isChecked())
			answer4.add(getResources().getString(R.string.answer46));

		answer7.clear();
		if (cb71.isChecked())
			answer7.add(getResources().getString(R.string.answer71));
		if (cb72.isChecked())
			answer7.add(getResources().getString(R.string.answer72));
		if (cb73.isChecked())
			answer7.add(getResources().getString(R.string.answer73));
		if (cb74.isChecked())
			answer7.add(getResources().getString(R.string.answer74));
		if (cb75.isChecked())
			answer7.add(getResources().getString(R.string.answer75));
		if (cb76.isChecked())
			answer7.add(getResources().getString(R.string.answer76));
		if (cb77.isChecked())
			answer7.add(getResources().getString(R.string.answer77));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bContinue:
			// Must run before CheckValidation, because validation tests whether these lists are
			// empty.
			setData();
			if (CheckValidation()) {
				Intent intent = new Intent(this, SurveyEnglishSecond.class);
				// HashMap and ArrayList are Serializable, so they travel as serializable extras;
				// the receiving screen must read them under these same keys.
				intent.putExtra("answers", answers);
				intent.putExtra("answer2", answer2);
				intent.putExtra("answer3", answer3);
				intent.putExtra("answer4", answer4);
				intent.putExtra("answer7", answer7);
				intent.putExtra("place", place.getText().toString());
				// Request code 0 is not checked in onActivityResult; only the result code matters.
				startActivityForResult(intent, 0);
			} else {
				// The dialog only informs the user; dismissing it leaves every answer as entered.
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("Oops! Forgot Something?");
				build.setMessage("Please answer all * marked questions to continue.");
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

	/**
	 * Returns true only if all five radio keys are present, all four lists are non-empty and place
	 * has at least one character. The length is taken on the untrimmed text, so a single space
	 * counts as filled.
	 */
	private boolean CheckValidation() {
		if (answers.get("answer1") != null && answers.get("answer5") != null
				&& answers.get("answer6") != null
				&& answers.get("answer8") != null
				&& answers.get("answer9") != null && !answer2.isEmpty()
				&& !answer3.isEmpty() && !answer4.isEmpty()
				&& !answer7.isEmpty() && place.length() > 0)
			return true;
		else
			return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dispatches first on the group and then on the checked button. A checkedId that matches
		// no case, such as -1 when a group is cleared, leaves the earlier answer in the map.
		switch (group.getId()) {
		case R.id.rgQuestion1:
			switch (checkedId) {
			case R.id.rbAnswer11:
				answers.put("answer1",
						getResources().getString(R.string.answer11));
				break;
			case R.id.rbAnswer12:
				answers.put("answer1",
						getResources().getString(R.string.answer12));
				break;
			case R.id.rbAnswer13:
				answers.put("answer1",
						getResources().getString(R.string.answer13));
				break;
			case R.id.rbAnswer14:
				answers.put("answer1",
						getResources().getString(R.string.answer14));
				break;
			}
			break;
		case R.id.rgQuestion5:
			switch (checkedId) {
			case R.id.rbAnswer51:
				answers.put("answer5",
						getResources().getString(R.string.answer51));
				break;
			case R.id.rbAnswer52:
				answers.put("answer5",
						getResources().getString(R.string.answer52));
				break;
			}
			break;
		case R.id.rgQuestion6:
			switch (checkedId) {
			case R.id.rbAnswer61:
				answers.put("answer6",
						getResources().getString(R.string.answer61));
				break;
			case R.id.rbAnswer62:
				answers.put("answer6",
						getResources().getString(R.string.answer62));
				break;
			case R.id.rbAnswer63:
				answers.put("answer6",
						getResources().getString(R.string.answer63));
				break;
			}
			break;
		case R.id.rgQuestion8:
			switch (checkedId) {
			case R.id.rbAnswer81:
				answers.put("answer8",
						getResources().getString(R.string.answer81));
				break;
			case R.id.rbAnswer82:
				answers.put("answer8",
						getResources().getString(R.string.answer82));
				break;
			case R.id.rbAnswer83:
				answers.put("answer8",
						getResources().getString(R.string.answer83));
				break;
			case R.id.rbAnswer84:
				answers.put("answer8",
						getResources().getString(R.string.answer84));
				break;
			}
			break;
		case R.id.rgQuestion9:
			switch (checkedId) {
			case R.id.rbAnswer91:
				answers.put("answer9",
						getResources().getString(R.string.answer91));
				break;
			case R.id.rbAnswer92:
				answers.put("answer9",
						getResources().getString(R.string.answer92));
				break;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes this screen. Any other result, such as backing out of the second
		// screen, keeps it open with its answers intact.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
