package com.brimedex.android.freepassword;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utilities for the lock pattern and its settings.
 */
public class LockPatternUtils {
	private static final String LOCKOUT_ATTEMPT_DEADLINE = "lockscreen.lockoutattemptdeadline";
	private static final String LOCKOUT_PERMANENT_KEY = "lockscreen.lockedoutpermanently";
	private static final String LOCKOUT_TIME_REMAINING = "lockscreen.lockouttimeremaining";

	/**
	 * The interval of the countdown for showing progress of the lockout.
	 */
	public static final long FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS = 1000L;

	/**
	 * The default time to ask the user to retry the lock pattern.
	 */
	public static final long DEFAULT_FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

	/**
	 * The number of incorrect attempts before which we fall back on an
	 * alternative method of verifying the user, and resetting their lock
	 * pattern.
	 */
	public static final int DEFAULT_FAILED_ATTEMPTS_BEFORE_RESET = 20;

	/**
	 * The number of incorrect attempts before the user is prevented from
	 * trying again without waiting for a timeout.
	 */
	public static final int DEFAULT_FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

	/**
	 * The minimum number of dots in a valid pattern.
	 */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;

	/**
	 * The minimum number of dots the user must include in a pattern before we
	 * attempt the pattern.
	 */
	public static final int MIN_PATTERN_REGISTER_FAIL = 3;

	public static final String LOCK_PATTERN_FILE = "masterpassword";

	private final ContentResolver mContentResolver;
	
	private PasswordProvider.DatabaseHelper dbHelper;

	private Context context;

	/**
	 * @param contentResolver
	 *            Used to look up system settings.
	 * @param context
	 */
	public LockPatternUtils(ContentResolver contentResolver, Context context) {
		mContentResolver = contentResolver;
		this.context = context;
	}

	/**
	 * Check to see if a pattern matches the saved pattern.
	 * 
	 * @param pattern
	 *            The pattern to check.
	 * @return Whether the pattern matches the stored one.
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		byte[] storedHash = dbHelper.getPassword().getPassword();
		dbHelper.close();
		dbHelper = null;
		
		return Arrays.equals(patternToHash(pattern), storedHash);
	}

	/**
	 * @return Whether a pattern has ever been chosen and one is stored.
	 */
	public boolean savedPatternExists() {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		boolean exists = dbHelper.getPassword().getPassword() != null;
		dbHelper.close();
		dbHelper = null;
		
		return isPatternEverChosen() && exists;
	}

	/**
	 * @return Whether the lock pattern has ever been chosen.
	 */
	public boolean isPatternEverChosen() {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		boolean retVal = dbHelper.getPassword().isEverChosen();
		dbHelper.close();
		dbHelper = null;
		
		return retVal;
	}

