package org.ralnetia.happiness.survey;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Static helpers that check an EditText and show an error on it when the check fails.
 */
public class Validation {

	/**
	 * The last dot-separated part after the @ must be two or more letters.
	 */
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Exactly 6 digits here, and exactly 10 for the phone pattern below. Spaces, dashes or a
	 * leading plus fail.
	 */
	private static final String PINCODE_REGEX = "^[0-9]{6}$";
	private static final String PHONE_REGEX = "^[0-9]{10}$";
	/**
	 * Allows letters, spaces and the characters ' . _ -; digits fail.
	 */
	private static final String NAME_REGEX = "[a-zA-Z '._-]*";
	private static final String EMAIL_MSG = "Invalid Email";
	private static final String NAME_MSG = "Invalid Name";
	private static final String PHONE_MSG = "10 digit number";
	private static final String PINCODE_MSG = "6 digit pincode";
	private static final String REQUIRED_MSG = "required";

	// call this method when you need to check email validation
	public static boolean isEmailAddress(EditText editText, boolean required) {
		return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
	}

	public static boolean isNormalText(EditText editText, boolean required) {
		return isValid(editText, NAME_REGEX, NAME_MSG, required);
	}

	// return true if the input field is valid, based on the parameter passed
	public static boolean isValid(EditText editText, String regex,
			String errMsg, boolean required) {

		// Input is trimmed, so surrounding spaces never cause a mismatch. Blank input that is not
		// required passes with no error shown.
		String text = editText.getText().toString().trim();
		// clearing the error, if it was previously set by some other values
		editText.setError(null);
		// text required and editText is blank, so return false
		if (required && !hasText(editText, required)) {

			return false;
		} else if (hasText(editText, required)
				&& !Pattern.matches(regex, text)) {// pattern doesn't match so
													// returning false
			editText.setError(errMsg);
			return false;
		}

		return true;

	}

	// return true if the fields match each other
	public static boolean isMatching(EditText editText,
			EditText editTextConfirm, String errMsg, boolean required) {

		// The comparison ignores case, and the error is shown on the confirm field only.
		String text = editText.getText().toString().trim();
		String textConfirm = editTextConfirm.getText().toString().trim();
		// clearing the error, if it was previously set by some other values
		editTextConfirm.setError(null);
		// text required and editText is blank, so return false
		if (required && !hasText(editTextConfirm, required)) {
			return false;
		} else if (hasText(editTextConfirm, required)
				&& !text.equalsIgnoreCase(textConfirm)) {// fields don't match
															// so returning
															// false
			editTextConfirm.setError(errMsg);
			return false;
		}
		return true;
	}

	// check the input field has any text or not
	// return true if it contains text otherwise false
	public static boolean hasText(EditText editText, Boolean required) {

		// Trimmed, so a field holding only spaces counts as empty. Any earlier error is cleared
		// before deciding.
		String text = editText.getText().toString().trim();
		editText.setError(null);

		// length 0 means there is no text
		if (text.length() == 0) {
			if (required) {
				editText.setError(REQUIRED_MSG);
			}
			return false;
		}

		return true;
	}

	// return true for the valid phone number
	public static boolean isPhone(EditText editText, boolean required) {
		return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
	}

	// return true for the valid pincode
	public static boolean isPincode(EditText editText, boolean required) {
		return isValid(editText, PINCODE_REGEX, PINCODE_MSG, required);
	}

}
