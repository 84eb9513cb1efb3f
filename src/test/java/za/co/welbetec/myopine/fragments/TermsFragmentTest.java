/*
 * Starts MainActivity with no terms accepted, so the container holds a TermsFragment that shows a
 * three-page terms PDF one rendered page at a time. Swipes on the image turn pages, the page
 * number is read back from the fragment's saved state, and agreeing must store the time and bring
 * up the scanner.
 */
package za.co.welbetec.myopine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import za.co.welbetec.myopine.MainActivity;
import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.preferences.SettingsStorage;

@RunWith(RobolectricTestRunner.class)
public class TermsFragmentTest {

    private static void swipe(ImageView image, float dx, float dy) {
        // Down and up carry the same time and start at 300,300; only the offset dx, dy tells the
        // fragment which way the finger moved.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    private static int shownPage(Activity activity) {
        // The shown page is read from what onSaveInstanceState stores under current_page_index.
        Bundle state = new Bundle();
        activity.getFragmentManager().findFragmentById(R.id.container).onSaveInstanceState(state);
        return state.getInt("current_page_index");
    }

    @Test
    public void pagesShowOneAtATimeAndAgreeOpensTheScanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        TermsFragment terms = (TermsFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, terms.getPageCount());
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        Bitmap page = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());

        // Left or up goes forward, right or down goes back, and both ends hold: right from 0 stays
        // 0, left on the last page stays 2, and down at 0 stays 0.
        int[] expected = {0, 1, 2, 2, 1, 0, 0};
        float[][] swipes = {{150, 0}, {-150, 0}, {0, -150}, {-150, 0}, {0, 150}, {150, 0}, {0, 150}};
        assertEquals(0, shownPage(activity));
        for (int i = 0; i < swipes.length; i++) {
            swipe(image, swipes[i][0], swipes[i][1]);
            assertEquals("after swipe " + i, expected[i], shownPage(activity));
        }

        long before = System.currentTimeMillis();
        activity.findViewById(R.id.agree).performClick();
        ShadowLooper.idleMainLooper();
        // The stored acceptance time must be no earlier than the click.
        assertTrue(new SettingsStorage(activity).getAcceptTosTime() >= before);
        assertEquals("Thank you for agreeing", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ScannerFragment);
    }

    @Test
    public void unreadableTermsEndTheActivityWithoutACrash() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Text that is no PDF, put where the terms file is kept in the cache, makes opening the
        // renderer fail during setup.
        Files.write(new File(app.getCacheDir(), "terms.pdf").toPath(), "not a pdf".getBytes());
        // setup must return rather than throw, leaving an error toast and a finishing activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error! "));
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