	/**
	 * Save a lock pattern.
	 * 
	 * @param pattern
	 *            The new pattern to save.
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		byte[] toSave = patternToHash(pattern);
		
		if (toSave.length <= 0) {
		    toSave = null;
		}
		
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		dbHelper.changePassword(toSave);
		dbHelper.updateEverChosen(true);
		dbHelper.close();
		dbHelper = null;
	}

	/**
     * Deserialize lock from string 
     * 
     * @return The pattern.
     */
    public static List<LockPatternView.Cell> stringToPattern(String text) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        
        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            result.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        
        return result;
    }
    
    /**
     * Serialize lock as string
     * 
     * @return The serialized pattern.
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern != null) {
            final int patternSize = pattern.size();
            byte[] res = new byte[patternSize];
            for (int i = 0; i < patternSize; i++) {
                LockPatternView.Cell cell = pattern.get(i);
                res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
            }
            
            return new String(res);
       }
        
        return "";
    }

	static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		if (pattern != null) {
			final int patternSize = pattern.size();
			byte[] res = new byte[patternSize];
			for (int i = 0; i < patternSize; i++) {
				LockPatternView.Cell cell = pattern.get(i);
				res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
			}
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				return md.digest(res);
			} catch (NoSuchAlgorithmException nsa) {
				return res;
			}
		}

		return null;
	}

	/**
	 * @return Whether the lock pattern is enabled.
	 */
	public boolean isLockPatternEnabled() {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		boolean retVal = dbHelper.getPassword().isEnabled();
		dbHelper.close();
		dbHelper = null;
		
		return retVal;
	}

	/**
	 * Set whether the lock pattern is enabled.
	 */
	public void setLockPatternEnabled(boolean enabled) {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		dbHelper.updateEnabled(enabled);
		dbHelper.close();
		dbHelper = null;
	}

	/**
	 * @return Whether the visible pattern is enabled.
	 */
	public boolean isVisiblePatternEnabled() {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		boolean retVal = dbHelper.getPassword().isVisible();
		dbHelper.close();
		dbHelper = null;
		
		return retVal;
	}

	/**
	 * Set whether the visible pattern is enabled.
	 */
	public void setVisiblePatternEnabled(boolean enabled) {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		dbHelper.updateVisible(enabled);
		dbHelper.close();
		dbHelper = null;
	}

	/**
	 * @return Whether tactile feedback for the pattern is enabled.
	 */
	public boolean isTactileFeedbackEnabled() {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		boolean retVal = dbHelper.getPassword().isTactileFeedback();
		dbHelper.close();
		dbHelper = null;
		
		return retVal;
	}

	/**
	 * Set whether tactile feedback for the pattern is enabled.
	 */
	public void setTactileFeedbackEnabled(boolean enabled) {
		dbHelper = new PasswordProvider.DatabaseHelper(context);
		dbHelper.updateTactileFeedback(enabled);
		dbHelper.close();
		dbHelper = null;
	}

	/**
	 * Set and store the lockout deadline, meaning the user can't attempt his/her
	 * unlock pattern until the deadline has passed.
	 * 
	 * @return the chosen deadline.
	 */
	public long setLockoutAttemptDeadline() {
		final long deadline = SystemClock.elapsedRealtime()+ getAttemptTimeout();
		setLong(LOCKOUT_ATTEMPT_DEADLINE, deadline);
		setLong(LOCKOUT_TIME_REMAINING, getAttemptTimeout());
		return deadline;
	}

	/**
	 * @return The elapsed time in millis in the future when the user is allowed
	 *         to attempt to enter his/her lock pattern, or 0 if the user is
	 *         welcome to enter a pattern.
	 */
	private long getLockoutAttemptDeadline() {
		final long deadline = getLong(LOCKOUT_ATTEMPT_DEADLINE, 0L);
		final long now = SystemClock.elapsedRealtime();
		if (deadline < now || deadline > (now + getAttemptTimeout())) {
			return 0L;
		}
		return deadline;
	}
	
	/**
	 * 
	 * @return How long until next attempt fail is allowed.
	 */
	public long getLockoutTimeRemaining() {
	    long deadline = getLockoutAttemptDeadline();
	    long timeRemaining = deadline - SystemClock.elapsedRealtime();
	    
	    // If the timeout is changed, this won't get updated until next fail. If that changes then recalc here. 
	    if (getLockoutAttemptDeadline() - getAttemptTimeout() > SystemClock.elapsedRealtime()) {
	        timeRemaining = getLong(LOCKOUT_TIME_REMAINING, 0L);
            setLong(LOCKOUT_ATTEMPT_DEADLINE, SystemClock.elapsedRealtime() + timeRemaining);
            setLong(LOCKOUT_TIME_REMAINING, getAttemptTimeout());
	    }
	    
	    // Reset
	    if (getLockoutAttemptDeadline() <= SystemClock.elapsedRealtime()) {
	        resetLockoutAttemptDeadline();
	    }
	    
	    return timeRemaining;
	}
	
	/**
	 * Are we permanently locked?
	 * 
	 * @return Whether the permanent lockout flag is set.
	 */
	public boolean isPermanentlyLocked() {
		return getBoolean(LOCKOUT_PERMANENT_KEY);
	}

	public void setPermanentlyLocked(boolean locked) {
		setBoolean(LOCKOUT_PERMANENT_KEY, locked);
	}

	private void resetLockoutAttemptDeadline() {
		setLong(LOCKOUT_ATTEMPT_DEADLINE, 0L);
	}

	/**
	 * How many milliseconds we should block the user from trying again
	 * after too many failed login attempts.
	 * 
	 * @return The lockout duration in milliseconds.
	 */
	public long getAttemptTimeout() {
	    SharedPreferences prefs = context.getSharedPreferences(Password.SYSTEM_PREFS, Context.MODE_PRIVATE);
		int days = prefs.getInt(PasswordPreferences.LOCKOUT_DAYS, 0);
		int hours = prefs.getInt(PasswordPreferences.LOCKOUT_HOURS, 0);
		int mins = prefs.getInt(PasswordPreferences.LOCKOUT_MINUTES, 1);

		return (mins * 60000L) + (hours * 3600000L) + (days * 86400000L);
	}

	/**
     * How many failed attempts allowed before lockout?
     * 
     * @return Number of attempts to allow before locking out.
     * 
     */
	public int getAttemptsBeforeLockout() {
	    SharedPreferences prefs = context.getSharedPreferences(Password.SYSTEM_PREFS, Context.MODE_PRIVATE);
	    
		return prefs.getInt(PasswordPreferences.ATTEMPTS_BEFORE_LOCKOUT, DEFAULT_FAILED_ATTEMPTS_BEFORE_TIMEOUT);
	}
	
	public String getNextAlarm() {
		String nextAlarm = Settings.System.getString(mContentResolver, Settings.System.NEXT_ALARM_FORMATTED);
		if (nextAlarm == null || TextUtils.isEmpty(nextAlarm)) {
			return null;
		}
		return nextAlarm;
	}

	private boolean getBoolean(String systemSettingKey) {
	    return getPrefs().getBoolean(systemSettingKey, false);
	}

	private void setBoolean(String systemSettingKey, boolean enabled) {
	    SharedPreferences.Editor prefs = getPrefs().edit();
	    prefs.putBoolean(systemSettingKey, enabled);
	    
	    prefs.commit();
	}

	private long getLong(String systemSettingKey, long def) {
		return getPrefs().getLong(systemSettingKey, def);
	}

	private void setLong(String systemSettingKey, long value) {
	    SharedPreferences.Editor prefs = getPrefs().edit();
        prefs.putLong(systemSettingKey, value);
        
        prefs.commit();
	}
	
	public SharedPreferences getPrefs() {
	    return context.getSharedPreferences(Password.PREFS, Context.MODE_PRIVATE);
	}
}
