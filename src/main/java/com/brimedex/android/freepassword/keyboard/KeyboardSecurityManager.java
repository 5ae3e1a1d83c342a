/*
 * Stores the keyboard's logged-in flag on the application object, so every service of the app
 * reads and writes one shared value. Each method casts the service's application to
 * TinyPasswordApplication, which throws ClassCastException if the app runs under any other
 * Application class.
 */
package com.brimedex.android.freepassword.keyboard;

import android.app.Service;

import com.brimedex.android.freepassword.TinyPasswordApplication;

public class KeyboardSecurityManager {

    public static final String PREFS = "tinyKeyboardPrefs";

    private static final String SECURE_TAG = "SecurityManager";

    public static boolean isLoggedIn(Service context) {
        TinyPasswordApplication app = (TinyPasswordApplication) context.getApplication();

        return app.isKeyboardLoggedIn();
    }

    public static void login(Service context) {
        TinyPasswordApplication app = (TinyPasswordApplication) context.getApplication();

        app.setKeyboardLoggedIn(true);
    }

    public static void logout(Service context) {
        TinyPasswordApplication app = (TinyPasswordApplication) context.getApplication();
        app.setKeyboardLoggedIn(false);
    }

}
