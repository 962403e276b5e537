/*
 * Finds the launcher activity through the package manager, starts it, takes the intent it fires
 * and starts MainActivity from that, so the test follows whatever the manifest declares. It then
 * checks for the search fragment and menu id 100, prints the toolbar title, the drawer titles and
 * a walk of the visible content views, and draws the window into target/start-screen.png using
 * native graphics. The second test shows and dismisses the splash's error dialog, then presses
 * back, destroys the splash and checks that no activity has started four seconds later.
 */
package com.rentavio.tusalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavio.tusalon.domain.NavDrawerItem;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.activities.SplashScreenActivity;
import com.rentavio.tusalon.ui.activities.base.DrawerMenuActivity;
import com.rentavio.tusalon.ui.fragments.SearchLocationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity, lets the splash pass, follows it
 * into MainActivity, prints what the screen shows and writes a PNG of it. It is also J1's test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

    @Test
    public void splashOpensTheSearchScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class name is read from the launch intent rather than fixed, so a change of launcher
        // in the manifest is followed.
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash is expected to finish itself after handing over to MainActivity.
        waitFor(splash::isFinishing);
        MainActivity main = start(MainActivity.class, next);

        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchLocationFragment);
        assertEquals(100, main.getSelectedMenuId());

        StringBuilder screen = new StringBuilder("Toolbar title: " + main.getLabTitleToolBar().getText() + "\nDrawer items:");
        for (NavDrawerItem item : main.getNavDrawerItems()) {
            screen.append(" [").append(item.getTitle()).append(']');
        }
        screen.append("\nScreen:");
        describe(main.findViewById(R.id.content_frame), screen);
        System.out.println(screen);

        File png = new File("target/start-screen.png");
        saveScreen(main, png);
        assertTrue(png.length() > 0);
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    @Test
    public void itsErrorDialogGoesWhenDismissedAndBackDuringTheDelayOpensNothing() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        SplashScreenActivity.ErrorDialogFragment dialog = new SplashScreenActivity.ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_error", 1);
        dialog.setArguments(args);
        dialog.show(splash.getFragmentManager(), "errordialog");
        // Idling runs the pending fragment transaction, so getDialog() is set before the dialog is
        // dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog must also remove its fragment from the manager.
        assertNull(splash.getFragmentManager().findFragmentByTag("errordialog"));

        splash.onBackPressed();
        controller.pause().stop().destroy();
        // Waits four seconds of wall-clock time after back and destroy, then checks that no
        // activity was started in the meantime.
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static void describe(View view, StringBuilder out) {
        // Hidden views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText both extend TextView, so they must be tested before the TextView
        // branch; an EditText is shown by its hint, not its text.
        if (view instanceof Button) {
            out.append("\n  button: ").append(((Button) view).getText());
        } else if (view instanceof EditText) {
            out.append("\n  field: ").append(((EditText) view).getHint());
        } else if (view instanceof TextView) {
            out.append("\n  text: ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static void saveScreen(DrawerMenuActivity activity, File png) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at the full display size before drawing, because
        // here it is drawn outside a normal frame and could otherwise have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if it is missing, so that the stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
