package com.brimedex.android.freepassword;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Test helper: draws patterns by touch and sets up a chosen pattern through LockPatternUtils.
 * Cells are numbered 0 to 8, row by row.
 */
public final class TestPatterns {

    /** The pattern the tests choose: the top row, then down the right side. */
    public static final int[] PATTERN = {0, 1, 2, 5};

    private TestPatterns() {
    }

    /** Chooses PATTERN and switches the lock on, as the pattern tutorial does. */
    public static void choosePattern(Context context) {
        LockPatternUtils utils = new LockPatternUtils(context.getContentResolver(), context);
        utils.saveLockPattern(LockPatternUtils.stringToPattern(toPatternString(PATTERN)));
        utils.setLockPatternEnabled(true);
    }

    public static String toPatternString(int... cells) {
        byte[] bytes = new byte[cells.length];
        for (int i = 0; i < cells.length; i++) {
            bytes[i] = (byte) cells[i];
        }
        return new String(bytes);
    }

    /**
     * Touches down on the first cell, moves through the others and lifts, sending the events to
     * target (the pattern view or a layout that holds it) in target's coordinates.
     */
    public static void draw(View target, LockPatternView pattern, int... cells) {
        int[] patternAt = new int[2];
        int[] targetAt = new int[2];
        pattern.getLocationInWindow(patternAt);
        target.getLocationInWindow(targetAt);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = patternAt[0] - targetAt[0] + pattern.getWidth() / 3f * (cells[i] % 3 + 0.5f);
            float y = patternAt[1] - targetAt[1] + pattern.getHeight() / 3f * (cells[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            target.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            if (i == cells.length - 1) {
                target.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
