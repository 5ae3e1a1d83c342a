/*
 * Shows an UnlockScreen as the whole window and acts as that screen's callback. Lifecycle calls
 * are forwarded to the screen. When keyguardDone reports a successful unlock, the activity logs in
 * through SecurityManager, opens CredentialsList and finishes. Most other callbacks do nothing or
 * return false.
 */
package com.brimedex.android.freepassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class LoginActivity extends Activity implements KeyguardScreenCallback {
	private UnlockScreen mUnlockScreen;

	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No Titlebar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mUnlockScreen = new UnlockScreen(this, new LockPatternUtils(getContentResolver(), this), this, 0);

		// Comes after requestWindowFeature because Android requires window features to be
		// requested before content is set.
		setContentView(mUnlockScreen);
	}

	protected void onResume() {
	    super.onResume();
	    mUnlockScreen.onResume();
	}
	
	protected void onPause() {
	    super.onPause();
	    mUnlockScreen.onPause();
	}
	
	public void goToLockScreen() {
	}

	public void goToUnlockScreen() {
	}

	public void forgotPattern(boolean isForgotten) {
		
	}

	public boolean isSecure() {
		return false;
	}

	public boolean isVerifyUnlockOnly() {
		return false;
	}

	public void recreateMe() {
	}

	public void reportFailedPatternAttempt() {
	}

	public void takeEmergencyCallAction() {
	}

	public void keyguardDone(boolean authenticated) {
		// A failed or cancelled unlock does nothing here, so the unlock screen stays up.
		if (authenticated) {
			// Login is recorded before CredentialsList starts, so the list opens in a logged-in
			// state.
			SecurityManager.login(this);
			
			Intent intent = new Intent(this, CredentialsList.class);
			startActivity(intent);
			
			// Finishing removes the login screen from the back stack, so Back from the list does
			// not return to it.
			finish();
		}
	}

	public void keyguardDoneDrawing() {
	}

	public boolean doesFallbackUnlockScreenExist() {
		return false;
	}

	public void pokeWakelock() {
	}

	public void pokeWakelock(int millis) {
	}
}
