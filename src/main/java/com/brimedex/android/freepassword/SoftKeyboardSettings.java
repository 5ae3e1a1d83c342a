/*
 * Builds the keyboard settings screen in code: a blank preference resource supplies the root, then
 * a list of enabled input methods and a checkbox are appended. Their keys are the public constants
 * below. SoftKeyboard checks SWITCH_ON_CLOSE when its window hides and, if true, calls
 * KeyboardUtils.startDefaultKeyboard.
 */
package com.brimedex.android.freepassword;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.inputmethod.InputMethodManager;

import com.brimedex.android.freepassword.keyboard.KeyboardUtils;

/**
 * Settings for the FreePassword keyboard.  Allow user to set a default keyboard and whether or not
 * to switch to it when this keyboard is closed.
 * 
 */
public class SoftKeyboardSettings extends PreferenceActivity {
    
    /**
     * SoftKeyboard reads this with a default of false, so the keyboard stays active on close until
     * the user ticks the box.
     */
    public static final String SWITCH_ON_CLOSE = "switch_on_close";
    public static final String DEFAULT_KEYBOARD = "default_keyboard";
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        addPreferencesFromResource(R.xml.blank_security_settings);
        
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        PreferenceScreen root = getPreferenceScreen();
        
        ListPreference defaultKeyboard = new ListPreference(this);
        defaultKeyboard.setKey(DEFAULT_KEYBOARD);
        defaultKeyboard.setTitle(R.string.default_keyboard);
        defaultKeyboard.setSummary(R.string.default_keyboard_summary);
        defaultKeyboard.setDialogTitle(R.string.default_keyboard);
        // ListPreference pairs labels and values by index, so both arrays must come from lists in
        // the same order; each call reads the enabled list anew.
        defaultKeyboard.setEntries(KeyboardUtils.getEntries(this, manager.getEnabledInputMethodList()));
        defaultKeyboard.setEntryValues(KeyboardUtils.getEntryIds(manager.getEnabledInputMethodList()));
        root.addPreference(defaultKeyboard);
        
        CheckBoxPreference switchOnClose = new CheckBoxPreference(this);
        switchOnClose.setKey(SWITCH_ON_CLOSE);
        switchOnClose.setTitle(R.string.close_keyboard_title);
        switchOnClose.setSummary(R.string.close_keyboard_summary);
        root.addPreference(switchOnClose);
    }
    
    
}
