/*
 * Drives the password keyboard service under Robolectric. start builds the service, swaps in a
 * proxy for its privileged operations that records any request to switch input method, and starts
 * input into an EditText in a focused activity. Tests then look at the view the keyboard shows,
 * draw patterns on its unlock screen, pick rows in the chooser, press its buttons and hide its
 * window. They check the field text, the login state, toasts and the recorded switch target.
 * Entries are encrypted with the master key, so a pattern must be chosen before add, and add must
 * run before start.
 */
package com.brimedex.android.freepassword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.brimedex.android.freepassword.keyboard.ChooserScreenView;
import com.brimedex.android.freepassword.keyboard.KeyboardSecurityManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the keyboard and its settings screen use, so tests can set
     * switch_on_close and default_keyboard directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(Password.SYSTEM_PREFS, 0);
    /**
     * Its id comes out as "org.other/.Ime", which is the value later stored as the default
     * keyboard.
     */
    private final InputMethodInfo other = new InputMethodInfo("org.other", "org.other.Ime", "Other", null);
    private SoftKeyboard kb;
    private EditText field;
    /**
     * Holds the id passed to setInputMethod. It stays null when the keyboard never asks to switch.
     */
    private String switched;

    private void start() {
        kb = Robolectric.buildService(SoftKeyboard.class).create().get();
        // This InputMethod is later used to start input on the field, as the system would.
        InputMethod im = kb.onCreateInputMethodInterface();
        ((InputMethodPrivilegedOperations) ReflectionHelpers.getField(kb, "mPrivOps")).set((IInputMethodPrivilegedOperations) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IInputMethodPrivilegedOperations.class}, (o, m, a) -> {
                    // Records the requested id and completes the future that carries the result,
                    // so a caller waiting on it returns. Every other call gets null.
                    if (m.getName().equals("setInputMethod")) {
                        switched = (String) a[0];
                        ((CompletableFuture<Object>) a[1]).complete(null);
                    }
                    return null;
                }));
        // Same order as the framework: the interface is initialised before the input view is
        // created and installed.
        kb.onInitializeInterface();
        kb.setInputView(kb.onCreateInputView());
        Activity a = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        field = new EditText(a);
        a.setContentView(field);
        field.requestFocus();
        // Connects the keyboard to the field, so text the keyboard commits or composes lands in
        // field's text.
        im.startInput(field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
    }

    /**
     * The keyboard's current screen is the first child of the input area, and it changes as the
     * keyboard swaps views.
     */
    private View shown() {
        return ((ViewGroup) kb.getWindow().findViewById(android.R.id.inputArea)).getChildAt(0);
    }

    private void add(String title, String user, String pass) throws Exception {
        byte[] key = SimpleCrypto.getMasterPassword(app);
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("username", SimpleCrypto.encrypt(key, user));
        v.put("password", SimpleCrypto.encrypt(key, pass));
        app.getContentResolver().insert(Password.Credentials.CONTENT_URI, v);
    }

    private void draw(int... cells) {
        // The input view has no size until it is laid out, and touch coordinates are computed from
        // the pattern view's size. The pattern view therefore serves as both target and pattern.
        View v = TestScreens.layOut(shown());
        LockPatternView lp = v.findViewById(R.id.lockPattern);
        TestPatterns.draw(lp, lp, cells);
    }

    /**
     * The pattern is chosen first because add encrypts with the master key. start comes last so
     * the keyboard sees both entries.
     */
    private void locked() throws Exception {
        TestPatterns.choosePattern(app);
        add("bank", "alice", "s3cret");
        add("Card", "bob", "pw2");
        start();
    }

    private ListView chooser() throws Exception {
        locked();
        draw(TestPatterns.PATTERN);
        return ((ChooserScreenView) shown()).getListView();
    }

    /**
     * Collects buttons depth first, in layout order. buttonsClearHelpAndOpenApp relies on that
     * order when it takes the first button.
     */
    private List<Button> buttons(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Clicks every button whose text matches the string resource.
     */
    private void click(int text) {
        for (Button b : buttons(shown(), new ArrayList<>())) if (b.getText().toString().equals(app.getString(text))) b.performClick();
    }

    /**
     * Sets the list that InputMethodManager reports as enabled, which is what both the settings
     * and the switch on close read.
     */
    private void enable(InputMethodInfo... infos) {
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Arrays.asList(infos));
    }

    // Job: with no pattern ever chosen the keyboard shows not_supported, even when logged in.
    @Test
    public void noPatternShowsNotSupported() {
        start();
        // With no pattern stored, the shown view is a plain TextView holding the not-initialized
        // message.
        assertEquals(app.getString(R.string.tiny_password_not_initialized), ((TextView) shown()).getText().toString());
        KeyboardSecurityManager.login(kb);
        assertTrue(kb.onCreateInputView() instanceof TextView);
    }

    // Job: a new keyboard starts logged out on the unlock screen; the right pattern shows the chooser listing entries by title ignoring case, user names decrypted.
    @Test
    public void rightPatternUnlocksToChooser() throws Exception {
        ((TinyPasswordApplication) app).setKeyboardLoggedIn(true);
        // Even though the application flag says logged in, the new keyboard shows the unlock
        // screen.
        locked();
        assertTrue(shown() instanceof KeyboardUnlockScreen);
        draw(TestPatterns.PATTERN);
        ListView l = ((ChooserScreenView) shown()).getListView();
        assertTrue(KeyboardSecurityManager.isLoggedIn(kb));
        assertEquals(2, l.getCount());
        // Column 1 holds the title. "bank" sorts before "Card" only when case is ignored, because
        // a plain comparison puts the capital C first.
        assertEquals("bank", ((Cursor) l.getItemAtPosition(0)).getString(1));
        assertEquals("Card", ((Cursor) l.getItemAtPosition(1)).getString(1));
        // The list is laid out so its rows exist. The first row's user name shows the decrypted
        // "alice".
        assertEquals("alice", ((TextView) TestScreens.layOut(l).getChildAt(0).findViewById(R.id.username_label)).getText().toString());
        // Asking for the input view again returns the same chooser instead of going back to the
        // unlock screen.
        assertSame(shown(), kb.onCreateInputView());
    }

    // Rule: a wrong pattern keeps the unlock screen and stays logged out.
    @Test
    public void wrongPatternStaysLocked() throws Exception {
        locked();
        draw(0, 3, 6, 7);
        assertTrue(shown() instanceof KeyboardUnlockScreen);
        assertFalse(KeyboardSecurityManager.isLoggedIn(kb));
    }

    // Job: a click composes the user name, a long click replaces it with the password.
    @Test
    public void clickComposesUserNameLongClickPassword() throws Exception {
        ListView l = chooser();
        // After the click the field holds "alice" as composing text, with the span starting at 0,
        // rather than as committed text.
        l.performItemClick(null, 0, l.getItemIdAtPosition(0));
        assertEquals("alice", field.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
        ((ChooserScreenView) shown()).onItemLongClick(l, null, 0, l.getItemIdAtPosition(0));
        // The long click replaces the composing user name instead of appending to it, so only the
        // password remains.
        assertEquals("s3cret", field.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
    }

    // Error path: a row that does not decrypt with the master key types nothing on a click or a long click.
    @Test
    public void undecryptableRowTypesNothing() throws Exception {
        ContentValues v = new ContentValues();
        v.put("title", "a");
        // Encrypted with a key other than the master key, so neither field of this row decrypts.
        v.put("username", SimpleCrypto.encrypt("other".getBytes(), "x"));
        v.put("password", SimpleCrypto.encrypt("other".getBytes(), "y"));
        app.getContentResolver().insert(Password.Credentials.CONTENT_URI, v);
        ListView l = chooser();
        l.performItemClick(null, 0, l.getItemIdAtPosition(0));
        ((ChooserScreenView) shown()).onItemLongClick(l, null, 0, l.getItemIdAtPosition(0));
        // Neither the click nor the long click put any text into the field.
        assertEquals("", field.getText().toString());
    }

    // Rule: in a field that gives no extracted text the chooser still answers whether it is a text editor.
    @Test
    public void chooserAnswersWithoutExtractedText() throws Exception {
        chooser();
        // Restarts input on a BaseInputConnection, whose getExtractedText returns null.
        kb.onCreateInputMethodInterface().startInput(new BaseInputConnection(field, false), new EditorInfo());
        assertFalse(shown().onCheckIsTextEditor());
    }

    // Rule: once input has finished a pick is ignored.
    @Test
    public void pickAfterInputFinishedIsIgnored() throws Exception {
        ListView l = chooser();
        // Input is ended through the session interface, so the later click has no live input to
        // write to.
        kb.onCreateInputMethodSessionInterface().finishInput();
        l.performItemClick(null, 0, l.getItemIdAtPosition(0));
        assertEquals("", field.getText().toString());
    }

    // Jobs: Clear empties the field, Help shows the instructions, the app button opens the credential list by its action.
    @Test
    public void buttonsClearHelpAndOpenApp() throws Exception {
        chooser();
        field.setText("typed");
        click(R.string.keyboard_clear);
        // The cleared text shows up only after the main looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals("", field.getText().toString());
        click(R.string.keyboard_help);
        assertEquals(app.getString(R.string.keyboard_instructions), ShadowToast.getTextOfLatestToast());
        // The first button in layout order is the one that opens the app.
        buttons(shown(), new ArrayList<>()).get(0).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brimedex.android.freepassword.CredentialsList", i.getAction());
        // The action string resolves through the manifest to CredentialsList.
        assertEquals(CredentialsList.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
    }

    // Job: hiding logs out and shows the unlock screen; without switch on close nothing is switched.
    @Test
    public void hideLogsOutWithoutSwitch() throws Exception {
        // The other keyboard is enabled and set as the default, but switch_on_close stays unset,
        // so hiding only logs out.
        enable(other);
        prefs.edit().putString("default_keyboard", other.getId()).commit();
        chooser();
        kb.onWindowHidden();
        assertFalse(KeyboardSecurityManager.isLoggedIn(kb));
        assertTrue(shown() instanceof KeyboardUnlockScreen);
        assertNull(switched);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // Job: with switch on close set in the settings, hiding switches to the default keyboard chosen there.
    @Test
    public void hideSwitchesToKeyboardChosenInSettings() throws Exception {
        enable(other);
        // The settings screen's own preferences store both values, which tests that the keyboard
        // reads what that screen writes.
        SoftKeyboardSettings s = Robolectric.buildActivity(SoftKeyboardSettings.class).setup().get();
        ((ListPreference) s.findPreference("default_keyboard")).setValue(other.getId());
        ((CheckBoxPreference) s.findPreference("switch_on_close")).setChecked(true);
        chooser();
        kb.onWindowHidden();
        assertEquals("org.other/.Ime", switched);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // Error paths: switch on close without a default, or with one no longer enabled, tells so and switches nowhere.
    @Test
    public void hideTellsMissingDefaultKeyboard() throws Exception {
        // switch_on_close is on but no default is set, which gives the first toast. The default
        // set next is never enabled, which gives the second toast.
        prefs.edit().putBoolean("switch_on_close", true).commit();
        chooser();
        kb.onWindowHidden();
        assertEquals(app.getString(R.string.no_default_keyboard_defined), ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("default_keyboard", other.getId()).commit();
        kb.onWindowHidden();
        assertEquals(app.getString(R.string.default_keyboard_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(switched);
    }

    // Job: the settings list the enabled input methods by label and id and offer switch on close.
    @Test
    public void settingsListEnabledInputMethods() {
        // Entries list the labels and entry values list the ids, both in the order the enabled
        // list gives them.
        enable(other, new InputMethodInfo("net.b", "net.b.Kbd", "Bee", null));
        SoftKeyboardSettings s = Robolectric.buildActivity(SoftKeyboardSettings.class).setup().get();
        ListPreference lp = (ListPreference) s.findPreference("default_keyboard");
        assertArrayEquals(new CharSequence[] {"Other", "Bee"}, lp.getEntries());
        assertArrayEquals(new CharSequence[] {"org.other/.Ime", "net.b/.Kbd"}, lp.getEntryValues());
        assertFalse(((CheckBoxPreference) s.findPreference("switch_on_close")).isChecked());
    }
}
