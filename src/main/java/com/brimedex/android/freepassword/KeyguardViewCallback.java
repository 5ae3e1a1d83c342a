package com.brimedex.android.freepassword;

/**
 * The callback used by the keyguard view to report to its container.
 * 
 */
public interface KeyguardViewCallback {
	/**
	 * Request the wakelock to be poked for the default amount of time.
	 */
	void pokeWakelock();

	/**
	 * Request the wakelock to be poked for a specific amount of time.
	 * 
	 * @param millis
	 *            The amount of time in millis.
	 */
	void pokeWakelock(int millis);

	/**
	 * Report that the keyguard is done.
	 * 
	 * @param authenticated
	 *            Whether the user securely got past the keyguard.
	 */
	void keyguardDone(boolean authenticated);

	/**
	 * Report that the keyguard is done drawing.
	 */
	void keyguardDoneDrawing();

}
