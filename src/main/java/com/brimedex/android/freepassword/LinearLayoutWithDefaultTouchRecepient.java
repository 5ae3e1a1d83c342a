/*
 * Children get each touch first; only a touch none of them handles is shifted into the chosen
 * view's coordinates and passed to it.
 */
package com.brimedex.android.freepassword;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that hands the touches no child takes to a default recipient, in that view's
 * coordinates.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {

	private final Rect mTempRect = new Rect();
	private View mDefaultTouchRecepient;

	public LinearLayoutWithDefaultTouchRecepient(Context context) {
		super(context);
	}

	public void setDefaultTouchRecepient(View defaultTouchRecepient) {
		mDefaultTouchRecepient = defaultTouchRecepient;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (super.dispatchTouchEvent(ev)) {
			return true;
		}
		// With no recipient set, an unhandled touch stays unhandled, as in a plain LinearLayout.
		if (mDefaultTouchRecepient == null) {
			return false;
		}
		// The empty rectangle becomes minus the recipient's offset inside this layout, so a
		// recipient at (20, 100) receives a touch at (25, 130) as (5, 30).
		mTempRect.set(0, 0, 0, 0);
		offsetRectIntoDescendantCoords(mDefaultTouchRecepient, mTempRect);
		ev.setLocation(ev.getX() + mTempRect.left, ev.getY() + mTempRect.top);
		return mDefaultTouchRecepient.dispatchTouchEvent(ev);
	}
}
