package com.brimedex.android.freepassword;

/**
 * A screen shown within the keyguard.
 */
public interface KeyguardScreen {

	void onResume();

	/**
	 * This screen is no longer in front of the user.
	 */
	void onPause();

	/**
	 * This view is going away in a way that it can't be restored. Get rid of
	 * all continuous things like animations.
	 */
	void cleanUp();

	/**
	 * Return true if your view needs input, so should allow the soft keyboard
	 * to be displayed.
	 */
	boolean needsInput();

}
