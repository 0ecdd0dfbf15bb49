package org.ralnetia.happiness.survey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import formserver.FormServer;

/**
 * Shared by the tests: one stand-in form server for the whole run, which the form links point at
 * (forms.host is read once, when an activity class first loads), and waiting for AsyncTasks.
 */
final class TestSupport {

	private static FormServer server;
	private static int port;

	private TestSupport() {
	}

	static synchronized FormServer forms() {
		if (server == null) {
			try {
				server = new FormServer(port);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			port = server.getPort();
			System.setProperty("forms.host", "http://localhost:" + port);
		}
		return server;
	}

	/** Stops the form server, so that posts can't connect; the next forms() starts it on its port. */
	static synchronized void formsDown() {
		forms().stop();
		server = null;
	}

	/** Waits for the AsyncTasks queued so far to run, and for their results on the main looper. */
	static void finishTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The responses that reached the form server since the given count, once there are n. */
	static List<FormServer.Response> responsesAfter(int before, int n) throws Exception {
		waitFor(() -> forms().getResponses().size() >= before + n);
		List<FormServer.Response> all = forms().getResponses();
		return all.subList(before, all.size());
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		if (port == 0) {
			forms();
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Starts the activity that the given one started last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			fail("expected " + screen.getSimpleName() + " to be started, got " + intent);
		}
		return launch(screen, intent);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper, where AsyncTask results arrive, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for an AlertDialog with the given title to be shown, and returns it. */
	static AlertDialog dialogTitled(String title) throws Exception {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a dialog's button; its listener runs through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One full stored survey row, as SurveyEnglishThird stores it, with the given respondent. */
	static Hashtable<String, String> row(String name) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		String[] keys = { "answer_one", "answer_five", "answer_six", "answer_eight", "answer_nine", "place",
				"dob_day", "dob_month", "dob_year", "phone", "email", "address", "city", "state", "pincode",
				"profession", "education", "language", "surveyor_name", "surveyor_phone", "teacher_code" };
		for (String key : keys) {
			data.put(key, key + " of " + name);
		}
		data.put("name", name);
		data.put("answer_two", "Answer 2.1,Answer 2.3");
		data.put("answer_three", "Answer 3.2");
		data.put("answer_four", "Answer 4.4");
		data.put("answer_seven", "Answer 7.1,Answer 7.7");
		data.put("surveyor_email", "surveyor@example.org");
		data.put("teacher", "Yes");
		return data;
	}
}
