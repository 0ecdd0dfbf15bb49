/*
 * Shows the home menu and uploads locally stored surveys whenever the device is online. The upload
 * starts in SaveOnline, which runs OfflineSavedData to read every stored row off the main thread.
 * Its onPostExecute turns each row into form pairs with setData and queues one SubmitForm per row,
 * then emptyDB queues EmptyOfflineData. That task empties the table, writes back only the rows
 * that failed, and shows the result. The steps share the prefs flags "offline" and
 * "online_counter", plus the unsent list, resultDialog and destroyed fields. init must run before
 * anything that reads prefs or offline_text.
 */
package org.ralnetia.happiness.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

/**
 * Handles taps on every menu row registered in init through the single onClick switch below.
 */
public class HomeActivity extends Activity implements View.OnClickListener
{
	/**
	 * Assigned and given this activity as click listener in init; onClick tells them apart by view
	 * ID.
	 */
	RelativeLayout survey, feedback, upload, profile, program, disclaimer;
	/**
	 * Field names for the POST body. setData pairs each one with a value from a stored row, and
	 * the three keys with _day, _month and _year suffixes carry the parts of the date of birth.
	 */
	private static final String	KEY_NAME 			= "entry.88527256",
								KEY_DOB_DAY 		= "entry.1843657012_day",
								KEY_DOB_MONTH		= "entry.1843657012_month",
								KEY_DOB_YEAR		= "entry.1843657012_year",
								KEY_PHONE 			= "entry.1736611947",
								KEY_EMAIL 			= "entry.569544513",
								KEY_ADDRESS 		= "entry.1336486232",
								KEY_CITY 			= "entry.840140691",
								KEY_STATE 			= "entry.567161750",
								KEY_PINCODE 		= "entry.64547886",
								KEY_PROFESSION		= "entry.1991562274",
								KEY_EDUCATION 		= "entry.797747526",
								KEY_LANGUAGE 		= "entry.136746537",
								KEY_SURVEYOR_NAME 	= "entry.1027576822",
								KEY_SURVEYOR_PHONE 	= "entry.174159683",
								KEY_SURVEYOR_EMAIL 	= "entry.2082884439",
								KEY_TEACHER 		= "entry.1076769828",
								KEY_TEACHER_CODE 	= "entry.1044787201",
								KEY_PLACE 			= "entry.1886437129",
								KEY_ANSWER_ONE		= "entry.1314657889",
								KEY_ANSWER_TWO		= "entry.171645656",
								KEY_ANSWER_THREE	= "entry.989947367",
								KEY_ANSWER_FOUR		= "entry.837601910",
								KEY_ANSWER_FIVE		= "entry.1586557615",
								KEY_ANSWER_SIX		= "entry.1993635975",
								KEY_ANSWER_SEVEN	= "entry.1355595706",
								KEY_ANSWER_EIGHT	= "entry.550079979",
								KEY_ANSWER_NINE		= "entry.915107962";
	/**
	 * The POST target for every SubmitForm. The host comes from the "forms.host" system property,
	 * falling back to the default shown, and the path stays the same either way.
	 */
	private static String 	FORM_LINK = System.getProperty("forms.host", "https://docs.google.com") + "/forms/d/FORM_ID_PLACEHOLDER/formResponse";
	/**
	 * Opened in an outside viewer with ACTION_VIEW from the program row; the two survey links
	 * below are opened the same way from the language chooser.
	 */
	private static String 	PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.programcenters";
	private static String 	HINDI_SURVEY_LINK = "https://docs.google.com/forms/d/HINDI_FORM_ID_PLACEHOLDER/viewform";
	private static String 	KANNADA_SURVEY_LINK = "https://docs.google.com/forms/d/KANNADA_FORM_ID_PLACEHOLDER/viewform";
	
	/**
	 * Loaded in init; edit is replaced with a fresh editor before each write and committed at
	 * once.
	 */
	SharedPreferences prefs;
	TextView offline_text;
	SharedPreferences.Editor edit;

