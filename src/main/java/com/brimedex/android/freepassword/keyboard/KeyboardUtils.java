/*
 * Switches from this keyboard to the user's chosen default input method and turns InputMethodInfo
 * lists into label and id arrays. startDefaultKeyboard reads the stored id from the system
 * preferences and looks for it among enabled input methods. It switches only on a match that is
 * not this keyboard; in every other case it shows a toast.
 */
package com.brimedex.android.freepassword.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brimedex.android.freepassword.Password;
import com.brimedex.android.freepassword.R;
import com.brimedex.android.freepassword.SoftKeyboard;
import com.brimedex.android.freepassword.SoftKeyboardSettings;

import java.util.List;

public class KeyboardUtils {

    public static void startDefaultKeyboard(InputMethodService service) {
        SharedPreferences prefs = service.getSharedPreferences(Password.SYSTEM_PREFS, Context.MODE_PRIVATE);
        // An empty value means no default was chosen and leads to the no-default toast.
        String value = prefs.getString(SoftKeyboardSettings.DEFAULT_KEYBOARD, "");

        InputMethodManager manager = (InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!TextUtils.isEmpty(value)) {
            boolean found = false;

            for (String id : getEntryIds(manager.getEnabledInputMethodList())) {
                if (id.equals(value)) {
                    // This keyboard's own id is never switched to and leaves found false, so the
                    // not-found toast still shows.
                    if (!value.equals(SoftKeyboard.class.getPackage().getName() + "/." + SoftKeyboard.class.getSimpleName())) {
                        service.switchInputMethod(value);
                        found = true;
                    }
                }
            }


            if (!found) {
                Toast.makeText(service, R.string.default_keyboard_does_not_exist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(service, R.string.no_default_keyboard_defined, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Labels come out in list order, matching getEntryIds index for index, so the two arrays can
     * be used in parallel.
     */
    public static String[] getEntries(Context context, List<InputMethodInfo> inputs) {
        String[] retVal = new String[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) {
            retVal[i] = inputs.get(i).loadLabel(context.getPackageManager()).toString();
        }

        return retVal;
    }

    public static String[] getEntryIds(List<InputMethodInfo> inputs) {
        String[] retVal = new String[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) {
            retVal[i] = inputs.get(i).getId();

        }

        return retVal;
    }

}
