/*
 * Launches the app's launcher activity under Robolectric, prints every visible non-empty text, and
 * saves PNG screenshots of the activity window and of a showing dialog. launch finds the activity
 * class through the package manager's launch intent and drives it through setup. It then hands
 * each window's decor view first to printTexts and then to save. The same DisplayMetrics serve
 * both screenshots as the size to fall back on.
 */
package com.priteRia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric is the app's host here. This does the host's part and no more: it starts
 * ProcessLifecycleOwner's initializer (Robolectric installs no manifest providers), launches the manifest's
 * launcher activity through the real Application, prints the texts that the screen (and an alert dialog, when one
 * shows) holds, and writes target/screenshots/launch.png (and launch-dialog.png). Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Registers the lifecycle provider by hand, under its authority and before the activity
        // starts, since nothing else creates it here.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.priteRia.lifecycle-process");
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The unchecked cast holds as long as the manifest's launcher component is an Activity
        // subclass.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs what the activity posted during setup before the screen is read, so texts and
        // dialogs shown from posted work are included.
        ShadowLooper.idleMainLooper();
        System.out.println("Launched " + cls.getName() + " in " + app.getClass().getName());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        printTexts("screen", root);
        System.out.println("Screenshot: " + save(root, dm, "launch").getAbsolutePath());
        // Only the most recent dialog is looked at, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            printTexts("dialog", root);
            System.out.println("Screenshot: " + save(root, dm, "launch-dialog").getAbsolutePath());
        }
    }

    private static void printTexts(String where, View view) {
        // A hidden or gone view ends the walk for its whole subtree, so texts under an invisible
        // container are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(where + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print in the order the layout nests them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(where, ((ViewGroup) view).getChildAt(i));
        }
    }

    private static File save(View root, DisplayMetrics dm, String name) throws Exception {
        // A window that was never laid out reports width 0. The screen size stands in, for example
        // 720 by 1280 pixels for 360dp by 640dp at xhdpi.
        int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
        // Measure and layout run only in that case, so the views have sizes and positions before
        // draw.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/screenshots on the
        // first run.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