	String flurry_api_key;
	
	
	/**
	 * init must come first, because the checks below read prefs. Stored rows are uploaded only
	 * when there is a connection and the "offline" flag is set.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		init();
		
		if(isInternetAvailable()==true)
		{
			if(prefs.getBoolean("offline", false) == true)
			{
				FlurryAgent.logEvent(getResources().getString(R.string.uploading_offline_data));
				// The flag is committed before the move begins, so the move is tried only once
				// even if it throws.
				if(prefs.getBoolean("v2_first_run", false)==false) //If the data hasn't been moved yet, move it to the new database.
				{
					edit = prefs.edit(); //Save that the data has been moved
					edit.putBoolean("v2_first_run", true);
					edit.commit();
					move_offline_data();
				}
				SaveOnline();
			}
		}
		
		// Runs whether or not an upload started, so the label shows the stored count as soon as
		// the screen opens.
		setOfflineCounter();		
	}
	
	/**
	 * Every screen started with startActivityForResult comes back here, so the label is reread
	 * from the table after each one, whatever the result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);
		setOfflineCounter();
	}	
	
	/**
	 * Moves stored rows with db.MoveData on a background thread; nothing is returned.
	 */
	private class MoveOfflineData extends AsyncTask<DatabaseHandler, Void, Void>
	{
		@Override
		protected Void doInBackground(DatabaseHandler... params) 
		{
			DatabaseHandler db = params[0];
			db.MoveData(HomeActivity.this);
			return null;
		}		
	}
	
