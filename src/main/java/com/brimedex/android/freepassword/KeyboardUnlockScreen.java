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
			int totalFailedAttempts, int unlockScreenPinAlphabet) {
		super(context, lockPatternUtils, keyguardScreenCallback,
				totalFailedAttempts, unlockScreenPinAlphabet);

		service = context;

		setFocusable(true);
		setFocusableInTouchMode(true);

	}

}
