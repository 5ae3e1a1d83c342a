/*
 * Builds the settings screen in code. It has a lock-pattern category with an entry that opens
 * ChooseLockPatternTutorial and two checkboxes whose clicks are written through LockPatternUtils.
 * It then adds a security-policy category, the entries from the security_settings resource, and
 * checkboxes keyed by PasswordPreferences constants, which the preference framework keeps in
 * shared preferences. onResume reloads the pattern checkboxes and the chooser title from
 * LockPatternUtils each time the screen comes back, so they reflect changes made in the pattern
 * activity.
 */
package com.brimedex.android.freepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class Preferences extends PreferenceActivity {

    /**
     * Created in onCreate and used by onResume and by the two checkbox click handlers, so it must
     * exist before the screen is shown.
     */
    private LockPatternUtils mLockPatternUtils;
    private CheckBoxPreference mVisiblePattern;
    private CheckBoxPreference mTactilePattern;
    private Preference mChoosePattern;

    public static final String KEY_LOCK_ENABLED = "lock_pattern_autolock";
    private static final String KEY_VISIBLE_PATTERN = "lock_pattern_visible_pattern";
    private static final String KEY_TACTILE_FEEDBACK = "lock_pattern_tactile_feedback_enabled";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the base screen so that getPreferenceScreen returns a root for the items built
        // below.
        addPreferencesFromResource(R.xml.blank_security_settings);

        mLockPatternUtils = new LockPatternUtils(getContentResolver(), this);

        PreferenceScreen root = getPreferenceScreen();

        // Add options for lock/unlock screen
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle(R.string.lock_settings_title);
        root.addPreference(inlinePrefCat);

        // launch change pattern activity
        Intent intent = new Intent();
        // An explicit class name targets ChooseLockPatternTutorial in the package Preferences
        // belongs to; clicking the entry starts that activity.
        intent.setClassName(Preferences.class.getPackage().getName(), ChooseLockPatternTutorial.class.getCanonicalName());
        // A nested PreferenceScreen is used so the entry launches its intent when clicked;
        // onResume replaces its title.
        mChoosePattern = getPreferenceManager().createPreferenceScreen(this);
        mChoosePattern.setIntent(intent);
        mChoosePattern.setTitle(R.string.lockpattern_change_lock_pattern_label);
        inlinePrefCat.addPreference(mChoosePattern);

        // No key is set, so its checked state is not stored in shared preferences. It is loaded
        // from LockPatternUtils in onResume and written back there on click.
        mVisiblePattern = new VisibleEnabledPref(this);
        mVisiblePattern.setTitle(R.string.lockpattern_settings_enable_visible_pattern_title);
        inlinePrefCat.addPreference(mVisiblePattern);
        
        mTactilePattern = new TactileEnabledPref(this);
        // This checkbox has a key, so its state is also kept in shared preferences, but onResume
        // overwrites it from LockPatternUtils.
        mTactilePattern.setKey(KEY_TACTILE_FEEDBACK);
        mTactilePattern.setTitle(R.string.lockpattern_settings_enable_tactile_feedback_title);
        inlinePrefCat.addPreference(mTactilePattern);

        
        // security policy preference category
        PreferenceCategory logoutPrefs = new PreferenceCategory(this);
        logoutPrefs.setTitle(R.string.security_policies);
        root.addPreference(logoutPrefs);

        // Entries from this resource are added to root after the security-policy category.
        addPreferencesFromResource(R.xml.security_settings);

        // Logout on open URL - 'logoutOnOpenUrl'
        CheckBoxPreference logoutOnOpenBrowser = new CheckBoxPreference(this);
        // Added to root rather than to logoutPrefs; the key makes the framework save the checked
        // value under that name.
        logoutOnOpenBrowser.setKey(PasswordPreferences.LOGOUT_ON_OPEN_URL);
        logoutOnOpenBrowser.setTitle(R.string.logout_on_browser_open);
        logoutOnOpenBrowser.setSummary(R.string.logout_on_browser_open_summary);
        // true applies only while no value is stored for the key.
        logoutOnOpenBrowser.setDefaultValue(true);
        root.addPreference(logoutOnOpenBrowser);

        // Show Password - 'showPassword'
        CheckBoxPreference showPassword = new CheckBoxPreference(this);
        showPassword.setKey(PasswordPreferences.SHOW_PASSWORD);
        showPassword.setTitle(R.string.show_password_title);
        showPassword.setSummary(R.string.show_password_summary);
        showPassword.setDefaultValue(true);
        root.addPreference(showPassword);

        CheckBoxPreference copyPasswordOnGo = new CheckBoxPreference(this);
        copyPasswordOnGo.setKey(PasswordPreferences.COPY_PASSWORD_ON_GO);
        copyPasswordOnGo.setTitle(R.string.copy_password_on_go);
        copyPasswordOnGo.setSummary(R.string.copy_password_on_go_summary);
        copyPasswordOnGo.setDefaultValue(true);
        root.addPreference(copyPasswordOnGo);

        CheckBoxPreference copyPasswordOnLongPress = new CheckBoxPreference(this);
        copyPasswordOnLongPress.setKey(PasswordPreferences.COPY_PASSWORD_ON_LONG_PRESS);
        copyPasswordOnLongPress.setTitle(R.string.copy_password_on_long_press);
        copyPasswordOnLongPress.setSummary(R.string.copy_password_on_long_press_summary);
        copyPasswordOnLongPress.setDefaultValue(true);
        root.addPreference(copyPasswordOnLongPress);

        // general preferences category
        PreferenceCategory generalPrefs = new PreferenceCategory(this);
        generalPrefs.setTitle(R.string.general_preferences);
        root.addPreference(generalPrefs);
        
        // New feature notifications - 'new_feature_notifications'
        CheckBoxPreference newFeatureNotifications = new CheckBoxPreference(this);
        newFeatureNotifications.setKey(PasswordPreferences.NEW_FEATURE_NOTIFICATIONS);
        newFeatureNotifications.setTitle(R.string.new_feature_notifications);
        newFeatureNotifications.setSummary(R.string.new_feature_notifications_summary);
        newFeatureNotifications.setDefaultValue(true);
        root.addPreference(newFeatureNotifications);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Update the enabled state of the different security dialogs and checkboxes
        boolean lockPatternEnabled = mLockPatternUtils.savedPatternExists();
        mVisiblePattern.setEnabled(lockPatternEnabled);
        mVisiblePattern.setChecked(mLockPatternUtils.isVisiblePatternEnabled());
        mTactilePattern.setChecked(mLockPatternUtils.isTactileFeedbackEnabled());

        boolean patternExists = mLockPatternUtils.savedPatternExists();
        // Picks the change label when a pattern exists and the choose label otherwise, replacing
        // the title set in onCreate.
        final int chooseStringRes =
            patternExists ? R.string.lockpattern_settings_change_lock_pattern :
                R.string.lockpattern_settings_choose_lock_pattern;
        mChoosePattern.setTitle(chooseStringRes);
    }

    /**
     * super.onClick toggles the checked state first, so isChecked already holds the new value that
     * is written to LockPatternUtils.
     */
    private class VisibleEnabledPref extends CheckBoxPreference {
        public VisibleEnabledPref(Context context) {
            super(context);
        }

        @Override
        protected void onClick() {
            super.onClick();
            mLockPatternUtils.setVisiblePatternEnabled(isChecked());
        }
    }
    

    /**
     * Same order as VisibleEnabledPref: toggle first, then write the new state.
     */
    private class TactileEnabledPref extends CheckBoxPreference {
        public TactileEnabledPref(Context context) {
            super(context);
        }
        
        @Override
        protected void onClick() {
            super.onClick();
            mLockPatternUtils.setTactileFeedbackEnabled(isChecked());
        }
    }
    

    private static final int CONFIRM_PATTERN_THEN_DISABLE_AND_CLEAR_REQUEST_CODE = 55;
   
}
