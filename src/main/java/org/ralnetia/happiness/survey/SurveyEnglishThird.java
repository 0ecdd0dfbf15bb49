/*
 * Collects the surveyor's name, phone, email, teacher role and teacher code. It merges them with
 * the answers and respondent details passed in through the launching Intent, then sends everything
 * as a URL-encoded form post. A submit first passes checkValidation. With a network, setData
 * builds the post parameters and SubmitForm posts them in the background. Without a network, or
 * when the post fails, Offline flattens the same data into a Hashtable and SaveOfflineData hands
 * it to DatabaseHandler. Default SharedPreferences prefill the surveyor fields and also receive an
 * offline flag and an online success counter.
 */
package org.ralnetia.happiness.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.ralnetia.mobile.happiness.survey.R;

public class SurveyEnglishThird extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	/**
	 * Form field names that setData pairs with each value. The _day, _month and _year suffixes
	 * split one date field into three posted parts.
	 */
	private static final String KEY_ANSWER_ONE = "entry.1314657889";
	private static final String KEY_ANSWER_TWO = "entry.171645656";
	private static final String KEY_ANSWER_THREE = "entry.989947367";
	private static final String KEY_ANSWER_FOUR = "entry.837601910";
	private static final String KEY_ANSWER_FIVE = "entry.1586557615";
	private static final String KEY_ANSWER_SIX = "entry.1993635975";
	private static final String KEY_ANSWER_SEVEN  = "entry.1355595706";
	private static final String KEY_ANSWER_EIGHT = "entry.550079979";
	private static final String KEY_ANSWER_NINE = "entry.915107962";

	private static final String KEY_PLACE = "entry.1886437129";

	private static final String KEY_NAME = "entry.88527256";
	private static final String KEY_DOB_DAY = "entry.1843657012_day";
	private static final String KEY_DOB_MONTH = "entry.1843657012_month";
	private static final String KEY_DOB_YEAR = "entry.1843657012_year";
	private static final String KEY_PHONE = "entry.1736611947";
	private static final String KEY_EMAIL = "entry.569544513";
	private static final String KEY_ADDRESS = "entry.1336486232";
	private static final String KEY_CITY = "entry.840140691";
	private static final String KEY_STATE = "entry.567161750";
	private static final String KEY_PINCODE = "entry.64547886";
	private static final String KEY_PROFESSION = "entry.1991562274";
	private static final String KEY_EDUCATION = "entry.797747526";
	private static final String KEY_LANGUAGE = "entry.136746537";

	private static final String KEY_SURVEYOR_NAME = "entry.1027576822";
	private static final String KEY_SURVEYOR_PHONE = "entry.174159683";
	private static final String KEY_SURVEYOR_EMAIL = "entry.2082884439";
	private static final String KEY_TEACHER = "entry.1076769828";
	private static final String KEY_TEACHER_CODE = "entry.1044787201";

	private static final String KEY_TEST_DAY = "entry.534352395_day";
	private static final String KEY_TEST_MONTH = "entry.534352395_month";
	private static final String KEY_TEST_YEAR = "entry.534352395_year";

	private static final String KEY_TEST_CHECKBOX = "entry.1777900299";
	private static final String KEY_TEST_RADIO = "entry.695331410";
	private static final String KEY_TEST_TEXT = "entry.1182938233";
	private static final String KEY_TEACHER_NOTES = "entry.2050320688";

	/**
	 * answers is read by the keys answer1, answer5, answer6, answer8 and answer9. answer2,
	 * answer3, answer4 and answer7 hold multi-choice selections, one entry per chosen option.
	 * setData and Offline call size() and get() on them with no null check, so the Intent must
	 * supply each one.
	 */
	HashMap<String,String> answers;
	ArrayList<String> answer2;
	ArrayList<String> answer3;
	ArrayList<String> answer4;
	ArrayList<String> answer7;
	/**
	 * Respondent fields keyed name, dob_day, phone, email and so on. setData calls toString() on
	 * most of them, while Offline copies only the non-null entries.
	 */
	HashMap<String,String> details;
	/**
	 * Becomes "Yes" or "No" in onClick, and only after validation passes; it starts empty.
	 */
	String teacher="";
	String place;
	EditText name;
	EditText email;
	EditText phone;
	EditText teacher_code;	
	RadioButton rbTeacherYes;
	RadioButton rbTeacherNo;
	RadioGroup rgTeacher;
	/**
	 * Rebuilt from prefs each time before a write.
	 */
	SharedPreferences.Editor edit;
	SharedPreferences prefs;
	TextView tvCode;
	Button submit;
	AlertDialog loadingDialog;
	/**
	 * Kept so that onDestroy can cancel a post that is still running.
	 */
	AsyncTask<List<NameValuePair>, Void, String> submitForm;

	/**
	 * Built once at class load. The host comes from the system property forms.host, with a default
	 * host when it is unset, followed by the fixed response path.
	 */
	private static String FORM_LINK = System.getProperty("forms.host", "https://docs.google.com") + "/forms/d/FORM_ID_PLACEHOLDER/formResponse";
	/**
	 * Loads the layout, starts CreateDB with a fresh DatabaseHandler, closes that handler, then
	 * wires the views in init. The NewApi suppression covers getActionBar, which is only reached
	 * on Honeycomb or later through the SDK check.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_third);
		DatabaseHandler db = new DatabaseHandler(this);
		// execute returns at once; createTable and close then run on the same handler on a worker
		// thread.
		try {
			new CreateDB(this).execute(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		init();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * The action bar's home arrow acts like Back. The item is still passed to super, and super's
	 * result is returned.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Reads the Intent extras, binds the views and prefills the surveyor fields from the
	 * preference keys name, number, email and code. The watchers are attached only after this
	 * prefill, so the setText calls do not recolor the submit button; it keeps its layout look
	 * until the first edit.
	 */
	private void init() {
		FlurryAgent.init(this, getResources().getString(R.string.flurry_api_key)); // init flurry
		FlurryAgent.logEvent(getResources().getString(R.string.survey_english_third));		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// A missing extra leaves the field null here instead of failing. The failure only shows up
		// later, in setData or Offline.
		answers = (HashMap<String, String>) getIntent().getSerializableExtra("answers");
		answer2 = (ArrayList<String>) getIntent().getSerializableExtra("answer2");
		answer3 = (ArrayList<String>) getIntent().getSerializableExtra("answer3");
		answer4 = (ArrayList<String>) getIntent().getSerializableExtra("answer4");
		answer7 = (ArrayList<String>) getIntent().getSerializableExtra("answer7");
		// place is optional; setData and Offline send it only when it is non-null.
		place = getIntent().getStringExtra("place");
		details = (HashMap<String, String>) getIntent().getSerializableExtra("details");

		name = (EditText) findViewById(R.id.etEnglishThirdSurveyorName);
		phone = (EditText) findViewById(R.id.etEnglishThirdSurveyorPhone);
		teacher_code = (EditText) findViewById(R.id.etEnglishThirdTeacherCode);
		email = (EditText) findViewById(R.id.etEnglishThirdSurveyorEmail);
		
		tvCode = (TextView) findViewById(R.id.tvEnglishThirdCodeLabel);
		rbTeacherYes = (RadioButton) findViewById(R.id.rbTeacherYes);
		rbTeacherNo = (RadioButton) findViewById(R.id.rbTeacherNo);
		rgTeacher = (RadioGroup) findViewById(R.id.rgTeacher);
		// The listener is set before the radios are prefilled below, so that first selection
		// already updates the code label.
		rgTeacher.setOnCheckedChangeListener(this);

		submit = (Button) findViewById(R.id.bEnglishThirdSubmit);
		submit.setOnClickListener(this);



		name.setText(prefs.getString("name", ""));
		phone.setText(prefs.getString("number", ""));
		email.setText(prefs.getString("email", ""));
		teacher_code.setText(prefs.getString("code", ""));
		// In this branch the stored value is true, so Yes gets checked. When the key is absent or
		// false, No is checked instead, so one radio is always selected after init.
		if (prefs.getBoolean("teacher", false)){
			rbTeacherYes.setChecked(prefs.getBoolean("teacher", false));
		}
		else{
			rbTeacherNo.setChecked(true);
		}
		// The same watcher pattern repeats for name, phone and email. After each edit the whole
		// form is revalidated, turning the submit button blue when valid and grey otherwise, and
		// then the edited field's own check runs. teacher_code has no watcher, so editing only the
		// code does not recolor the button.
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(checkValidation()){
					submit.setBackgroundColor(Color.parseColor("#057ac0"));
					submit.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					submit.setBackgroundColor(Color.parseColor("#8b8b8b"));
					submit.setTextColor(Color.parseColor("#BBBBBB"));
				}
				Validation.isNormalText(name, true);
			}
		});

		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(checkValidation()){
					submit.setBackgroundColor(Color.parseColor("#057ac0"));
					submit.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					submit.setBackgroundColor(Color.parseColor("#8b8b8b"));
					submit.setTextColor(Color.parseColor("#BBBBBB"));
				}
				Validation.isPhone(phone, true);
			}
		});

		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(checkValidation()){
					submit.setBackgroundColor(Color.parseColor("#057ac0"));
					submit.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					submit.setBackgroundColor(Color.parseColor("#8b8b8b"));
					submit.setTextColor(Color.parseColor("#BBBBBB"));
				}
				Validation.isEmailAddress(email, false);
			}
		});
	}

	/**
	 * Runs every check without stopping at the first failure, because ret is only cleared and the
	 * method never returns early. Each Validation call therefore still sees its field after an
	 * earlier check has failed.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.isPhone(phone, true)) ret = false;
		if (!Validation.isNormalText(name, true)) ret = false;
		if (!Validation.hasText(teacher_code, true)) ret = false;
		if (!Validation.isEmailAddress(email, false)) ret = false;

		return ret;
	}

	/**
	 * Builds the post body in a fixed order. It adds the single answers, the optional place, then
	 * one pair per selected option for questions seven, two, three and four, then the respondent
	 * details and finally the surveyor fields. For example, answer2 = [x, y] yields two pairs that
	 * share KEY_ANSWER_TWO, while an empty list adds no pair.
	 */
	private List<NameValuePair> setData(){
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		postParameters.add(new BasicNameValuePair(KEY_ANSWER_ONE,answers.get("answer1")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_FIVE,answers.get("answer5")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_SIX,answers.get("answer6")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_EIGHT,answers.get("answer8")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_NINE,answers.get("answer9")));
		if(place!=null){
			postParameters.add(new BasicNameValuePair(KEY_PLACE,place));
		}
		for(int i =0;i <answer7.size();i++){
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_SEVEN,answer7.get(i)));
		}

		for(int i =0;i <answer2.size();i++){
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_TWO,answer2.get(i)));
		}
		for(int i =0;i <answer3.size();i++){
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_THREE,answer3.get(i)));
		}
		for(int i =0;i <answer4.size();i++){
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_FOUR,answer4.get(i)));
		}
		
		// toString() and trim() throw NullPointerException when a detail key is missing, so an
		// online post needs those keys. dob_day, dob_month, dob_year and city pass through
		// untouched and may be null.
		postParameters.add(new BasicNameValuePair(KEY_NAME,details.get("name").toString()));
		postParameters.add(new BasicNameValuePair(KEY_DOB_DAY,details.get("dob_day")));
		postParameters.add(new BasicNameValuePair(KEY_DOB_MONTH,details.get("dob_month")));
		postParameters.add(new BasicNameValuePair(KEY_DOB_YEAR,details.get("dob_year")));
		postParameters.add(new BasicNameValuePair(KEY_PHONE,details.get("phone").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_EMAIL,details.get("email").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_ADDRESS,details.get("address").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_CITY,details.get("city")));
		postParameters.add(new BasicNameValuePair(KEY_STATE,details.get("state").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_PINCODE,details.get("pincode").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_PROFESSION,details.get("profession").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_EDUCATION,details.get("education").toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_LANGUAGE,details.get("language").toString().trim()));

		// Read from the views at call time and trimmed. teacher must already have been set by
		// onClick.
		postParameters.add(new BasicNameValuePair(KEY_SURVEYOR_NAME,name.getText().toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_SURVEYOR_PHONE,phone.getText().toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_SURVEYOR_EMAIL,email.getText().toString().trim()));
		postParameters.add(new BasicNameValuePair(KEY_TEACHER,teacher.trim()));
		postParameters.add(new BasicNameValuePair(KEY_TEACHER_CODE,teacher_code.getText().toString().trim()));

		return postParameters;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bEnglishThirdSubmit:
			{
				FlurryAgent.logEvent(getResources().getString(R.string.survey_english_third_submit));
				// Validation runs again here rather than trusting the button color, which only
				// reflects the last watched edit.
				if (checkValidation()) // Survey Details are valid
				{
					// Because init always selects one radio, teacher becomes Yes or No before
					// setData or Offline reads it.
					if(rbTeacherYes.isChecked()){
						teacher = "Yes";
					}
					else if(rbTeacherNo.isChecked()){
						teacher = "No";
					}
					// With no active connection the user picks one of three buttons. OK stores the
					// survey offline. RE-TRY calls performClick, which reruns this whole handler
					// including the connectivity check. CANCEL only closes the dialog.
					if (!isInternetAvailable()) {
						AlertDialog.Builder ab = new AlertDialog.Builder(SurveyEnglishThird.this);
						ab.setTitle("Not connected to Internet?");
						ab.setMessage("Survey Data will be stored offline.");
						ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FlurryAgent.logEvent(getResources().getString(R.string.survey_english_third_save_offline));
								Offline();
							}
						});
						ab.setNeutralButton("RE-TRY", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FlurryAgent.logEvent(getResources().getString(R.string.survey_english_third_retry_online));
								submit.performClick();
							}
						});
						ab.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = ab.create();
						alert.show();
					} else {							
						// Parameters are built on the UI thread from the current view text and
						// then posted by the task. The returned AsyncTask is kept so it can be
						// cancelled.
						List<NameValuePair> postParameters = setData();
						try {
							FlurryAgent.logEvent(getResources().getString(R.string.survey_english_third_save_online));
							submitForm = new SubmitForm().execute(postParameters);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else {
					// The OK handler is empty because an AlertDialog button closes its dialog by
					// itself.
					FlurryAgent.logEvent(getResources().getString(R.string.survey_english_third_form_error));
					AlertDialog.Builder ab = new AlertDialog.Builder(SurveyEnglishThird.this);
					ab.setTitle("Oops!");
					ab.setMessage("Form contains error. Please fill all * marked fields and check the details you have provided.");
					ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = ab.create();
					alert.show();
				}
			}
			break;


		default:
			break;
		}
	}

	/**
	 * Flattens the same data as setData into string values for local storage. Multi-choice lists
	 * become comma-joined strings, and absent details are skipped because Hashtable rejects null
	 * values. Unlike setData, the surveyor fields are stored untrimmed.
	 */
	private void Offline(){
		Hashtable<String, String> data = new Hashtable<String, String>();
		String answer_two = "";
		// Example: answer2 = [x, y] builds "x,y," and the substring drops the trailing comma to
		// give "x,y". An empty list skips the trim and stays "", where substring(0, -1) would
		// throw.
		for (int i = 0; i < answer2.size(); i++) {
			answer_two += answer2.get(i) + "," ;
		}
		if(answer2.size() > 0)
			answer_two = answer_two.substring(0, answer_two.length() - 1);
		String answer_three = "";
		for (int i = 0; i < answer3.size(); i++) {
			answer_three += answer3.get(i) + "," ;
		}
		if(answer3.size() > 0)
			answer_three = answer_three.substring(0, answer_three.length() - 1);
		String answer_four = "";
		for(int i = 0; i < answer4.size(); i++) {
			answer_four += answer4.get(i) + "," ;
		}
		if(answer4.size() > 0)
			answer_four = answer_four.substring(0, answer_four.length() - 1);
		String answer_seven = "";
		for(int i = 0; i < answer7.size(); i++) {
			answer_seven += answer7.get(i) + "," ;
		}
		if(answer7.size() > 0)
			answer_seven = answer_seven.substring(0,answer_seven.length() - 1);
		
		// The answers values go in without a null check, and Hashtable.put throws on a null value.
		// So answer1, answer5, answer6, answer8 and answer9 must all be present.
		data.put("answer_one" , answers.get("answer1"));
		data.put("answer_two" , answer_two);
		data.put("answer_three" , answer_three);
		data.put("answer_four" , answer_four);
		data.put("answer_five" , answers.get("answer5"));
		data.put("answer_six" , answers.get("answer6"));
		data.put("answer_seven" , answer_seven);
		data.put("answer_eight" , answers.get("answer8"));
		data.put("answer_nine" , answers.get("answer9"));

		if(place!=null){
			data.put("place" , place);
		}
		
		if(details.get("name")!=null){
			data.put("name" , details.get("name"));
		}
		if(details.get("dob_day")!=null){
			data.put("dob_day" , details.get("dob_day"));
		}
		if(details.get("dob_month")!=null){
			data.put("dob_month" , details.get("dob_month"));
		}
		if(details.get("dob_year")!=null){
			data.put("dob_year" , details.get("dob_year"));
		}
		if(details.get("phone")!=null){
			data.put("phone" , details.get("phone"));
		}
		if(details.get("email")!=null){
			data.put("email" , details.get("email"));
		}
		if(details.get("address")!=null){
			data.put("address" , details.get("address"));
		}
		if(details.get("city")!=null){
			data.put("city" , details.get("city"));
		}
		if(details.get("state")!=null){
			data.put("state" , details.get("state"));
		}
		if(details.get("pincode")!=null){
			data.put("pincode" , details.get("pincode"));
		}
		if(details.get("profession")!=null){
			data.put("profession" , details.get("profession"));
		}
		if(details.get("education")!=null){
			data.put("education" , details.get("education"));
		}
		if(details.get("language")!=null){
			data.put("language" , details.get("language"));
		}

		data.put("surveyor_name" , name.getText().toString());
		data.put("surveyor_phone" , phone.getText().toString());
		data.put("surveyor_email" , email.getText().toString());
		data.put("teacher" , teacher);
		data.put("teacher_code" , teacher_code.getText().toString());	
		// A new handler is opened and createTable runs here on the UI thread. SaveOfflineData then
		// writes through it and closes it on a worker thread.
		DatabaseHandler db = new DatabaseHandler(this);
		try {
			db.createTable(this);
			new SaveOfflineData(data).execute(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The offline flag is written in finally, so it is set even when saving threw. commit
			// writes synchronously before returning.
			edit = prefs.edit();
			edit.putBoolean("offline", true);
			edit.commit();
			db.close();
		}
	}

	/**
	 * cancel(false) does not interrupt the worker, so the post itself may still complete.
	 * AsyncTask then skips onPostExecute, so neither the thank-you dialog nor the fallback offline
	 * save runs.
	 */
	@Override
	protected void onDestroy() {
		// A post still running is cancelled, so that its result is not shown on this closed screen.
		if (submitForm != null) submitForm.cancel(false);
		super.onDestroy();
	}

	// Loading Dialog

	@SuppressLint("InflateParams")
	private void showLoadingDialog() {
		// Builds the loading dialog that SubmitForm shows in onPreExecute and dismisses in
		// onPostExecute. The builder's setCancelable(false) is overridden by the calls on the
		// created dialog. Back or a tap outside therefore closes the dialog while the post keeps
		// running.
		AlertDialog.Builder dialog = new AlertDialog.Builder(SurveyEnglishThird.this);
		LayoutInflater inflate = getLayoutInflater();
		View dialogView = inflate.inflate(R.layout.dialog_loading, null);
		dialog.setView(dialogView);
		dialog.setCancelable(false);
		loadingDialog = dialog.create();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * Any exception during the lookup is swallowed and reads as offline. No active network (null
	 * info), or a network that is not connected, also returns false.
	 */
	private boolean isInternetAvailable() {
		boolean isConnected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				isConnected = true;
			}

		}
		catch (Exception e) {
		}
		return isConnected;
	}

	/**
	 * Only relabels the teacher code prompt. The chosen value is read from the radio buttons at
	 * submit time, not here.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbTeacherYes:{
			tvCode.setText("Please enter Teacher Code *");
		}
		break;
		case R.id.rbTeacherNo:{
			tvCode.setText("Teacher Code for whom you are conducting the survey *");
		}
		break;
		default:
			break;
		}		
	}

	/**
	 * Runs createTable off the UI thread with the activity as context, then closes the handler it
	 * was given. It returns null and defines no onPostExecute.
	 */
	private class CreateDB extends AsyncTask<DatabaseHandler, Void, String>{

		private Context context;
		public CreateDB(Context context) {
			this.context = context;
		}
		
		@Override
		protected String doInBackground(DatabaseHandler... params) {
			DatabaseHandler db = params[0];
			db.createTable(context);
			db.close();
			return null;
		}
	}
	
	/**
	 * Holds the flattened survey. The constructor replaces the empty Hashtable from the
	 * initializer with the one passed in.
	 */
	private class SaveOfflineData extends AsyncTask<DatabaseHandler, Void, String>{
		Hashtable<String, String> data = new Hashtable<String, String>();

		public SaveOfflineData(Hashtable<String, String> data) {
			this.data = data;
		}

		@Override
		protected String doInBackground(DatabaseHandler... params) {
			DatabaseHandler db = params[0];
			db.NewSurveyData(data);
			db.close();
			return null;
		}

		/**
		 * Runs on the UI thread after the write. Back and outside taps are disabled, so OK is the
		 * only way out; it returns RESULT_OK to the caller and finishes.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AlertDialog.Builder ab = new AlertDialog.Builder(SurveyEnglishThird.this);
			ab.setTitle("Thank You!!");
			ab.setMessage("Survey details have been saved to your phone.");
			ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
			AlertDialog alert = ab.create();
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}

	// Submit Form to Google Docs
	private class SubmitForm extends AsyncTask<List<NameValuePair>, Void, String>{

		/**
		 * Runs on the UI thread before the post and shows the loading dialog.
		 */
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		/**
		 * Posts the parameters as a UTF-8 URL-encoded form body and returns the trimmed response
		 * text. It returns null when encoding, the protocol or the I/O fails.
		 */
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			String iResponse = null; 
			List<NameValuePair> postParameters = params[0];
			BufferedReader in = null; 
			HttpClient httpClient = new DefaultHttpClient(); 
			try { 
				HttpPost request = new HttpPost(FORM_LINK); 

				UrlEncodedFormEntity encodedEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				request.setEntity(encodedEntity);
				HttpResponse response = httpClient.execute(request); 
				StatusLine status = response.getStatusLine();
				// Status 400 or above becomes an HttpResponseException, which is a
				// ClientProtocolException, so for example a 404 ends as a null result. Codes below
				// 400 go on to reading the body.
				if (status.getStatusCode() >= 400) {
					throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
				}
				HttpEntity entity = response.getEntity(); 
				InputStream responseStream = entity.getContent();
				InputStreamReader responseStreamReader = new InputStreamReader(responseStream, "UTF-8");

				in = new BufferedReader(responseStreamReader, 8); 
				StringBuilder responseStrBuilder = new StringBuilder();

				// The body is read one char at a time through its own UTF-8 reader and appended
				// until read returns -1.
				InputStreamReader iStream = new InputStreamReader(responseStream, "UTF-8");
				int curr = iStream.read();
				while (curr != -1) {
					char currChar = (char) curr;
					byte[] utf8Bytes = Character.toString(currChar).getBytes();

					String strFromUTF8Bytes = new String(utf8Bytes, "UTF-8");
					responseStrBuilder.append(strFromUTF8Bytes);
					curr = iStream.read();
				}
				responseStream.close(); 

				// Because of trim(), an empty or whitespace-only body gives "", which is non-null
				// and counts as success in onPostExecute.
				iResponse = responseStrBuilder.toString().trim(); 
			} catch (UnsupportedEncodingException e1) {
				// UnsupportedEncodingException and ClientProtocolException both extend
				// IOException, so they must be caught first; every one of these catches yields
				// null.
				iResponse = null; 
			} catch (ClientProtocolException e2) {
				iResponse = null;
			} catch (IOException e3) {
				iResponse = null;
			} 
			finally {
				// Shutting down the connection manager releases the client's connections on every
				// path. A failure while closing in returns null from finally, discarding any
				// response already read.
				httpClient.getConnectionManager().shutdown();
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						return null; 
					}
				}
			}
			return iResponse; 
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before either branch, so the spinner never covers the result or
			// offline-save dialogs.
			loadingDialog.dismiss();
			if (result == null) {
				// The form was not reached, so the survey is stored on the phone for a later upload.
				Offline();
				return;
			}
			// Success path: online_counter is incremented and committed. A stored 3 becomes 4, and
			// a missing key starts from 0 and becomes 1.
			int count = prefs.getInt("online_counter", 0);
			edit = prefs.edit();
			edit.putInt("online_counter", ++count);
			edit.commit();
			// Like the offline dialog, it cannot be cancelled; OK returns RESULT_OK and finishes
			// the activity.
			AlertDialog.Builder ab = new AlertDialog.Builder(SurveyEnglishThird.this);
			ab.setTitle("Thank You!!");
			ab.setMessage("Survey details have been submitted successfully.");
			ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});
			AlertDialog alert = ab.create();
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}
}
