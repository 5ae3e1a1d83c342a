/*
 * Robolectric tests that save entries through the list and editor screens and then check them in
 * the content provider and back through the editor, list, CSV export and keyboard chooser. Title
 * and url are checked in clear, while username, password and notes must be stored as cipher text
 * that decrypts back. setUp marks the application logged in before each test. The save, row, click
 * and assertFields helpers share the FIELDS order, which matches the five columns of BANK and
 * MAIL.
 */
package com.brimedex.android.freepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimedex.android.freepassword.keyboard.ChooserScreenView;
import com.brimedex.android.freepassword.keyboard.KeyboardSecurityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncryptedEntriesTest {

    private static final String[] BANK = {"Bank", "http://bank.example", "alice", "s3cret", "pin 1234"};
    private static final String[] MAIL = {"Mail", "http://mail.example", "bob", "hunter2", "backup codes"};
    /**
     * Editor view ids in entry-array order: entry[i] is typed into FIELDS[i] by save and compared
     * against FIELDS[i] by assertFields.
     */
    private static final int[] FIELDS = {R.id.title, R.id.url, R.id.username, R.id.password, R.id.notes};

    private Application app;

    @Before
    public void setUp() {
        // The cast needs the Robolectric application to be a TinyPasswordApplication, and each
        // test starts from the logged-in state.
        app = RuntimeEnvironment.getApplication();
        ((TinyPasswordApplication) app).setLoggedIn(true);
    }

    @Test // job: an entry saved in the editor is stored encrypted and reads back in editor, list, CSV and keyboard
    public void savedEntryIsStoredEncryptedAndReadsBackOnEveryScreen() throws Exception {
        TestPatterns.choosePattern(app);
        save(BANK);
        Cursor c = app.getContentResolver().query(Password.Credentials.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(BANK[0], c.getString(c.getColumnIndex("title")));
        assertEquals(BANK[1], c.getString(c.getColumnIndex("url")));
        // Only these three columns are checked as cipher text. For i = 0 the username column must
        // not contain "alice" (BANK[2]) and must decrypt to "alice".
        String[] secret = {"username", "password", "notes"};
        for (int i = 0; i < 3; i++) {
            String stored = c.getString(c.getColumnIndex(secret[i]));
            // The stored text is the failure message, so a failing check shows what was written.
            assertFalse(stored, stored.contains(BANK[i + 2]));
            assertEquals(BANK[i + 2], SimpleCrypto.decrypt(app, stored));
        }
        c.close();

        CredentialsList list = Robolectric.buildActivity(CredentialsList.class).setup().get();
        View row = row(list, 0);
        assertEquals("alice", ((TextView) row.findViewById(R.id.username_label)).getText().toString());
        // Opening row 0 in the editor must show all five fields decrypted.
        assertFields(BANK, click(list, row, 0));

        TestScreens.menu(list, R.string.export_csv);
        String csv = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "tinypassword.csv").toPath()));
        // The expected line quotes every field and holds "s3cret" in clear, so the export writes
        // decrypted values.
        assertTrue(csv, csv.contains("\"Bank\",\"http://bank.example\",\"alice\",\"s3cret\",\"pin 1234\""));

        SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
        keyboard.onInitializeInterface();
        KeyboardSecurityManager.login(keyboard);
        // With fullEditor set to true, the connection keeps its own Editable, which is read at the
        // end to see what the keyboard committed.
        BaseInputConnection input = new BaseInputConnection(new View(keyboard), true);
        keyboard.onCreateInputMethodInterface().startInput(input, new EditorInfo());
        ListView chooser = ((ChooserScreenView) keyboard.onCreateInputView()).getListView();
        // Clicking the first chooser entry must commit that entry's username into the input.
        chooser.performItemClick(null, 0, chooser.getItemIdAtPosition(0));
        assertEquals("alice", input.getEditable().toString());
    }

    @Test // job: after the pattern changes every entry is re-encrypted under the new key and still reads back
    public void changedPatternKeepsEveryEntryReadable() {
        TestPatterns.choosePattern(app);
        save(BANK);
        save(MAIL);
        byte[] oldKey = SimpleCrypto.getMasterPassword(app);
        new LockPatternUtils(app.getContentResolver(), app).saveLockPattern(
                LockPatternUtils.stringToPattern(TestPatterns.toPatternString(6, 3, 0, 1)));
        // Saving pattern 6, 3, 0, 1 must change the master key; the keys are compared as strings
        // built from their bytes.
        assertNotEquals(new String(oldKey), new String(SimpleCrypto.getMasterPassword(app)));
        String[][] entries = {BANK, MAIL};
        for (int i = 0; i < entries.length; i++) {
            // A fresh list is built for each entry. Rows are expected in save order, with BANK at
            // 0 and MAIL at 1.
            CredentialsList list = Robolectric.buildActivity(CredentialsList.class).setup().get();
            assertFields(entries[i], click(list, row(list, i), i));
        }
    }

    @Test // rules: the first (empty) master key works before a pattern exists; another key never gives the clear text
    public void emptyFirstKeyWorksAndWrongKeyFails() throws Exception {
        // No pattern has been chosen yet, so this is the first key, and decrypting through the app
        // context must give the clear text back.
        byte[] first = SimpleCrypto.getMasterPassword(app);
        String sealed = SimpleCrypto.encrypt(first, "alice");
        assertEquals("alice", SimpleCrypto.decrypt(app, sealed));
        TestPatterns.choosePattern(app);
        // After a pattern is chosen the app key differs, and either a different result or an
        // exception passes.
        try {
            assertNotEquals("alice", SimpleCrypto.decrypt(app, sealed));
        } catch (Exception expected) {
            // a wrong key may also throw
        }
    }

    /**
     * The editor is built from the intent the list started on the add click, so the list must be
     * set up first.
     */
    private void save(String[] entry) {
        CredentialsList list = Robolectric.buildActivity(CredentialsList.class).setup().get();
        list.findViewById(R.id.button_add).performClick();
        CredentialEditor editor = Robolectric.buildActivity(CredentialEditor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) editor.findViewById(FIELDS[i])).setText(entry[i]);
        }
        editor.findViewById(R.id.button_save).performClick();
    }

    private static View row(CredentialsList list, int position) {
        // The list is laid out so it has child views; position is used as the child index.
        return TestScreens.layOut(list.getListView()).getChildAt(position);
    }

    /**
     * The item is clicked with the adapter's id for that position, and the editor is built from
     * the intent that click started.
     */
    private static CredentialEditor click(CredentialsList list, View row, int position) {
        ListView view = list.getListView();
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
        return Robolectric.buildActivity(CredentialEditor.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    private static void assertFields(String[] expected, Activity editor) {
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(expected[i], ((TextView) editor.findViewById(FIELDS[i])).getText().toString());
        }
    }
}
