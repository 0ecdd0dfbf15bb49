/*
 * Tests Validation's field checks, each taking an EditText and a required flag, returning whether
 * the text passes and setting or clearing the field's error. Every check gets a fresh field, so no
 * error carries over.
 */
package org.ralnetia.happiness.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

	/**
	 * Builds an EditText on the Robolectric application context, holding the given text.
	 */
	private static EditText field(String text) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText(text);
		return field;
	}

	@Test
	public void blankFieldFailsOnlyWhenRequired() {
		// Spaces alone are expected to count as blank: required fails with "required", optional
		// passes and clears the error.
		EditText blank = field("   ");
		assertFalse(Validation.isPhone(blank, true));
		assertEquals("required", blank.getError().toString());
		assertTrue(Validation.isPhone(blank, false));
		assertNull(blank.getError());
	}

	@Test
	public void formatsFollowTheirPatterns() {
		// Surrounding spaces are expected to be ignored; five digits fail with the format error.
		assertTrue(Validation.isPhone(field(" 9876543210 "), true));
		EditText shortPhone = field("98765");
		assertFalse(Validation.isPhone(shortPhone, true));
		assertEquals("10 digit number", shortPhone.getError().toString());
		assertTrue(Validation.isPincode(field("570001"), true));
		assertFalse(Validation.isPincode(field("57000"), true));
		assertTrue(Validation.isEmailAddress(field("asha.rao@example.org"), true));
		assertFalse(Validation.isEmailAddress(field("asha@example.o"), true));
		assertTrue(Validation.isNormalText(field("Asha D'Souza"), true));
		assertFalse(Validation.isNormalText(field("Asha 2"), true));
	}
}
