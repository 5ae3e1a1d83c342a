package com.brimedex.android.freepassword;

import android.app.Application;

/**
 * Holds the login state of the app and of the keyboard for the life of the process.
 */
public class TinyPasswordApplication extends Application {

	private boolean loggedIn;
	private boolean keyboardLoggedIn;

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isKeyboardLoggedIn() {
		return keyboardLoggedIn;
	}

	public void setKeyboardLoggedIn(boolean keyboardLoggedIn) {
		this.keyboardLoggedIn = keyboardLoggedIn;
	}
}
