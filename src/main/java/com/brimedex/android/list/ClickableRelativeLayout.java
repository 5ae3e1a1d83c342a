/*
 * A RelativeLayout holding a caller-set rectangle in public fields. isInside accepts a point whose
 * left and top edges are included and whose right and bottom edges are excluded; e.g. x=10,
 * width=5 accepts 10 through 14.
 */
package com.brimedex.android.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClickableRelativeLayout extends RelativeLayout {

	public int x;
	public int y;
	public int height;
	public int width;

	public ClickableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean isInside(int x, int y) {
		if (x < this.x || x >= this.x + this.width) {
			return false;
		}
		if (y < this.y || y >= this.y + this.height) {
			return false;
		}
		return true;
	}
}
