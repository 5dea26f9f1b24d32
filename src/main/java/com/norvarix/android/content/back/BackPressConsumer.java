package com.norvarix.android.content.back;

/**
 * Offered back presses by a BackPressProvider while registered with it.
 */
public interface BackPressConsumer {

	/**
	 * Called when the back button is pressed
	 *
	 *
	 * @return <code>true</code> if the back button press was handled, <code>false</code> if not
	 */
	boolean onBackPressed();
}
