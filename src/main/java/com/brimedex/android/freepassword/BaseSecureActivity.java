/*
 * Gates each subclass screen behind the lock pattern. The final onCreate and onResume both run
 * checkAuthentication first, and there are three outcomes. If no pattern was ever chosen, the user
 * goes to the pattern tutorial. If a saved, enabled pattern exists but the session is not logged
 * in, the user goes to LoginActivity. Otherwise a login is recorded and the subclass's
 * onCreateSecure or onResumeSecure runs. A receiver registered in onCreate and unregistered in
 * onDestroy logs the session out when the screen turns off, then calls onPowerOff.
 */
package com.brimedex.android.freepassword;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

public abstract class BaseSecureActivity extends Activity {

	private static final String SECURE_TAG = "Security";
	private Bundle savedInstanceState;

	/**
	 * Only ACTION_SCREEN_OFF is added to the filter in onCreate. Logout happens before onPowerOff,
	 * so the subclass reacts to a session that has already ended.
	 */
	BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		/**
		 * Called when the screen off message is sent to broadcast
		 * 
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// logout user
				SecurityManager.logout(BaseSecureActivity.this);
				onPowerOff();
			}

		}
	};

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setSavedInstanceState(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mIntentReceiver, filter);

		// The receiver is registered before this check, so an activity that finishes here still
		// holds it until onDestroy unregisters it.
		if (checkAuthentication()) {
			onCreateSecure(savedInstanceState);
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();

		if (checkAuthentication()) {
			onResumeSecure();
		}
	}

	/**
	 * On first run this returns false, so no secure callback runs while this activity is finishing.
	 */
	private boolean checkAuthentication() {
		// check to see if the user has logged in
		boolean isAuthenticated = isAuthenticated();
		// The first-run branch forces false even when isAuthenticated returned true, because with
		// no pattern ever chosen isAuthenticated sees no enabled pattern and allows entry.
		if (this.isFirstTime()) {
			Intent intent = new Intent();
			intent.setClassName(BaseSecureActivity.class.getPackage().getName(),
					ChooseLockPatternTutorial.class.getCanonicalName());
			startActivity(intent);
			finish();
			isAuthenticated = false;
		} else if (!isAuthenticated) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			SecurityManager.login(this);
		}

		return isAuthenticated;
	}

	/**
	 * Returns true when the pattern is enabled and saved and the user is logged in, or when no
	 * enabled, saved pattern exists. It returns false only for a saved, enabled pattern with no
	 * login.
	 */
	protected boolean isAuthenticated() {
		LockPatternUtils lpu = new LockPatternUtils(getContentResolver(), this); 

		boolean isEncryptionPatternEnabled = lpu.isLockPatternEnabled()
				&& lpu.savedPatternExists();

		// both the lock and encryption are enabled
		if (isEncryptionPatternEnabled && isLoggedIn()) {
			return true;
			// if both are disabled, then allow in
		} else if (!isEncryptionPatternEnabled) {
			return true;
		}

		return false;
	}
	
	protected boolean isFirstTime(){
		LockPatternUtils lpu = new LockPatternUtils(getContentResolver(), this); 
		return !lpu.isPatternEverChosen();
	}

	protected boolean isLoggedIn() {
		return SecurityManager.isLoggedIn(this);
	}

	protected abstract void onPowerOff();

	protected abstract void onResumeSecure();

	protected abstract void onCreateSecure(Bundle savedInstanceState);

	@Override
	protected void onDestroy() {
		unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}

	public Bundle getSavedInstanceState() {
		return this.savedInstanceState;
	}

	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

}
