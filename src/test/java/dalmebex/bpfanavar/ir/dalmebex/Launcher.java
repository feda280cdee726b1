/*
 * Walks the app screen by screen. Each round answers the current activity's last permission
 * request by granting it, waits for the next activity intent, records the screen, and builds the
 * started activity from that intent. The walk ends when no activity starts within both waits, and
 * the service process is destroyed on every path.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with the stand-in service of stubs/: launches Splash, grants
 * the storage permission when asked, follows each activity the app starts, and prints each
 * screen's texts and saves it as target/screens/N-Activity.png. Not a test: run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Process service = Fixture.startService();
        try {
            Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
            for (int screen = 1; activity != null; screen++) {
                // Null when the activity asked for nothing. Otherwise it is the most recent
                // request only.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    System.out.println("The app asks for " + String.join(", ", request.requestedPermissions) + ": granted.");
                    // Granting on the application first makes later permission checks pass. The
                    // callback then lets the activity go on as it would after the user agreed.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[]{PackageManager.PERMISSION_GRANTED});
                }
                // A screen that starts its successor within 3 s is recorded right after that.
                // Otherwise it is recorded once 3 s pass and gets 7 s more, 10 s in all.
                Intent next = run(3000);
                show(screen, activity);
                if (next == null)
                    next = run(7000);
                // setup takes the activity through its lifecycle up to visible. Passing the intent
                // hands its extras to the new screen.
                activity = next == null ? null
                        : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            service.destroy();
        }
    }

    /** Runs the main looper for up to millis of real time, until the app starts an activity. */
    private static Intent run(long millis) throws InterruptedException {
        final Intent[] next = new Intent[1];
        Fixture.runUntil(() -> {
            // Intents with no component are printed and skipped. The loop stops at the first
            // intent that names an activity class.
            while ((next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && next[0].getComponent() == null)
                System.out.println("The app starts " + next[0]);
            return next[0] != null;
        }, millis);
        return next[0];
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        // An activity that has called finish is still shown, marked as finished.
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap rejects a zero width or height, so a screen that was never laid out is only
        // printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are numbered by step, so a class reached twice gets two files.
            File file = new File("target/screens/" + screen + "-" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden. Skipping the whole subtree
        // keeps hidden text out of the listing.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
