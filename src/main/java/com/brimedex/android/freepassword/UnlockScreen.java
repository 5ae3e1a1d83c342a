package com.brimedex.android.freepassword;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

/***
 * Pattern unlock screen with lockout after too many failed attempts.
 */
class UnlockScreen extends LinearLayoutWithDefaultTouchRecepient
        implements KeyguardScreen {

    /**
     * DEBUG gates only the constructor log; the onResume logs are written regardless.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "TinyUnlockScreen";


    /**
     * Time in between poking wakelock so that the screen will remain on when the
     * user is drawing the pattern.
     */

    private static final int UNLOCK_PATTERN_WAKE_INTERVAL_MS = 7000;


    /**
     * Date display.
     */
    private TextView mDate;

    /**
     * Status information
     */
    private TextView mStatus1;
    private TextView mStatusSep;
    private TextView mStatus2;

    /**
     * Format used for the date display.
     */

    private String mDateFormatString;


    /**
     * Lock pattern utilities.
     */
    private final LockPatternUtils mLockPatternUtils;

    /**
     * The current {@link KeyguardScreenCallback} from which we get events and
     * that we send commands to.
     */
    private final KeyguardScreenCallback mCallback;

    /**
     * Number of failed unlock attempts so far.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private int mTotalFailedPatternAttempts = 0;
    private CountDownTimer mCountdownTimer = null;

    private LockPatternView mLockPatternView;


    /**
     * Keeps track of the last time we poked the wake lock during dispatching
     * of the touch event, initalized to something gauranteed to make us
     * poke it when the user starts drawing the pattern.
     *
     * @see #dispatchTouchEvent(android.view.MotionEvent)
     */
    private long mLastPokeTime = -UNLOCK_PATTERN_WAKE_INTERVAL_MS;

    /**
     * Clears the pattern a while after a wrong attempt.
     */
    private Runnable mCancelPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    /**
     * Constructor
     *
     * @param context          The context.
     * @param lockPatternUtils Used to lookup lock pattern settings.
     * @param callback         Used to communicate back to the host keyguard view.
     * @param layoutId         The layout to use.
     */
    UnlockScreen(Context context,
                 LockPatternUtils lockPatternUtils, KeyguardScreenCallback callback,
                 int totalFailedAttempts, int layoutId) {
        super(context);
        mLockPatternUtils = lockPatternUtils;
        mCallback = callback;
        mTotalFailedPatternAttempts = totalFailedAttempts;
        // Restores the count within the current lockout cycle from the total: with 12 total
        // failures and 5 attempts before lockout, 12 % 5 gives 2. A limit of zero or less disables
        // lockout, keeps the count at 0 and avoids a division by zero.
        mFailedPatternAttemptsSinceLastTimeout =
                (mLockPatternUtils.getAttemptsBeforeLockout() > 0)
                        ? (totalFailedAttempts % mLockPatternUtils.getAttemptsBeforeLockout())
                        : 0;

        if (DEBUG)
            Log.d(TAG, "UnlockScreen() ctor: totalFailedAttempts="
                    + totalFailedAttempts + ", mFailedPat..."
                    + "=" + mFailedPatternAttemptsSinceLastTimeout);


        // create Layout via inflater
        LayoutInflater layoutInflater =
                LayoutInflater.from(context);
        // Attaching to this view must happen before the findViewById calls below, which look up
        // the inflated children.
        layoutInflater.inflate(layoutId, this, true);


        // status
        mStatus1 = (TextView) findViewById(R.id.status1);
        mStatusSep = (TextView) findViewById(R.id.statusSep);
        mStatus2 = (TextView) findViewById(R.id.status2);
        // initialize the status lines
        resetStatusInfo();


        // create and initialize Lock Pattern View
        mLockPatternView = (LockPatternView)
                findViewById(R.id.lockPattern);
        setDefaultTouchRecepient(mLockPatternView);
        // Disables saving this view's state, so a drawn pattern is not restored with saved
        // instance state.
        mLockPatternView.setSaveEnabled(false);
        mLockPatternView.setFocusable(false);
        mLockPatternView.setOnPatternListener(
                new UnlockPatternListener());

        // stealth mode will be the same for the life of this screen
        mLockPatternView.setInStealthMode(!mLockPatternUtils.isVisiblePatternEnabled());
        // vibrate mode will be the same for the life of this screen
        mLockPatternView.setTactileFeedbackEnabled(mLockPatternUtils.isTactileFeedbackEnabled());


        setFocusableInTouchMode(true);
    }

    UnlockScreen(Context context, LockPatternUtils lockPatternUtils,
                 KeyguardScreenCallback callback, int totalFailedAttempts) {
        this(context, lockPatternUtils, callback, totalFailedAttempts,
                R.layout.keyguard_screen_unlock);
    }

    /**
     * Instructions shown instead of the default pattern prompt;
     * null shows the default prompt.
     */
    private String mInstructions = null;

    private void resetStatusInfo() {
        // A countdown still running sets its text again on its next tick.
        mInstructions = null;
        updateStatusLines();
    }

    /**
     * Instructions, when set, replace the default prompt. An empty string shows no text and no
     * lock icon. Both branches hide the separator and the second status line.
     */
    private void updateStatusLines() {

        if (mInstructions != null) {
            // Instructions only
            mStatus1.setText(mInstructions);
            if (TextUtils.isEmpty(mInstructions)) {
                mStatus1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                mStatus1.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_lock_idle_lock, 0, 0, 0);
            }
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.GONE);
            mStatus2.setVisibility(View.GONE);
        } else {

            // draw the instructions
            mStatus1.setText(R.string.lockscreen_pattern_instructions);
            mStatus1.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_lock_idle_lock, 0, 0, 0);
            mStatus1.setVisibility(View.VISIBLE);
            mStatusSep.setVisibility(View.GONE);
            mStatus2.setVisibility(View.GONE);
        }
    }

    /**
     * The unlock layouts have no date view, so there is nothing to refresh without one.
     */
    private void refreshTimeAndDateDisplay() {
        if (mDate != null) {
            mDate.setText(DateFormat.format(mDateFormatString, new Date()));
        }
    }

    /**
     * Intercept the touch event so that we can poke the wakelock
     * continually when the user is drawing their pattern.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        // Only a touch the view hierarchy consumed counts, and only once more than 6900 ms
        // (interval minus 100) have passed: 6950 ms after the last poke qualifies, 6800 does not.
        // Since mLastPokeTime starts at -7000, the first consumed touch always qualifies.
        boolean shouldPokeWakelock = result
                && ((SystemClock.elapsedRealtime() - mLastPokeTime)
                > (UNLOCK_PATTERN_WAKE_INTERVAL_MS - 100));
        if (shouldPokeWakelock) {
            mLastPokeTime = SystemClock.elapsedRealtime();
        }
        return result;
    }


    /**
     * The battery arguments are ignored; only the status lines are redrawn.
     */
    public void onRefreshBatteryInfo(boolean showBatteryInfo,
                                     boolean pluggedIn, int batteryLevel) {
        updateStatusLines();
    }

    public void onTimeChanged() {
        refreshTimeAndDateDisplay();
    }

    public void onRingerModeChanged(int state) {
    }

    public void onKeyboardChange(boolean isKeyboardOpen) {
    }


    public boolean needsInput() {
        return false;
    }

    @Override
    public void onPause() {
        // Clean up any active timers when the lock screen goes away
        if (mCountdownTimer != null) {
            // Cancelling stops onTick and onFinish from touching the views after the screen goes
            // away. onResume rebuilds the countdown from the remaining lockout time.
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG,
                "onResume called");
        resetStatusInfo();
        // Input is enabled before the lockout check, so handleAttemptLockout can disable it again
        // while a lockout is still running.
        mLockPatternView.enableInput();
        mLockPatternView.setEnabled(true);
        mLockPatternView.clearPattern();


        // if the user is currently locked out, enforce it.
        Log.d(TAG,
                "deadline fetched: "
                        + mLockPatternUtils.getLockoutTimeRemaining());
        // The remaining duration is turned into an absolute elapsedRealtime deadline, because
        // handleAttemptLockout takes a deadline and not a duration.
        if (mLockPatternUtils.getLockoutTimeRemaining() > 0) {
            long deadline = SystemClock.elapsedRealtime() +
                    mLockPatternUtils.getLockoutTimeRemaining();
            handleAttemptLockout(deadline);
        } else if (mFailedPatternAttemptsSinceLastTimeout >= mLockPatternUtils.getAttemptsBeforeLockout()) {
            // A lockout that ended while paused never reached onFinish, so its cycle ends here.
            mFailedPatternAttemptsSinceLastTimeout = 0;
        }
    }

    /**
     * Display a countdown clock and re-enable the pattern when it gets to 0.
     *
     * @param elapsedRealtimeDeadline The elapsed time deadline
     *                                in {@link SystemClock#elapsedRealtime()} units.
     */
    private void handleAttemptLockout(long elapsedRealtimeDeadline) {
        mLockPatternView.clearPattern();
        mLockPatternView.setEnabled(false);
        final long elapsedRealtime = SystemClock.elapsedRealtime();

        // Ticks once per second for the time left until the deadline. Each call replaces
        // mCountdownTimer, and onPause cancels it.
        mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline - elapsedRealtime,
                LockPatternUtils.FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS) {

            @Override
            public void onTick(long millisUntilFinished) {
                mInstructions = getContext().getString(R.string.lockscreen_too_many_failed_attempts_countdown,
                        getElapsedTimeHoursMinutesSecondsString(millisUntilFinished));
                updateStatusLines();

            }

            // Renders milliseconds as zero-padded hours:minutes:seconds and drops the sub-second
            // part: 3725999 ms gives 3725 s, shown as 01:02:05. Hours do not wrap at 24.
            public String getElapsedTimeHoursMinutesSecondsString(long currentTimeTicks) {
                final String format = "%02d";
                long secondsTicks = currentTimeTicks / 1000;
                String seconds = String.format(format, secondsTicks % 60);
                String minutes = String.format(format, (secondsTicks % 3600) / 60);
                String hours = String.format(format, secondsTicks / 3600);
                return new StringBuilder().append(hours).append(":").append(minutes).append(":").append(seconds).toString();
            }

            @Override
            public void onFinish() {
                mLockPatternView.setEnabled(true);
                mInstructions = null;
                updateStatusLines();
                // Only the per-timeout count is reset, so the next lockout needs the full number
                // of attempts again while the total keeps growing.
                mFailedPatternAttemptsSinceLastTimeout = 0;
            }
        }.start();
    }

    public void cleanUp() {
    }

    private class UnlockPatternListener
            implements LockPatternView.OnPatternListener {

        public void onPatternStart() {
            // Stops a clear still pending from the previous wrong attempt from wiping the pattern
            // now being drawn.
            mLockPatternView.removeCallbacks(mCancelPatternRunnable);
        }

        public void onPatternCleared() {
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            // Pokes from the third cell on, keeping the screen on for another 7000 ms with each
            // cell added.
            if (pattern.size() > MIN_PATTERN_BEFORE_POKE_WAKELOCK) {
                mCallback.pokeWakelock(UNLOCK_PATTERN_WAKE_INTERVAL_MS);
            }
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (mLockPatternUtils.checkPattern(pattern)) {
                mLockPatternView
                        .setDisplayMode(LockPatternView.DisplayMode.Correct);
                updateStatusLines();
                mCallback.keyguardDone(true);
            } else {
                if (pattern.size() > MIN_PATTERN_BEFORE_POKE_WAKELOCK) {
                    mCallback.pokeWakelock(UNLOCK_PATTERN_WAKE_INTERVAL_MS);
                }
                mLockPatternView
                        .setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // patterns shorter than 3 cells don't count as failed attempts
                if (pattern.size() >= LockPatternUtils.MIN_PATTERN_REGISTER_FAIL) {
                    mTotalFailedPatternAttempts++;
                    mFailedPatternAttemptsSinceLastTimeout++;
                    mCallback.reportFailedPatternAttempt();
                }
                // Locks out once the per-timeout count reaches the limit; a limit of zero or less
                // never locks out. Otherwise the wrong pattern stays visible for 2000 ms before it
                // is cleared.
                if (mLockPatternUtils.getAttemptsBeforeLockout() > 0 &&
                        mFailedPatternAttemptsSinceLastTimeout >= mLockPatternUtils.getAttemptsBeforeLockout()) {
                    long deadline = mLockPatternUtils.setLockoutAttemptDeadline();
                    handleAttemptLockout(deadline);
                } else {
                    updateStatusLines();
                    mLockPatternView.postDelayed(mCancelPatternRunnable, PATTERN_CLEAR_TIMEOUT_MS);
                }
            }
        }

    }

    private static final int PATTERN_CLEAR_TIMEOUT_MS = 2000;

    /**
     * Number of cells a pattern must exceed before the wakelock is poked.
     */
    private static final int MIN_PATTERN_BEFORE_POKE_WAKELOCK = 2;


}
