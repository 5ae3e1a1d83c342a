/*
 * Unlock screen built for the SoftKeyboard input method; it hands its arguments to UnlockScreen,
 * keeps the keyboard as its service and makes itself focusable, also in touch mode.
 */
package com.brimedex.android.freepassword;

import android.inputmethodservice.InputMethodService;
import android.widget.Button;

public class KeyboardUnlockScreen extends UnlockScreen {

	private InputMethodService service;

	private Button changeKeyboard;
	private Button defaultKeyboard;

	KeyboardUnlockScreen(SoftKeyboard context,
			LockPatternUtils lockPatternUtils,
			KeyguardScreenCallback keyguardScreenCallback,
			int totalFailedAttempts, int layoutId) {
		super(context, lockPatternUtils, keyguardScreenCallback,
				totalFailedAttempts, layoutId);

		// The assignment compiles only because SoftKeyboard is an InputMethodService.
		service = context;

		setFocusable(true);
		setFocusableInTouchMode(true);

	}

}
