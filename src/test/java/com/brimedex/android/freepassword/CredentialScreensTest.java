/*
 * Drives the credential list, editor, help and preference screens end to end under Robolectric,
 * checking results through the content provider rather than through the screens. setUp records a
 * pattern and marks the app logged in. Each screen is then built fresh through list() or open(),
 * which log in again first because some steps log out. New rows come from add(), which saves
 * through the editor and takes the row's URI from the editor's result intent. raw() reads a column
 * as stored, and dec() decrypts it.
 */
package com.brimedex.android.freepassword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.text.ClipboardManager;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimedex.android.utils.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CredentialScreensTest {

    /**
     * The URL that Go and a long press are expected to open, and the key under which the icon test
     * stores a bitmap.
     */
    private static final String URL = "http://127.0.0.1:9/login";
    private Application app;
    /**
     * Controller of the editor opened last; tests step it through pause, stop and destroy before
     * reading the database.
     */
    private ActivityController<CredentialEditor> ed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // dec() decrypts with the stored master hash, so one must exist before any test reads a
        // field back.
        TestPatterns.choosePattern(app);
        login();
    }

    // add button opens the editor for a new entry; save stores it with encrypted fields
    @Test
    public void addButtonAddsEntry() throws Exception {
        CredentialsList list = list();
        list.findViewById(R.id.button_add).performClick();
        // The list starts the editor through an intent, and the test builds the editor from that
        // same intent.
        Intent insert = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        CredentialEditor e = open(insert);
        fill(e, "Bank", "alice", "s3cret", URL);
        e.findViewById(R.id.button_save).performClick();
        assertTrue(e.isFinishing());
        ed.pause().stop().destroy();
        // The editor's result intent carries the new row's URI as its action string, so the URI is
        // parsed back from there.
        Uri u = Uri.parse(shadowOf(e).getResultIntent().getAction());
        assertEquals("Bank", raw(u, "title"));
        // The stored user name must differ from the typed one, which shows it was encrypted rather
        // than saved in clear.
        assertNotEquals("alice", raw(u, "username"));
        assertEquals("alice", dec(u, "username"));
        assertEquals("s3cret", dec(u, "password"));
    }

    // list sorts by title ignoring case and shows decrypted user names
    @Test
    public void listSortsByTitleWithUserNames() {
        add("banana", "bob", "1");
        add("Cherry", "carol", "2");
        add("apple", "ann", "3");
        // Laying out the list gives it child rows, so the check covers what is actually shown, not
        // only the cursor order.
        ListView lv = TestScreens.layOut(list().getListView());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            shown.append(text(lv.getChildAt(i), R.id.title_label)).append('/')
                    .append(text(lv.getChildAt(i), R.id.username_label)).append(' ');
        }
        // Case-blind order puts apple, banana, Cherry; a plain string order would put Cherry
        // first, because capitals sort before lower case.
        assertEquals("apple/ann banana/bob Cherry/carol ", shown.toString());
    }

    // a list item click opens the entry in the editor; edits are saved
    @Test
    public void itemClickEditsAndSaves() throws Exception {
        Uri u = add("Bank", "alice", "old");
        CredentialsList list = list();
        ListView lv = TestScreens.layOut(list.getListView());
        // The id passed is the adapter's row id, which the next assertions show matches the URI of
        // the row.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(u, edit.getData());
        CredentialEditor e = open(edit);
        assertEquals("alice", text(e, R.id.username));
        assertEquals("old", text(e, R.id.password));
        ((EditText) e.findViewById(R.id.password)).setText("new");
        // Taking the editor through stop and restart checks that typed but unsaved text survives a
        // restart.
        ed.pause().stop().restart().start().resume();
        assertEquals("new", text(e, R.id.password));
        e.findViewById(R.id.button_save).performClick();
        ed.pause().stop().destroy();
        assertEquals("new", dec(u, "password"));
        // Saving an edit must update the existing row, not add a second one.
        assertEquals(1, count());
    }

    // the list's context menu Delete removes the entry and its stored icon
    @Test
    public void contextMenuDeleteRemovesEntryAndIcon() throws Exception {
        Uri u = add("Bank", "alice", "pw");
        // Stores an icon under the entry's URL so the delete can be seen to remove it.
        ImageUtils.saveBitmapByUrl(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), URL);
        CredentialsList list = list();
        ListView lv = TestScreens.layOut(list.getListView());
        // The menu item is faked, and its menu info names the first row with the id taken from the
        // URI, as the list's context menu would supply.
        assertTrue(list.onContextItemSelected(new RoboMenuItem(CredentialsList.MENU_ITEM_DELETE) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(lv.getChildAt(0), 0, ContentUris.parseId(u));
            }
        }));
        assertEquals(0, count());
        assertFalse(ImageUtils.imageByUrlExists(app, URL));
    }

    // Revert puts the original back, even when all fields were cleared
    @Test
    public void revertRestoresOriginal() throws Exception {
        Uri u = add("Bank", "alice", "pw");
        CredentialEditor e = open(edit(u));
        ContentValues changed = new ContentValues();
        changed.put("title", "Changed");
        // Changes the row behind the editor's back, so Revert is seen to write back the values
        // read when the editor opened, not the current row.
        app.getContentResolver().update(u, changed, null, null);
        fill(e, "", "", "", "");
        TestScreens.menu(e, R.string.menu_revert);
        assertTrue(e.isFinishing());
        ed.pause().stop().destroy();
        assertEquals("Bank", raw(u, "title"));
        assertEquals("alice", dec(u, "username"));
        assertEquals(URL, raw(u, "url"));
    }

    // Discard deletes the new row
    @Test
    public void discardDeletesNewEntry() {
        // Opening the editor for insert already adds a row, so the count is one before anything is
        // typed or saved.
        CredentialEditor e = open(new Intent(Intent.ACTION_INSERT, Password.Credentials.CONTENT_URI));
        assertEquals(1, count());
        fill(e, "Bank", "alice", "pw", URL);
        TestScreens.menu(e, R.string.menu_discard);
        assertTrue(e.isFinishing());
        assertEquals(0, count());
    }

    // Delete asks first: No keeps the entry, Yes deletes it
    @Test
    public void deleteAsksForConfirmation() {
        Uri u = add("Bank", "alice", "pw");
        CredentialEditor e = open(edit(u));
        TestScreens.menu(e, R.string.menu_delete);
        // The first Delete only opens the dialog; the count checked after No shows that nothing
        // was deleted.
        assertEquals(e.getString(R.string.dialog_delete_password_entry_title), title(dialog()));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(e.isFinishing());
        assertEquals(1, count());
        TestScreens.menu(e, R.string.menu_delete);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(e.isFinishing());
        assertEquals(0, count());
    }

    // back with changes asks to save: Yes saves, No leaves without saving
    @Test
    public void backWithChangesAsksToSave() {
        Uri u = add("Bank", "alice", "pw");
        CredentialEditor e = open(edit(u));
        ((EditText) e.findViewById(R.id.title)).setText("Bank 2");
        e.onBackPressed();
        // The title is compared with literal text here, not with a string resource.
        assertEquals("Save Changes?", title(dialog()));
        assertFalse(e.isFinishing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(e.isFinishing());
        assertEquals("Bank 2", raw(u, "title"));
        e = open(edit(u));
        ((EditText) e.findViewById(R.id.title)).setText("Bank 3");
        e.onBackPressed();
        // In this dialog the neutral button is No, so the title stays at the last saved value.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(e.isFinishing());
        ed.pause().stop().destroy();
        assertEquals("Bank 2", raw(u, "title"));
    }

    // an empty new entry is deleted on leave (back or save); an empty title still saves
    @Test
    public void emptyEntryDeletedEmptyTitleSaved() {
        CredentialEditor e = open(new Intent(Intent.ACTION_INSERT, Password.Credentials.CONTENT_URI));
        // Remembering the latest dialog lets the back press be shown to open no new one.
        AlertDialog before = dialog();
        e.onBackPressed();
        assertSame(before, dialog());
        assertTrue(e.isFinishing());
        ed.pause().stop().destroy();
        e = open(new Intent(Intent.ACTION_INSERT, Password.Credentials.CONTENT_URI));
        // Saving an untouched insert leaves no row either, so the count is zero afterwards.
        e.findViewById(R.id.button_save).performClick();
        ed.pause().stop().destroy();
        assertEquals(0, count());
        // Only the title is empty; with a user name set, the row is kept.
        Uri u = add("", "alice", "");
        assertEquals(1, count());
        assertEquals("", raw(u, "title"));
    }

    // the copy buttons put the user name and the password on the clipboard
    @Test
    public void copyButtonsFillClipboard() {
        CredentialEditor e = open(edit(add("Bank", "alice", "pw")));
        e.findViewById(R.id.buttonCopyUsername).performClick();
        assertEquals("alice", clip());
        e.findViewById(R.id.buttonCopyPassword).performClick();
        assertEquals("pw", clip());
    }

    // Go copies the password, opens the URL and logs out (both boxes on by default)
    @Test
    public void goCopiesOpensAndLogsOut() {
        CredentialEditor e = open(edit(add("Bank", "alice", "pw")));
        e.findViewById(R.id.go).performClick();
        assertEquals("pw", clip());
        assertView(e);
        assertFalse(SecurityManager.isLoggedIn(e));
        assertTrue(e.isFinishing());
    }

    // with its boxes off Go only opens the URL; a URL without a host opens nothing
    @Test
    public void goWithBoxesOff() {
        box("copy_password_on_go");
        box("logoutOnOpenUrl");
        // A marker on the clipboard lets an unchanged clipboard be told apart from a copy.
        setClip("none");
        CredentialEditor e = open(edit(add("Bank", "alice", "pw")));
        e.findViewById(R.id.go).performClick();
        assertEquals("none", clip());
        assertView(e);
        assertTrue(SecurityManager.isLoggedIn(e));
        assertFalse(e.isFinishing());
        ((EditText) e.findViewById(R.id.url)).setText("bank");
        e.findViewById(R.id.go).performClick();
        assertNull(shadowOf(e).getNextStartedActivity());
    }

    // no app for the URL: Go shows the invalid URL toast and stays logged in
    @Test
    public void goWithoutBrowserWarns() {
        // With this on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without a browser.
        shadowOf(app).checkActivities(true);
        CredentialEditor e = open(edit(add("Bank", "alice", "pw")));
        e.findViewById(R.id.go).performClick();
        assertEquals(e.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertTrue(SecurityManager.isLoggedIn(e));
        assertFalse(e.isFinishing());
    }

    // a long press in the list copies the password and opens the URL
    @Test
    public void longPressCopiesAndOpens() {
        add("Bank", "alice", "pw");
        CredentialsList list = list();
        longPress(TestScreens.layOut(list.getListView()));
        assertEquals("pw", clip());
        assertView(list);
        assertFalse(SecurityManager.isLoggedIn(list));
    }

    // with its box off a long press only opens the URL
    @Test
    public void longPressWithBoxOff() {
        // box toggles, so this single call turns the default-on box off.
        box("copy_password_on_long_press");
        setClip("none");
        add("Bank", "alice", "pw");
        CredentialsList list = list();
        longPress(TestScreens.layOut(list.getListView()));
        assertEquals("none", clip());
        assertView(list);
    }

    // Help opens the help page from the assets
    @Test
    public void helpShowsPage() throws Exception {
        CredentialsList list = list();
        TestScreens.menu(list, R.string.help);
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView web = h.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        // read() returns -1 at end of stream, so a non-negative byte shows the asset exists and is
        // not empty.
        assertTrue(app.getAssets().open("help.html").read() >= 0);
    }

    // Preferences opens with its boxes, all on by default
    @Test
    public void preferencesShowBoxes() {
        CredentialsList list = list();
        TestScreens.menu(list, R.string.preferences);
        Intent prefs = shadowOf(list).getNextStartedActivity();
        Preferences p = Robolectric.buildActivity(Preferences.class, prefs).setup().get();
        for (String key : new String[] {"logoutOnOpenUrl", "showPassword", "copy_password_on_go",
                "copy_password_on_long_press", "new_feature_notifications"}) {
            // The key is the failure message, so a failing box is named in the report.
            assertTrue(key, ((CheckBoxPreference) p.findPreference(key)).isChecked());
        }
    }

    // the showPassword box off hides the password in the editor
    @Test
    public void showPasswordBoxHidesPassword() {
        Uri u = add("Bank", "alice", "pw");
        // No transformation method means the password is shown in clear.
        assertNull(((EditText) open(edit(u)).findViewById(R.id.password)).getTransformationMethod());
        box("showPassword");
        EditText pw = open(edit(u)).findViewById(R.id.password);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    // the keyboard dialog: Yes opens the video, No closes it, Never stops it for good
    @Test
    public void newFeatureDialogAnswers() {
        CredentialsList list = list();
        // A fresh list shows the keyboard dialog, since its box is on by default and no keyboard
        // of this app is enabled.
        assertEquals(list.getString(R.string.tiny_password_keyboard), title(dialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());
        list = list();
        // The neutral button is No: it closes the dialog and starts nothing.
        AlertDialog shown = click(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(shown.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
        list();
        // A new dialog on the next list shows that No does not stop it for later launches.
        assertNotSame(shown, dialog());
        shown = click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shown.isShowing());
        list();
        // The latest dialog is still the one answered Never, so the next list showed none.
        assertSame(shown, dialog());
    }

    // no keyboard dialog when its box is off or our keyboard is enabled
    @Test
    public void noDialogWhenBoxOffOrKeyboardOn() {
        box("new_feature_notifications");
        list();
        assertNull(dialog());
        // The second toggle turns the box back on, so only the enabled keyboard can keep the
        // dialog away.
        box("new_feature_notifications");
        // Lists this app's keyboard as an enabled input method.
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(),
                        SoftKeyboard.class.getName(), "keyboard", null)));
        list();
        assertNull(dialog());
    }

    /**
     * Sets the flag directly on the application object instead of drawing the pattern.
     */
    private void login() {
        ((TinyPasswordApplication) app).setLoggedIn(true);
    }

    private CredentialsList list() {
        login();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, CredentialsList.class);
        // A launcher intent, as the home screen sends; setup runs the activity through create,
        // start and resume.
        return Robolectric.buildActivity(CredentialsList.class, launch).setup().get();
    }

    private CredentialEditor open(Intent intent) {
        login();
        ed = Robolectric.buildActivity(CredentialEditor.class, intent).setup();
        return ed.get();
    }

    private static Intent edit(Uri u) {
        return new Intent(Intent.ACTION_EDIT, u);
    }

    private Uri add(String title, String user, String pass) {
        CredentialEditor e = open(new Intent(Intent.ACTION_INSERT, Password.Credentials.CONTENT_URI));
        fill(e, title, user, pass, URL);
        e.findViewById(R.id.button_save).performClick();
        ed.pause().stop().destroy();
        return Uri.parse(shadowOf(e).getResultIntent().getAction());
    }

    private static void fill(Activity a, String title, String user, String pass, String url) {
        ((EditText) a.findViewById(R.id.title)).setText(title);
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        ((EditText) a.findViewById(R.id.url)).setText(url);
    }

    private static String text(Object in, int id) {
        // Looks the id up in an activity or in a view, so the same helper reads editor fields and
        // list rows.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private void box(String key) {
        // Flips a box through the real Preferences screen; setChecked on a CheckBoxPreference
        // persists by default, so screens built later see the change.
        Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference c = (CheckBoxPreference) p.findPreference(key);
        // Each call toggles, so two calls restore the default.
        c.setChecked(!c.isChecked());
    }

    private static void longPress(ListView lv) {
        View row = lv.getChildAt(0);
        // Touches the centre of the first row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper past the tap and long-press timeouts lets the long press fire
        // before the up arrives, with 100 ms to spare.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout()
                + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The up keeps the same down time, so it ends the same gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertView(Activity a) {
        // Each call consumes the next started activity, which must be a view intent for the
        // entry's URL.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
    }

    private static AlertDialog dialog() {
        // Null when no dialog has been shown, which the no-dialog test relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    private static AlertDialog click(int button) {
        AlertDialog d = dialog();
        d.getButton(button).performClick();
        // Running the posted work finishes the button's effects before the test checks them.
        ShadowLooper.idleMainLooper();
        return d;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private String clip() {
        // String.valueOf turns an empty clipboard into "null" rather than throwing.
        return String.valueOf(clipboard().getText());
    }

    private void setClip(String s) {
        clipboard().setText(s);
    }

    private Cursor query(Uri u) {
        return app.getContentResolver().query(u, null, null, null, null);
    }

    private int count() {
        // The cursor is closed by try-with-resources even when an assertion fails.
        try (Cursor c = query(Password.Credentials.CONTENT_URI)) {
            return c.getCount();
        }
    }

    private String raw(Uri u, String column) {
        try (Cursor c = query(u)) {
            // Fails at once when the row no longer exists, instead of reading from an empty
            // cursor.
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(column));
        }
    }

    private String dec(Uri u, String column) throws Exception {
        // The master hash is read from the database again on each call.
        return SimpleCrypto.decrypt(app, raw(u, column));
    }
}
