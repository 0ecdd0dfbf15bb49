package org.ralnetia.happiness.survey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: HomeActivity, as the launcher starts it, then
 * prints the texts its screen shows and the screen it opens next, if any.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(HomeScreen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main looper thread keeps running, so the start ends the process itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class HomeScreen {

		@Test
		public void show() {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			System.out.println("HomeActivity shows:");
			print(home.getWindow().getDecorView());
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null) {
				System.out.println("and opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
			}
		}

		private static void print(View view) {
			if (view instanceof TextView && view.isShown()) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i));
				}
			}
		}
	}
}
