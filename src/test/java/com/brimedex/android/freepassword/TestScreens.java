package com.brimedex.android.freepassword;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: picks an activity's own options-menu items and lays views out at a phone's size.
 */
public final class TestScreens {

    private TestScreens() {
    }

    /** Selects the item titled title from the menu the activity creates, then runs what it posted. */
    public static void menu(Activity activity, int title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + activity.getString(title));
    }

    /** Measures and lays out view at 480 by 800 pixels, so that lists have rows and touches land. */
    public static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }
}
