/*
 * Draws and tracks the nine-dot pattern. A down touch clears the previous pattern and starts a new
 * one. Each move passes every sampled point to addCellAt, which maps the point to a dot through
 * cellAt and records it once, in mPattern for order and in mSelected for membership. The up touch
 * hands a copy of the list to the listener. onDraw reads the same state plus mDisplayMode and the
 * last touch point, so every change to these ends in invalidate.
 */
package com.brimedex.android.freepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern by touch. The listener hears when a pattern
 * starts, grows by a dot, is finished or is cleared.
 */
public class LockPatternView extends View {

	/**
	 * A dot of the grid. There are only nine, so cells compare by identity.
	 */
	public static class Cell {
		/**
		 * These nine are the only Cell instances; of() returns them, which is why identity
		 * comparison works, and row and column outside 0 to 2 make of() throw
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					CELLS[row][column] = new Cell(row, column);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	/**
	 * How the drawn pattern is shown: as correct (or in progress) or as wrong.
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final float HIT_RADIUS = 0.35f;

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * The list keeps the order, while this matrix answers whether a dot is already used without a
	 * search; clearPattern resets both together.
	 */
	private final boolean[][] mSelected = new boolean[3][3];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	/**
	 * In stealth mode the path and the chosen dots are hidden; onDraw still shows them once the
	 * display mode is Wrong.
	 */
	private boolean mInStealthMode = false;
	private boolean mTactileFeedbackEnabled = true;
	private boolean mPatternInProgress = false;
	/**
	 * The last touch point, used to draw the line from the last dot to the finger while a pattern
	 * is in progress.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mSelected) {
			Arrays.fill(row, false);
		}
		mDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The smaller measured side becomes both sides, so the grid cells come out square.
		int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(side, side);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for the down event refuses the whole gesture, so its later events do not
		// arrive here.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			mPatternInProgress = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			// One move event can batch several samples; walking its history keeps a fast stroke
			// from skipping dots between samples.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			mPatternInProgress = false;
			// An up touch that hit no dot reports nothing, so the listener never receives an empty
			// pattern.
			if (!mPattern.isEmpty() && mListener != null) {
				// Listeners get copies, so they can keep the list while later touches change
				// mPattern.
				mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void addCellAt(float x, float y) {
		mTouchX = x;
		mTouchY = y;
		Cell hit = cellAt(x, y);
		if (hit != null && !mSelected[hit.row][hit.column]) {
			if (!mPattern.isEmpty()) {
				// A straight line over an unused middle dot takes that dot too.
				Cell last = mPattern.get(mPattern.size() - 1);
				// Both sums are even only when the two dots lie two apart in a row, column or
				// diagonal: from (0,0) to (0,2) the sums 0 and 2 are even, so (0,1) is added first
				// if it is unused, while neighbouring dots give an odd sum.
				if ((last.row + hit.row) % 2 == 0 && (last.column + hit.column) % 2 == 0) {
					Cell middle = Cell.of((last.row + hit.row) / 2, (last.column + hit.column) / 2);
					if (!mSelected[middle.row][middle.column]) {
						addCell(middle);
					}
				}
			}
			addCell(hit);
		}
		invalidate();
	}

	private void addCell(Cell cell) {
		mSelected[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mTactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (mListener != null) {
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private Cell cellAt(float x, float y) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// The cast truncates toward zero, so x = -50 with 100 px cells gives column 0; that is why
		// the sign test below is needed as well as the upper bound.
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		if (x < 0 || y < 0 || row > 2 || column > 2) {
			return null;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		// Only a circle around the centre counts as a hit: with 100 px cells the radius is 35 px,
		// so a touch in a cell's corner selects nothing and a stroke can pass between dots.
		float radius = HIT_RADIUS * Math.min(cellWidth, cellHeight);
		return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
	}

	private float centerX(int column) {
		return getWidth() / 3f * (column + 0.5f);
	}

	private float centerY(int row) {
		return getHeight() / 3f * (row + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots and line width scale with the smaller side; with the square size from onMeasure
		// this is a third of either side.
		float cellSize = Math.min(getWidth(), getHeight()) / 3f;
		// Wrong mode always shows the path, so an error stays visible even in stealth mode.
		boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
		int pathColor = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xe0, 0x40, 0x40) : Color.rgb(0x40, 0xc0, 0x60);

		if (showPath && !mPattern.isEmpty()) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(cellSize * 0.1f);
			mPaint.setColor(pathColor);
			for (int i = 1; i < mPattern.size(); i++) {
				Cell from = mPattern.get(i - 1);
				Cell to = mPattern.get(i);
				canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), mPaint);
			}
			// While the finger is down, a trailing line runs from the last dot to the current
			// touch point.
			if (mPatternInProgress) {
				Cell last = mPattern.get(mPattern.size() - 1);
				canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
			}
		}

		mPaint.setStyle(Paint.Style.FILL);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// When the path is hidden, the chosen dots are hidden too, and all nine are drawn
				// alike.
				boolean selected = showPath && mSelected[row][column];
				mPaint.setColor(selected ? pathColor : Color.rgb(0xc8, 0xd0, 0xd8));
				canvas.drawCircle(centerX(column), centerY(row), cellSize * (selected ? 0.16f : 0.1f), mPaint);
			}
		}
	}
}
