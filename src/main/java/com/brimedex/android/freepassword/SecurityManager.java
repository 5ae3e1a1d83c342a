/*
 * Keeps one logged-in flag on the shared TinyPasswordApplication object, so all activities see the
 * same login state through these static calls.
 */
package com.brimedex.android.freepassword;

import android.app.Activity;

/**
 * Static security helpers.  The login state is kept in the shared
 * application object.
 * 
 */
public class SecurityManager {

    public static boolean isLoggedIn(Activity activity){
        // The cast throws ClassCastException if the activity's Application is not a
        // TinyPasswordApplication.
        TinyPasswordApplication app = (TinyPasswordApplication)activity.getApplication();
        return app.isLoggedIn();
    }

    public static void login(Activity activity){
        TinyPasswordApplication app = (TinyPasswordApplication)activity.getApplication();
        app.setLoggedIn(true);
    }

    public static void logout(Activity activity){
        TinyPasswordApplication app = (TinyPasswordApplication)activity.getApplication();
        app.setLoggedIn(false);
    }
}
