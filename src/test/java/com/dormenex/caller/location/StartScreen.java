/*
 * Runs the detail screen once as a JUnit test under Robolectric with native graphics, driven by
 * system properties. It builds the intent from ScreenTest's extra names plus lat and longi as
 * doubles, and grants every permission the app requests. It then runs real and looper time so
 * background answers and timed work land. Finally it prints every visible, non-empty text of the
 * screen and of each showing dialog, saves PNGs of them, and prints the latest toast.
 */
package com.dormenex.caller.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The start (see README), not a test: opens UserDetailActivity as a caller would, with the extras
// given as -D properties, prints what the screen and any dialog show and writes target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UserDetailActivity.class);
        // A property that is not set becomes "", as in the tests' intents.
        for (String key : ScreenTest.EXTRAS) {
            intent.putExtra(key, System.getProperty(key, ""));
        }
        // lat and longi are doubles and default to 0. A value that is not a number throws
        // NumberFormatException.
        intent.putExtra("lat", Double.parseDouble(System.getProperty("lat", "0")));
        intent.putExtra("longi", Double.parseDouble(System.getProperty("longi", "0")));
        // the runtime permissions, granted as a user would in Settings
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // visible() attaches the window, so the views get laid-out sizes to draw with.
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().visible().get();
        // the lookup's answer, the map (1 s) and the rating prompt (2 s)
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            ScreenTest.idle(100);
        }
        System.out.println("== Screen");
        print(activity.getWindow().getDecorView());
        write(activity.getWindow().getDecorView(), "target/screen.png");
        // Every showing dialog writes the same target/dialog.png, so only the last one's picture
        // remains.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                print(dialog.getWindow().getDecorView());
                write(dialog.getWindow().getDecorView(), "target/dialog.png");
            }
        }
        System.out.println("== Latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view) {
        // A depth-first walk: a view's own text prints before its children's. Views not shown on
        // screen, including those under a hidden parent, and empty texts are skipped.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void write(View view, String file) throws Exception {
        // The view must have been laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, and an existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }
}
