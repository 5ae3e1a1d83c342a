/*
 * Keys for entries in the Password.SYSTEM_PREFS file. LockPatternUtils reads the three
 * lockout-duration keys and ATTEMPTS_BEFORE_LOCKOUT, using 5 attempts when no value is set.
 */
package com.brimedex.android.freepassword;

public final class PasswordPreferences {

    public static final boolean DEBUG = false;
    
    // Keys for system<->My Prefs
    public static final String LOCKOUT_DAYS = "durationDays";
    public static final String LOCKOUT_HOURS = "durationHours";
    /**
     * Defaults to 1 when absent, so with no stored settings the timeout is 60,000 ms. Days 0,
     * hours 2 and minutes 30 give 7,200,000 + 1,800,000 = 9,000,000 ms.
     */
    public static final String LOCKOUT_MINUTES = "durationMinutes";
    public static final String NEW_FEATURE_NOTIFICATIONS = "new_feature_notifications";
    public static final String SHOW_PASSWORD = "showPassword";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_ENABLED = "passwordEnabled";
    public static final String LOGOUT_ON_OPEN_URL = "logoutOnOpenUrl";
    /**
     * Shares the string "attempts" with MasterPassword.ATTEMPTS_TO_LOCKOUT, but that is a database
     * column and this is a preferences key.
     */
    public static final String ATTEMPTS_BEFORE_LOCKOUT = "attempts";
    public static final String COPY_PASSWORD_ON_LONG_PRESS = "copy_password_on_long_press";
    public static final String COPY_PASSWORD_ON_GO = "copy_password_on_go";
    public static final String KEYBOARD_DISABLED_NOTIFICATIONS = "keyboard_disabled_notifications";
    
}
