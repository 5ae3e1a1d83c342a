/*
 * Carries one row of master password settings between the database and its readers, as a plain
 * holder with no checks. The int setters take raw column values, so any non-zero number reads back
 * as true: setEnabledInt(2) makes isEnabled() return true. The counters and lockout fields are
 * kept exactly as given.
 */
package com.brimedex.android.freepassword.domain;

/**
 * The single row of the master_password table: the pattern hash and the lock settings. The flags
 * are stored as integer columns, non-zero meaning true.
 */
public class MasterPasswordEntry {

	/**
	 * The array is stored and returned as is, without a copy, so a caller that changes it changes
	 * this entry.
	 */
	private byte[] password;
	private boolean enabled;
	private boolean visible;
	private boolean everChosen;
	private boolean tactileFeedback;
	private int attempts;
	private int lockoutDays;
	private int lockoutHours;

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabledInt(int enabled) {
		this.enabled = enabled != 0;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisibleInt(int visible) {
		this.visible = visible != 0;
	}

	public boolean isEverChosen() {
		return everChosen;
	}

	public void setEverChosenInt(int everChosen) {
		this.everChosen = everChosen != 0;
	}

	public boolean isTactileFeedback() {
		return tactileFeedback;
	}

	public void setTactileFeedbackInt(int tactileFeedback) {
		this.tactileFeedback = tactileFeedback != 0;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getLockoutDays() {
		return lockoutDays;
	}

	public void setLockoutDays(int lockoutDays) {
		this.lockoutDays = lockoutDays;
	}

	public int getLockoutHours() {
		return lockoutHours;
	}

	public void setLockoutHours(int lockoutHours) {
		this.lockoutHours = lockoutHours;
	}
}
