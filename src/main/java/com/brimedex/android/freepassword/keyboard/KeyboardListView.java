/*
 * Wraps ListView for the keyboard panel: it always reports window focus and sends item clicks
 * straight to the item click listener.
 */
package com.brimedex.android.freepassword.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class KeyboardListView extends ListView {

    public KeyboardListView(Context context) {
        super(context);
    }

    public KeyboardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasWindowFocus() {
        return true;
    }

    /**
     * Skips ListView's own click handling and returns true even when no listener is set.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, view, position, id);
        }

        return true;
    }

}
