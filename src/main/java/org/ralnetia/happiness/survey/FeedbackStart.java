/*
 * Screen that collects an email, a name and a message and posts them as a URL-encoded form to a
 * remote form endpoint. Typing in any field re-runs checkValidation and recolours the submit
 * button. A click validates again, checks for a network, then starts SubmitFeedback. That task
 * shows a loading dialog, posts on a background thread and returns the trimmed response body or
 * null. onPostExecute then either reports failure, or logs a Flurry event and, after OK, finishes
 * with RESULT_OK.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class FeedbackStart extends Activity{

	/**
	 * The host comes from the system property forms.host when it is set, otherwise from the
	 * default, and the form path is appended as is.
	 */
	private static final String FEEDBACK_FORM_LINK  = System.getProperty("forms.host", "https://docs.google.com") + "/forms/d/FEEDBACK_FORM_ID/formResponse";
	EditText email, name, message;
	Button submit;
	AlertDialog loadingDialog;
	/**
	 * Kept so onDestroy can cancel the last started post; each submit replaces it with a new task.
	 */
	AsyncTask<List<NameValuePair>, Void, String> submitFeedback;

	/**
	 * Parameter names under which the email, name and message values are posted.
	 */
	private static final String KEY_EMAIL = "entry.786725178";
	private static final String KEY_NAME = "entry.1876970453";
	private static final String KEY_MESSAGE = "entry.1492431964";
	
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback_form);
		init();
	}

	private void init() {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// initialise Flurry
		String flurry_api_key = getResources().getString(R.string.flurry_api_key);
		FlurryAgent.init(this, flurry_api_key);
		submit = (Button) findViewById(R.id.bFeedbackSubmit);
		email = (EditText) findViewById(R.id.etFeedbackEmail);
		name = (EditText) findViewById(R.id.etFeedbackSubject);
		message = (EditText) findViewById(R.id.etFeedbackMessage);
		
		// Prefilled before the watchers are attached, so this text triggers no watcher and the
		// button keeps its layout colour until the first edit. With no stored email the field
		// starts empty.
		email.setText(prefs.getString("email",""));
		setUpTextChangeListener();
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(checkValidation()){
					// Only whether a network is connected is checked. A connected network that
					// cannot reach the host still ends in the failure dialog, through a null
					// result.
					if(!isInternetAvailable()){
						AlertDialog.Builder build = new AlertDialog.Builder(FeedbackStart.this);
						build.setTitle("Unable to connect to Internet!");
						build.setMessage("You need Internet connection to give Feedback. Please try again later.");
						build.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// RE-TRY simulates a click, so validation and the network check
								// run again from the start rather than posting straight away.
								submit.performClick();
							}
						});
						build.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog dialog = build.create();
						dialog.show();
					}else{
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair(KEY_EMAIL, email.getText().toString()));
						pairs.add(new BasicNameValuePair(KEY_NAME, name.getText().toString()));
						pairs.add(new BasicNameValuePair(KEY_MESSAGE, message.getText().toString()));
						
						try{
							// A new task is made on each click because an AsyncTask can run only
							// once. The loading dialog it shows cannot be dismissed, which keeps a
							// second post from starting while one is running.
							submitFeedback = new SubmitFeedback().execute(pairs);
						}catch(Exception e){
							e.printStackTrace();
						}				
					}
				}else{
					AlertDialog.Builder build = new AlertDialog.Builder(FeedbackStart.this);
					build.setTitle("Forgot Something?");
					build.setMessage("Please fill in all * marked fields.");
					build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						// An empty listener is enough, since AlertDialog dismisses itself when any
						// of its buttons is pressed.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog dialog = build.create();
					dialog.show();
				}
			}
		});
		
	}

	/**
	 * Posts the form fields and returns the trimmed response body. On an I/O or encoding error, or
	 * an error status from the form, it returns null instead.
	 */
	private class SubmitFeedback extends AsyncTask<List<NameValuePair>, Void, String>{
		
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Stays "" if the body is empty. An empty string is non-null, so onPostExecute still
			// treats it as success.
			String data = "";
			List<NameValuePair> postParameters = params[0];
			
			BufferedReader in = null;
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost request = new HttpPost(FEEDBACK_FORM_LINK);
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				request.setEntity(formEntity);
				
				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();
				// A status of 400 or more becomes HttpResponseException, which is a
				// ClientProtocolException and so an IOException, and the catches below turn it
				// into null. For example, 404 gives null, while any status below 400 passes.
				if (status.getStatusCode() >= 400) {
					throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
				}
				HttpEntity entity = response.getEntity();
				
				InputStream is = entity.getContent();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				in = new BufferedReader(isr,8);
				StringBuilder sb = new StringBuilder();
				
				// Reads the body one character at a time through a UTF-8 reader until read returns
				// -1.
				InputStreamReader r = new InputStreamReader(is,"UTF-8");
				for (int ch; (ch = r.read()) != -1; sb.append(new String(Character.toString((char)ch).getBytes(),"UTF-8")));
				is.close();
				
				data = sb.toString().trim();
			}
			catch (UnsupportedEncodingException e)
			{
				return null;
			}
			catch (ClientProtocolException e)
			{
				return null;
			}
			catch (IOException e)
			{
				return null;
			}
			finally
			{
				// Runs on every path, including the null returns, so the client's connections are
				// released whether or not the post succeeded.
				client.getConnectionManager().shutdown();
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						return null;
					}
				}
			}
			return data;
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			AlertDialog.Builder build = new AlertDialog.Builder(FeedbackStart.this);
			if (result == null) {
				// The form was not reached, so the filled-in fields stay for another try.
				build.setTitle("Uh-Oh!");
				build.setMessage("Feedback could not be submitted. Please try again later.");
				build.setPositiveButton("OK", null);
				build.create().show();
				return;
			}
			// The event is logged only for a non-null result, so failed posts are not counted.
			FlurryAgent.logEvent(getResources().getString(R.string.feedback_submitted));

			build.setTitle("Thank You!!");
			build.setMessage("Feedback has been submitted.");
			build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// RESULT_OK is set before finish, so the launching activity sees that feedback
					// was sent.
					FeedbackStart.this.setResult(RESULT_OK);
					FeedbackStart.this.finish();
				}
			});
			AlertDialog dialog = build.create();
			// Back and outside touches cannot close this dialog, so OK is the only way out and the
			// activity finishes with RESULT_OK.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
	}
	
	/**
	 * cancel(false) does not interrupt the running post. The post completes, but AsyncTask then
	 * calls onCancelled instead of onPostExecute.
	 */
	@Override
	protected void onDestroy() {
		// A post still running is cancelled, so that its result is not shown on this closed screen.
		if (submitFeedback != null) submitFeedback.cancel(false);
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	private void showLoadingDialog(){
		// Cancelling is turned off on both the builder and the built dialog, and for outside
		// touches too, so only onPostExecute closes it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
		dialog.setView(dialogView);
		dialog.setCancelable(false);
		loadingDialog = dialog.create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when the lookup
	 * throws, for example without the network-state permission.
	 */
	private boolean isInternetAvailable() {
		boolean available = false;
		try{
			ConnectivityManager conman = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = conman.getActiveNetworkInfo();
			if(netinfo != null && netinfo.isConnected()){
				available = true;
			}
		}catch(Exception e){
			
		}
		return available;
	}
	
	private void setUpTextChangeListener(){
		// Each watcher re-checks the whole form, not only its own field, so editing one field can
		// turn the button active once the others are valid. The colour is only a cue; the button
		// stays clickable either way.
		email.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {
				if(checkValidation()){
					submit.setBackgroundColor(Color.parseColor("#057ac0"));
					submit.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					submit.setBackgroundColor(Color.parseColor("#8b8b8b"));
					submit.setTextColor(Color.parseColor("#BBBBBB"));
				}
				// The field's own check runs again after the colour is set, and its result is not
				// used here.
				Validation.isEmailAddress(email, true);
			}
		});
		
		name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {
				if(checkValidation()){
					submit.setBackgroundColor(Color.parseColor("#057ac0"));
					submit.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					submit.setBackgroundColor(Color.parseColor("#8b8b8b"));
					submit.setTextColor(Color.parseColor("#BBBBBB"));
				}
				Validation.hasText(name, true);
			}
		});
		
		message.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {
				if(checkValidation()){
					submit.setBackgroundColor(Color.parseColor("#057ac0"));
					submit.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					submit.setBackgroundColor(Color.parseColor("#8b8b8b"));
					submit.setTextColor(Color.parseColor("#BBBBBB"));
				}
				Validation.hasText(message, true);
			}
		});
	}
		
	/**
	 * Every check runs even after an earlier one fails, since separate ifs do not short-circuit.
	 * For example, an empty name and a bad email give false, with all three checks called.
	 */
	private boolean checkValidation() {
		boolean ret = true;
		
		if (!Validation.hasText(name, true)) ret = false;
		if (!Validation.hasText(message, true)) ret = false;
		if (!Validation.isEmailAddress(email, true)) ret = false;
		
		return ret;
	}

}
