/*
 * Starts the app and the keyboard the way Android would and records what each first shows. app
 * finds the launcher activity through the package manager, starts it, and follows each finishing
 * activity into the one it started, until one stays open. keyboard builds the service, creates its
 * input view and starts input on an empty EditorInfo. save then lays out the final view at 480
 * pixels wide, renders it with native graphics, and writes it to disk.
 */
package com.brimedex.android.freepassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's two starts, run by name (mvn test -Dtest=Starts): the app as the launcher starts
 * it, and the keyboard as Android starts an input method. Each prints its screen and saves a PNG
 * of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starts {

    @Test
    public void app() throws Exception {
        // setPackage limits the query to this app, and the first launcher match is taken.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // setClassName makes the intent explicit, which start needs in order to load the activity
        // class.
        Activity activity = start(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // Follow the screens the launcher activity hands over to.
        Intent next;
        // Stops at the first activity that stays open, or at one that finishes without starting
        // anything. Each hand-over takes the intent off that activity's queue.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        save("app", activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /**
     * Loads the activity class named by the intent's component, so the intent must name one
     * explicitly.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void keyboard() throws Exception {
        SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
        keyboard.onInitializeInterface();
        View input = keyboard.onCreateInputView();
        keyboard.setInputView(input);
        keyboard.onStartInput(new EditorInfo(), false);
        String screen = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
                input == null ? 0 : screenLayout(input));
        save("keyboard", screen, input);
    }

    /**
     * Maps the view's type to the layout resource whose name is printed. UnlockScreen is tested
     * first, and any other view counts as not_supported.
     */
    private static int screenLayout(View input) {
        if (input instanceof UnlockScreen) {
            return R.layout.keyboard_screen_unlock;
        }
        if (input instanceof com.brimedex.android.freepassword.keyboard.ChooserScreenView) {
            return R.layout.keyboard_password_list;
        }
        return R.layout.not_supported;
    }

    private static void save(String start, String screen, View view) throws IOException {
        int width = 480;
        // The width is fixed at 480. The app is given exactly 800 pixels of height like a full
        // screen, while the keyboard may take up to 800 so it keeps its own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, start.equals("app") ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target", start + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(start + " start shows: " + screen + " (" + png.getPath() + ")");
    }
}
