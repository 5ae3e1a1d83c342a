/*
 * Exercises the pattern lock of the password app under Robolectric: choosing a pattern in the
 * tutorial, logging in with it, counting wrong tries into timed lockouts, logging out, the
 * preference boxes that change the login screen, and re-encrypting stored entries when the pattern
 * changes. Each test sets state through the shared preferences or LockPatternUtils, starts
 * activities, feeds touches through draw, and then reads views, private fields by reflection, or
 * the next started intent. Time moves either by idling the main looper or by ShadowSystemClock,
 * and the countdown tests depend on the order of those steps. Robolectric gives each test a fresh
 * application, so no pattern is stored unless a test chooses one.
 */
package com.brimedex.android.freepassword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LockPatternTest {

    /**
     * Cells are numbered row by row, so this runs down the left column and then right along the
     * bottom. It is four cells long, so it counts as a failed try, unlike the two-cell draw in
     * wrongPatternShowsWrongAndCounts.
     */
    private static final int[] WRONG = {0, 3, 6, 7};
    private Application app;

    @Before
    public void setUp() {
        // Fetched again for each test, because Robolectric builds a new application every time.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup drives the activity through create, start and resume, so the returned activity is on
     * screen. A null intent is allowed and is used when no extras are needed.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the most recently started intent off the shadow's queue. It returns null when nothing
     * was started, which wrongPatternShowsWrongAndCounts relies on.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Touches go to the decor view rather than to the pattern view itself, so they pass through
     * the normal dispatch chain with coordinates offset to the pattern's position in the window.
     */
    private static void draw(Activity activity, int... cells) {
        TestPatterns.draw(activity.getWindow().getDecorView(), activity.findViewById(R.id.lockPattern), cells);
    }

    private static LockPatternView pattern(Activity activity) {
        return activity.findViewById(R.id.lockPattern);
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.status1)).getText().toString();
    }

    /**
     * The pattern is stored before LoginActivity starts, so the screen opens in its normal unlock
     * state and not in the no-pattern path.
     */
    private LoginActivity login() {
        TestPatterns.choosePattern(app);
        return start(LoginActivity.class, null);
    }

    /**
     * Converts cell indices through the same string form that the saved pattern went through, so
     * checkPattern and patternToHash get input equal to what the app stored.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        return LockPatternUtils.stringToPattern(TestPatterns.toPatternString(cells));
    }

    /**
     * Runs main-looper tasks that fall due within the duration. Duration.ZERO runs only tasks that
     * are already due, which flushes posted work without moving time.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * commit writes synchronously, so an activity started on the next line already reads the
     * value.
     */
    private void setPref(String key, int value) {
        app.getSharedPreferences(Password.SYSTEM_PREFS, 0).edit().putInt(key, value).commit();
    }

    /**
     * The tutorial opens on an intro page. The next button moves it to recording, and idling
     * flushes the posted switch so the pattern view is ready for touches.
     */
    private static ChooseLockPatternTutorial recording(Intent intent) {
        ChooseLockPatternTutorial tutorial = start(ChooseLockPatternTutorial.class, intent);
        tutorial.findViewById(R.id.next_button).performClick();
        idle(Duration.ZERO);
        return tutorial;
    }

    /**
     * The right footer button accepts each draw. The second draw must match the first, which
     * confirms and saves the pattern.
     */
    private static void drawTwice(ChooseLockPatternTutorial tutorial, int... cells) {
        draw(tutorial, cells);
        tutorial.findViewById(R.id.footerRightButton).performClick();
        draw(tutorial, cells);
        tutorial.findViewById(R.id.footerRightButton).performClick();
    }

    // Job: first start goes through the tutorial, the pattern drawn twice, to the credential list.
    @Test
    public void firstStartChoosesPatternAndOpensList() {
        // ACTION_MAIN imitates the launcher. With no stored pattern the list hands over to the
        // tutorial, whose intent next() picks up.
        CredentialsList launched = start(CredentialsList.class, new Intent(Intent.ACTION_MAIN));
        ChooseLockPatternTutorial tutorial = recording(next(launched));
        drawTwice(tutorial, TestPatterns.PATTERN);
        assertTrue(tutorial.isFinishing());
        // Starting the intent the tutorial sent shows that it leads to the list, and that the list
        // stays open because choosing the pattern logged in.
        CredentialsList list = start(CredentialsList.class, next(tutorial));
        assertFalse(list.isFinishing());
        assertTrue(SecurityManager.isLoggedIn(list));
        // A fresh LockPatternUtils reads the stored state apart from any activity, so these checks
        // prove the pattern was saved and not just held in memory.
        LockPatternUtils utils = new LockPatternUtils(app.getContentResolver(), app);
        assertTrue(utils.isLockPatternEnabled());
        assertTrue(utils.checkPattern(cells(TestPatterns.PATTERN)));
    }

    // Job: a second start, logged out, shows the login screen.
    @Test
    public void secondStartLoggedOutShowsLogin() {
        TestPatterns.choosePattern(app);
        CredentialsList launched = start(CredentialsList.class, new Intent(Intent.ACTION_MAIN));
        // With a pattern stored and nobody logged in, the list finishes and starts the login
        // screen instead.
        assertTrue(launched.isFinishing());
        LoginActivity login = start(LoginActivity.class, next(launched));
        assertEquals(app.getString(R.string.lockscreen_pattern_instructions), status(login));
        assertTrue(pattern(login).isEnabled());
    }

    // Job: the right pattern logs in and opens the list.
    @Test
    public void rightPatternOpensList() {
        LoginActivity login = login();
        draw(login, TestPatterns.PATTERN);
        assertTrue(SecurityManager.isLoggedIn(login));
        assertTrue(login.isFinishing());
        assertEquals(CredentialsList.class.getName(), next(login).getComponent().getClassName());
    }

    // Job: a wrong pattern shows Wrong and counts; under three dots it does not count; it clears after 2 s.
    @Test
    public void wrongPatternShowsWrongAndCounts() {
        LoginActivity login = login();
        // The failure counter lives on the screen view two levels above the pattern view, which is
        // why the test reaches it through the parent of the parent.
        View screen = (View) pattern(login).getParent().getParent();
        draw(login, WRONG);
        assertEquals(LockPatternView.DisplayMode.Wrong, ReflectionHelpers.getField(pattern(login), "mDisplayMode"));
        assertEquals(1, (int) ReflectionHelpers.getField(screen, "mTotalFailedPatternAttempts"));
        draw(login, 0, 1);
        // The two-cell draw leaves the count at 1, so draws below the size limit are ignored
        // rather than counted.
        assertEquals(1, (int) ReflectionHelpers.getField(screen, "mTotalFailedPatternAttempts"));
        assertFalse(SecurityManager.isLoggedIn(login));
        assertNull(next(login));
        // Two seconds of looper time run the posted reset, which turns the display mode back from
        // Wrong to Correct.
        idle(Duration.ofSeconds(2));
        assertEquals(LockPatternView.DisplayMode.Correct, ReflectionHelpers.getField(pattern(login), "mDisplayMode"));
    }

    // Job: after the allowed wrong tries the countdown shows, input is off, and it comes back when it ends.
    @Test
    public void lockoutCountsDownThenUnlocks() {
        LoginActivity login = login();
        // With the default limit, four failures leave input on and the fifth starts a lockout
        // shown as 00:01:00, that is one minute.
        for (int i = 0; i < 4; i++) {
            draw(login, WRONG);
        }
        assertTrue(pattern(login).isEnabled());
        draw(login, WRONG);
        // The countdown text is posted, so the looper must idle before the status can be read.
        idle(Duration.ZERO);
        assertEquals(app.getString(R.string.lockscreen_too_many_failed_attempts_countdown, "00:01:00"), status(login));
        assertFalse(pattern(login).isEnabled());
        // Input is off during the lockout, so even the right pattern does not log in.
        draw(login, TestPatterns.PATTERN);
        assertFalse(SecurityManager.isLoggedIn(login));
        // Idling a full minute lets the countdown finish, which restores the instructions and
        // re-enables input.
        idle(Duration.ofMinutes(1));
        assertEquals(app.getString(R.string.lockscreen_pattern_instructions), status(login));
        draw(login, TestPatterns.PATTERN);
        assertTrue(SecurityManager.isLoggedIn(login));
    }

    // Rule: the lockout time comes from the preferences, and a new login screen keeps the lockout.
    @Test
    public void lockoutTimeFromPreferences() {
        // Zero minutes plus one hour with a limit of one: a single wrong draw locks for 01:00:00.
        setPref(PasswordPreferences.LOCKOUT_MINUTES, 0);
        setPref(PasswordPreferences.LOCKOUT_HOURS, 1);
        setPref(PasswordPreferences.ATTEMPTS_BEFORE_LOCKOUT, 1);
        LoginActivity login = login();
        draw(login, WRONG);
        idle(Duration.ZERO);
        assertEquals(app.getString(R.string.lockscreen_too_many_failed_attempts_countdown, "01:00:00"), status(login));
        // Moves the clock without running the looper. A new login screen is still disabled 59
        // minutes in, so the deadline outlives the first activity.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        LoginActivity again = start(LoginActivity.class, null);
        assertFalse(pattern(again).isEnabled());
        // The final minute reaches the deadline, and idling then lets the second screen notice it
        // and re-enable input.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        idle(Duration.ZERO);
        assertTrue(pattern(again).isEnabled());
    }

    // Rule: a lockout that ends while the login screen is paused starts a new cycle and clears the countdown.
    @Test
    public void lockoutEndedWhilePausedStartsNewCycle() {
        // With a limit of two, the second wrong draw locks.
        setPref(PasswordPreferences.ATTEMPTS_BEFORE_LOCKOUT, 2);
        TestPatterns.choosePattern(app);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        draw(controller.get(), WRONG);
        draw(controller.get(), WRONG);
        assertFalse(pattern(controller.get()).isEnabled());
        idle(Duration.ZERO);
        // The clock passes the one-minute lockout while the screen is paused, so the resume finds
        // the lockout already over. The next wrong draw leaves input on, which shows the count
        // restarted at zero.
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        controller.resume();
        assertEquals(app.getString(R.string.lockscreen_pattern_instructions), status(controller.get()));
        draw(controller.get(), WRONG);
        assertTrue(pattern(controller.get()).isEnabled());
    }

    // Rule: the count within a lockout cycle is restored as total % limit; a limit of 0 never locks out.
    @Test
    public void lockoutCycleCounting() {
        LoginActivity login = login();
        // The last argument is the restored total. With the default limit of 5, 12 % 5 = 2 tries
        // are already used in this cycle, so two more wrong draws keep input on and the third
        // makes 5 and locks.
        UnlockScreen screen = new UnlockScreen(login, new LockPatternUtils(app.getContentResolver(), login), login, 12);
        login.setContentView(screen);
        // The screen is attached after the activity has resumed, so its resume and its time update
        // are driven by hand.
        screen.onResume();
        screen.onTimeChanged();
        idle(Duration.ZERO);
        draw(login, WRONG);
        draw(login, WRONG);
        assertTrue(pattern(login).isEnabled());
        draw(login, WRONG);
        assertFalse(pattern(login).isEnabled());
        setPref(PasswordPreferences.ATTEMPTS_BEFORE_LOCKOUT, 0);
        // With the limit set to 0, a restored total of 7 followed by six wrong draws still leaves
        // input on and the instructions shown.
        login.setContentView(new UnlockScreen(login, new LockPatternUtils(app.getContentResolver(), login), login, 7));
        idle(Duration.ZERO);
        for (int i = 0; i < 6; i++) {
            draw(login, WRONG);
        }
        assertTrue(pattern(login).isEnabled());
        assertEquals(app.getString(R.string.lockscreen_pattern_instructions), status(login));
    }

    // Job and rule: a pattern under the minimum size is refused when choosing.
    @Test
    public void tooShortPatternRefused() {
        ChooseLockPatternTutorial tutorial = recording(null);
        // Three cells are refused and the continue button stays off. Adding a fourth cell is
        // accepted and turns the button on.
        draw(tutorial, 0, 1, 2);
        assertEquals(app.getString(R.string.lockpattern_recording_incorrect_too_short, LockPatternUtils.MIN_LOCK_PATTERN_SIZE),
                ((TextView) tutorial.findViewById(R.id.headerText)).getText().toString());
        assertFalse(tutorial.findViewById(R.id.footerRightButton).isEnabled());
        draw(tutorial, 0, 1, 2, 5);
        assertTrue(tutorial.findViewById(R.id.footerRightButton).isEnabled());
    }

    // Job: the screen-off broadcast logs out.
    @Test
    public void screenOffLogsOut() {
        draw(login(), TestPatterns.PATTERN);
        CredentialsList list = start(CredentialsList.class, null);
        // The broadcast is delivered on the main looper, so the idle that follows is needed before
        // checking the login state.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ZERO);
        assertFalse(SecurityManager.isLoggedIn(list));
    }

    // Job: the list's Exit menu item logs out.
    @Test
    public void exitMenuLogsOut() {
        draw(login(), TestPatterns.PATTERN);
        CredentialsList list = start(CredentialsList.class, null);
        // RoboMenu lets the options menu be built and queried without a real window.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(CredentialsList.MENU_ITEM_EXIT));
        assertFalse(SecurityManager.isLoggedIn(list));
        assertTrue(list.isFinishing());
    }

    /**
     * Finds a preference row by its shown title and clicks it, failing with the title text when no
     * row matches. Idling first lets the list fill in. String.valueOf keeps a row with a null
     * title from throwing.
     */
    private static void click(Preferences prefs, int title) {
        idle(Duration.ZERO);
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && prefs.getString(title).equals(String.valueOf(((Preference) item).getTitle()))) {
                // No row view exists here, so null is passed, and the position doubles as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(prefs.getString(title));
    }

    /**
     * Each call starts a new login screen, so it picks up whatever the preferences hold at that
     * moment.
     */
    private LockPatternView loginDrawn() {
        LoginActivity login = start(LoginActivity.class, null);
        draw(login, TestPatterns.PATTERN);
        return pattern(login);
    }

    /**
     * Under the LEGACY graphics mode the shadow canvas records draw calls instead of rendering.
     * The count of line draws therefore measures the drawn path: 0 when the path is hidden, and
     * PATTERN.length - 1 = 3 segments when it is visible.
     */
    private static int pathLines(LockPatternView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    // Job: the visible-pattern and tactile-feedback boxes change what the login screen does.
    @Test
    public void preferencesBoxesChangeLoginScreen() {
        TestPatterns.choosePattern(app);
        LockPatternView before = loginDrawn();
        assertEquals(0, pathLines(before));
        // Before the boxes are clicked, tactile feedback is on and the path is hidden. Each click
        // toggles one box, which reverses both.
        assertTrue((boolean) ReflectionHelpers.getField(before, "mTactileFeedbackEnabled"));
        Preferences prefs = start(Preferences.class, null);
        click(prefs, R.string.lockpattern_settings_enable_visible_pattern_title);
        click(prefs, R.string.lockpattern_settings_enable_tactile_feedback_title);
        LockPatternView after = loginDrawn();
        assertEquals(TestPatterns.PATTERN.length - 1, pathLines(after));
        assertFalse((boolean) ReflectionHelpers.getField(after, "mTactileFeedbackEnabled"));
    }

    // Job: changing the pattern from Preferences re-keys every entry, one with an empty field too, and returns without opening the list.
    @Test
    public void changingPatternKeepsEntriesReadable() throws Exception {
        TestPatterns.choosePattern(app);
        // The key is read after the pattern is chosen, so these entries are encrypted under the
        // old pattern's key.
        byte[] oldKey = SimpleCrypto.getMasterPassword(app);
        for (String title : new String[] {"bank", "mail"}) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            for (String field : new String[] {"username", "password", "notes"}) {
                // The mail row gets no notes value at all, so the re-keying meets a missing field.
                // The final check expects that field to decrypt to an empty string.
                if (!(title + field).equals("mailnotes")) {
                    values.put(field, SimpleCrypto.encrypt(oldKey, title + field));
                }
            }
            app.getContentResolver().insert(Password.Credentials.CONTENT_URI, values);
        }
        Preferences prefs = start(Preferences.class, null);
        click(prefs, R.string.lockpattern_settings_change_lock_pattern);
        // Choosing the change item in Preferences starts the tutorial, which is then run like a
        // first choice.
        ChooseLockPatternTutorial tutorial = recording(next(prefs));
        drawTwice(tutorial, 6, 7, 8, 5);
        assertTrue(tutorial.isFinishing());
        // Started from Preferences, the tutorial finishes without starting the list.
        assertNull(next(tutorial));
        byte[] key = SimpleCrypto.getMasterPassword(app);
        // The new master key must equal the hash of the new pattern, which ties the stored key to
        // the pattern just drawn.
        assertArrayEquals(LockPatternUtils.patternToHash(cells(6, 7, 8, 5)), key);
        Cursor c = app.getContentResolver().query(Password.Credentials.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            for (String field : new String[] {"username", "password", "notes"}) {
                assertEquals((title + field).equals("mailnotes") ? "" : title + field,
                        SimpleCrypto.decrypt(key, c.getString(c.getColumnIndex(field))));
            }
        }
        c.close();
    }
}
