package com.brimedex.android.freepassword;

/**
 * Interface by which KeyguardScreens call back into the
 * container
 * 
 */
public interface KeyguardScreenCallback extends KeyguardViewCallback {

	void goToLockScreen();

	void goToUnlockScreen();

	void forgotPattern(boolean isKeyguardPattern);

	boolean isVerifyUnlockOnly();

	void recreateMe();

	boolean isSecure();

	boolean doesFallbackUnlockScreenExist();

	void reportFailedPatternAttempt();

	void takeEmergencyCallAction();

}