	/**
	 * createTable runs on the main thread before the task starts, so MoveData works on a table
	 * that exists. If either step throws, the trace is printed and the move is skipped.
	 */
	private void move_offline_data()
	{
		DatabaseHandler db = new DatabaseHandler(this);
		try
		{
			db.createTable(this);
			new MoveOfflineData().execute(db);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the default back action with a confirm dialog. YES ends the Flurry session, sets
	 * RESULT_OK and finishes; NO only closes the dialog.
	 */
	@Override
	public void onBackPressed() 
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this); 
		build.setTitle("EXIT APP?")
		.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				FlurryAgent.onEndSession(HomeActivity.this);
				setResult(RESULT_OK);
				finish();
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();				
			}
		});
		
		AlertDialog alert = build.create();
		alert.show();
	}
	
	//Stores all offline stored data online
	private void SaveOnline()
	{
		// Only queues the read; the posts start later in OfflineSavedData.onPostExecute.
		DatabaseHandler db = new DatabaseHandler(this);
		try
		{
			new OfflineSavedData().execute(db);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * A new dialog is made by showLoadingDialog on each upload and kept here so onPostExecute can
	 * dismiss it.
	 */
	AlertDialog loadingDialog;
	/**
	 * The upload's closing dialog, shown once every post has finished, and the rows whose post
	 * failed, which are stored again when the table is emptied.
	 */
	AlertDialog resultDialog;
	/**
	 * SubmitForm tasks add their failed rows here on background threads, OfflineSavedData clears
	 * it at the start of each upload, and EmptyOfflineData writes its rows back into the table.
	 */
	ArrayList<Hashtable<String, String>> unsent = new ArrayList<Hashtable<String, String>>();
	/**
	 * Set in onDestroy so EmptyOfflineData won't show its dialog after the activity is gone.
	 */
	boolean destroyed;
	/**
	 * Reads all rows in the background, then posts them and queues the cleanup on the main thread.
	 */
	private class OfflineSavedData extends AsyncTask<DatabaseHandler, Void, ArrayList<Hashtable<String, String>>>
	{
		@Override
		protected ArrayList<Hashtable<String, String>> doInBackground(DatabaseHandler... params) 
		{
			DatabaseHandler db = params[0];
			// Creates the table if needed before getAllData, and closes the handler once the rows
			// are in memory.
			db.createTable(HomeActivity.this);
			ArrayList<Hashtable<String, String>> data = db.getAllData();
			db.close();
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<Hashtable<String, String>> result)
		{
			super.onPostExecute(result);

			showLoadingDialog();
			// Cleared so that only this run's failures are written back; rows that failed earlier
			// are already in the table that was just read.
			unsent.clear();
			// For example, with a counter of 10 and 3 rows read, the counter becomes 13. If one
			// post then fails, EmptyOfflineData lowers it to 12.
			int count = prefs.getInt("online_counter",0);
			edit = prefs.edit();
			// The counter grows by the number of stored rows before any of them is posted.
			// EmptyOfflineData takes off the rows whose post failed.
			edit.putInt("online_counter",count + result.size());
			edit.commit();
			
			for(Hashtable<String, String> form : result)
			{
				List<NameValuePair> postParameters = setData(form);
				try
				{
					// Each SubmitForm is only queued here. EmptyOfflineData, queued by emptyDB
					// below, runs after every post and shows the dialog built here.
					new SubmitForm(form).execute(postParameters);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Dismissed as soon as the posts are queued, not when they finish.
			loadingDialog.dismiss();
			AlertDialog.Builder build = new AlertDialog.Builder(HomeActivity.this);
			build.setTitle("Success!");
			build.setMessage("All offline data has been submitted.");
			build.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();						
				}
			});
			// Built with the success text. EmptyOfflineData replaces the title and message before
			// showing it if any row ended up in unsent.
			resultDialog = build.create();
			// Called after the loop so its task is queued behind every SubmitForm.
			emptyDB();
		}		
	}

	//Deletes offline data from DB
	private void emptyDB()
	{
		// "offline" is cleared as soon as the cleanup is queued; EmptyOfflineData sets it again if
		// any row failed.
		DatabaseHandler db = new DatabaseHandler(this);
		try
		{
			new EmptyOfflineData().execute(db);
			edit = prefs.edit();
			edit.putBoolean("offline", false);
			edit.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		db.close();
	}
	

	/**
	 * Truncates the table and then reinserts each failed row, so afterwards the table holds only
	 * those rows. For example, if 5 rows were read and 2 failed, 2 rows remain.
	 */
	private class EmptyOfflineData extends AsyncTask<DatabaseHandler, Void, String>
	{
		@Override
		protected String doInBackground(DatabaseHandler... params) 
		{
			DatabaseHandler db = params[0];
			db.truncate();
			for(Hashtable<String, String> form : unsent)
			{
				db.NewSurveyData(form);
			}
			db.close();
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// Refreshed after the rewrite, so the label shows how many rows are still waiting.
			setOfflineCounter();
			if(!unsent.isEmpty())
			{
				edit = prefs.edit();
				edit.putBoolean("offline", true);
				// Takes the failed rows back off the counter that OfflineSavedData raised by the
				// full row count.
				edit.putInt("online_counter", prefs.getInt("online_counter", 0) - unsent.size());
				edit.commit();
				resultDialog.setTitle("Uh-Oh!");
				resultDialog.setMessage("Some offline data could not be submitted. Please try again later.");
			}
			// Skipped once onDestroy has run, since the activity behind the dialog is finishing.
			if(!destroyed)
			{
				resultDialog.show();
			}
		}	
	}

	/**
	 * Builds the POST pairs for one stored row. Single-valued fields are added once each. Answers
	 * two, three, four and seven are kept as comma-joined strings and are split into one pair per
	 * item under the same key. For example, "a,b" gives two pairs for KEY_ANSWER_TWO. String.split
	 * drops trailing empty pieces, so "a,b," also gives two pairs, while "" gives one empty value.
	 */
	private List<NameValuePair> setData(Hashtable<String, String> form)
	{
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_ONE, form.get("answer_one")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_FIVE, form.get("answer_five")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_SIX, form.get("answer_six")));
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_EIGHT, form.get("answer_eight")));	
		postParameters.add(new BasicNameValuePair(KEY_ANSWER_NINE, form.get("answer_nine")));
		postParameters.add(new BasicNameValuePair(KEY_PLACE, form.get("place")));
		
		String ans_two = form.get("answer_two");
		String ans_two_arr[] = ans_two.split(",");	
		for (int i = 0; i < ans_two_arr.length; i++) 
		{
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_TWO, ans_two_arr[i]));	
		}	
		
		String ans_three = form.get("answer_three");
		String ans_three_arr[] = ans_three.split(",");	
		for (int i = 0; i < ans_three_arr.length; i++) 
		{
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_THREE, ans_three_arr[i]));	
		}
		
		String ans_four = form.get("answer_four");
		String ans_four_arr[] = ans_four.split(",");	
		for (int i = 0; i < ans_four_arr.length; i++) 
		{
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_FOUR, ans_four_arr[i]));	
		}
		
		String ans_seven = form.get("answer_seven");
		String ans_seven_arr[] = ans_seven.split(",");	
		for (int i = 0; i < ans_seven_arr.length; i++) 
		{
			postParameters.add(new BasicNameValuePair(KEY_ANSWER_SEVEN, ans_seven_arr[i]));	
		}
		
		postParameters.add(new BasicNameValuePair(KEY_NAME, form.get("name")));
		postParameters.add(new BasicNameValuePair(KEY_DOB_DAY, form.get("dob_day")));
		postParameters.add(new BasicNameValuePair(KEY_DOB_MONTH, form.get("dob_month")));
		postParameters.add(new BasicNameValuePair(KEY_DOB_YEAR, form.get("dob_year")));
		postParameters.add(new BasicNameValuePair(KEY_PHONE, form.get("phone")));
		postParameters.add(new BasicNameValuePair(KEY_EMAIL, form.get("email")));
		postParameters.add(new BasicNameValuePair(KEY_ADDRESS, form.get("address")));	
		postParameters.add(new BasicNameValuePair(KEY_CITY, form.get("city")));
		postParameters.add(new BasicNameValuePair(KEY_STATE, form.get("state")));
		postParameters.add(new BasicNameValuePair(KEY_PINCODE, form.get("pincode")));
		postParameters.add(new BasicNameValuePair(KEY_PROFESSION, form.get("profession")));
		postParameters.add(new BasicNameValuePair(KEY_EDUCATION, form.get("education")));	
		postParameters.add(new BasicNameValuePair(KEY_LANGUAGE, form.get("language")));
		postParameters.add(new BasicNameValuePair(KEY_SURVEYOR_NAME, form.get("surveyor_name")));
		postParameters.add(new BasicNameValuePair(KEY_SURVEYOR_PHONE, form.get("surveyor_phone")));
		postParameters.add(new BasicNameValuePair(KEY_SURVEYOR_EMAIL, form.get("surveyor_email")));
		postParameters.add(new BasicNameValuePair(KEY_TEACHER, form.get("teacher")));	
		postParameters.add(new BasicNameValuePair(KEY_TEACHER_CODE, form.get("teacher_code")));
		
		return postParameters;
	}

	/**
	 * Posts one row. It keeps the row it was built with so a failed post can be handed back
	 * through unsent.
	 */
	private class SubmitForm extends AsyncTask<List<NameValuePair>, Void, String> 
	{	
		Hashtable<String, String> form;

		public SubmitForm(Hashtable<String, String> form)
		{
			this.form = form;
		}

		/**
		 * This posts the pairs as a URL-encoded form body to FORM_LINK and returns the trimmed
		 * response text. On an encoding, protocol or IO error, or an error status from the form,
		 * it returns null and adds the row to unsent.
		 */
		protected String doInBackground(List<NameValuePair>... params) 
		{
			String result = null;
			List<NameValuePair> postParameters = params[0];
			BufferedReader in = null;
			HttpClient client = new DefaultHttpClient();
			try 
			{			
				HttpPost request = new HttpPost(FORM_LINK);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				request.setEntity(entity);			
				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();
				// Any status of 400 or above is thrown as HttpResponseException, a
				// ClientProtocolException, so it lands in the catch below and counts as a failure.
				if (status.getStatusCode() >= 400)
				{
					throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
				}
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				InputStreamReader isr = new InputStreamReader(is,"UTF-8");
				in = new BufferedReader(isr,8);
				StringBuilder sb=new StringBuilder();
				
				InputStreamReader streamReader = new InputStreamReader(is, "UTF-8");
				
				// Reads the body one char at a time until end of stream (-1). Callers only check
				// whether the result is null.
				int c = 0;
				while ((c = streamReader.read()) != -1) 
				{
					char ch = (char) c;
					String str = Character.toString(ch);
					byte[] bytes = str.getBytes();
					str = new String(bytes, "UTF-8");
					sb.append(str);
				}
				
				is.close();
				result = sb.toString();
				result = result.trim();
			} 
			catch (UnsupportedEncodingException e) 
			{
				result = null;
			} 
			catch (ClientProtocolException e) 
			{
				result = null;
			}
			catch (IOException e) 
			{
				result = null;
			} 
			finally 
			{
				// Each post uses its own client, so its connection manager is shut down here
				// whether the post succeeded or failed.
				client.getConnectionManager().shutdown();
				if (in != null) 
				{
					try 
					{
						in.close();
					}
					catch (IOException e) 
					{
						result = null;
					}
				}				
			}
			// Runs on the background thread after cleanup; a null result means this row goes back
			// into the table.
			if (result == null)
			{
				unsent.add(form);
			}
			return result;
		}

		
	}//End of class
	
	@Override
	protected void onDestroy()
	{
		// Set before super.onDestroy so any cleanup task finishing later sees it.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Creates the table if needed and puts db.getCount into the upload row's label; both run on
	 * the main thread.
	 */
	private void setOfflineCounter()
	{
		DatabaseHandler db = new DatabaseHandler(this);
		db.createTable(this);
		String count = db.getCount();
		offline_text.setText("Sync Offline Surveys("+ count +")");
	}

	private void init()
	{
		// Flurry is set up with the key from resources before any event in this class is logged.
		flurry_api_key = getResources().getString(R.string.flurry_api_key);
		FlurryAgent.init(this, flurry_api_key);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		offline_text = (TextView)findViewById(R.id.tvHomeUploadOffline);
		survey = (RelativeLayout)findViewById(R.id.rlSurvey);
		feedback = (RelativeLayout)findViewById(R.id.rlFeedback);
		profile = (RelativeLayout)findViewById(R.id.rlMyProfile);
		upload = (RelativeLayout)findViewById(R.id.rlUploadOfflineData);
		program = (RelativeLayout)findViewById(R.id.rlFindHappinessProgram);
		disclaimer = (RelativeLayout)findViewById(R.id.rlDisclaimer);
		
		survey.setOnClickListener(this);
		feedback.setOnClickListener(this);
		profile.setOnClickListener(this);
		upload.setOnClickListener(this);
		program.setOnClickListener(this);
		disclaimer.setOnClickListener(this);
		
		// The flag is committed before the profile screen opens, so that screen is launched
		// automatically only on the first run. When it closes, onActivityResult refreshes the
		// count.
		if(prefs.getBoolean("not_first_run", false)==false) //If this is the first time we have run the app
		{
			edit = prefs.edit(); //Save that it's not the first run
			edit.putBoolean("not_first_run", true);
			edit.commit();
			Intent i = new Intent(HomeActivity.this, ProfileActivity.class);
			i.putExtra("first_run", true);
			startActivityForResult(i, 0);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Dispatches on the ID of the tapped row; IDs not listed do nothing.
		switch(v.getId())
		{
		case R.id.rlSurvey:
			FlurryAgent.logEvent(getResources().getString(R.string.survey_started));
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("Select Language");
			// The item index becomes which: 0 opens the in-app English survey, while 1 and 2 open
			// external links.
			String[] items = {"English","Hindi","Kannada"};
			builder2.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					switch(which)
					{
					case 0:
						FlurryAgent.logEvent(getResources().getString(R.string.survey_english_started));
						Intent i = new Intent(HomeActivity.this,SurveyEnglishStart.class);
						startActivityForResult(i,0);
						break;
					case 1:
						FlurryAgent.logEvent(getResources().getString(R.string.survey_hindi_started));
						Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(HINDI_SURVEY_LINK));
						startActivity(myIntent);
						break;
					case 2:
						FlurryAgent.logEvent(getResources().getString(R.string.survey_kannada_started));
						Intent myIntent1 = new Intent( Intent.ACTION_VIEW, Uri.parse(KANNADA_SURVEY_LINK));
						startActivity(myIntent1);
						break;
					}
				}
				
			});
			builder2.show();
			break;
		case R.id.rlUploadOfflineData:
			FlurryAgent.logEvent(getResources().getString(R.string.upload_offline_data_from_home_activity));
			// An upload needs both a connection and the "offline" flag; otherwise a dialog
			// explains why nothing was sent.
			if(isInternetAvailable()==true)
			{
				if(prefs.getBoolean("offline", false)==true)
				{
					SaveOnline();
					FlurryAgent.logEvent(getResources().getString(R.string.present_offline_data_from_home_activity));
				}
				else
				{
					AlertDialog.Builder build = new AlertDialog.Builder(this);
					build.setMessage("All offline survey is already submitted.");
					build.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							FlurryAgent.logEvent(getResources().getString(R.string.empty_offline_data_from_home_activity));
							dialog.dismiss();						
						}
					});
					AlertDialog dialog = build.create();
					dialog.show();
				}
			}
			else
			{
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle("Uh-Oh!");
				build.setMessage("Unable to access Internet. Please try again later.");
				build.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();						
					}
				});
				build.setNeutralButton("RE-TRY", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Re-runs this case through performClick, so connectivity is checked
						// again.
						upload.performClick();							
					}
				});
				AlertDialog dialog = build.create();
				dialog.show();
			}
			break;
		case R.id.rlFeedback:
			FlurryAgent.logEvent(getResources().getString(R.string.feedback_started));
			Intent i = new Intent(HomeActivity.this, FeedbackStart.class);
			startActivityForResult(i, 0);
			break;
		case R.id.rlMyProfile:
			FlurryAgent.logEvent(getResources().getString(R.string.profile_view));
			Intent i1 = new Intent(HomeActivity.this, ProfileActivity.class);
			i1.putExtra("first_run", false);
			startActivityForResult(i1, 0);
			break;
		case R.id.rlFindHappinessProgram:
			Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_LINK));
			startActivity(myIntent);
			break;
		case R.id.rlDisclaimer:
			AlertDialog.Builder build1 = new AlertDialog.Builder(this);
			build1.setTitle("Disclaimer");
			build1.setMessage("Information shared by you will be kept confidential.");
			build1.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();						
				}
			});
			AlertDialog dialog1 = build1.create();
			dialog1.show();
			break;
		}		
	}

	//Returns a boolean if internet is available or not
	private boolean isInternetAvailable() 
	{
		// Returns false when there is no active network, when it isn't connected, or when any
		// exception is thrown while checking.
		boolean ret = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()==true)
				ret =  true;
		}
		catch(Exception ex){}
		return ret;
	}
	
	@SuppressLint("InflateParams")
	private void showLoadingDialog()
	{
		// A new dialog is made on each call. The builder marks it not cancelable, but the calls on
		// the dialog after create override that, so back or a tap outside can close it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_offline_loading, null);
		dialog.setView(dialogView);
		dialog.setCancelable(false);
		loadingDialog = dialog.create();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}
}
