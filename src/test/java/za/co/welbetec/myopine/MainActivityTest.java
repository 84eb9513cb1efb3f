/*
 * Robolectric tests of MainActivity's start-up and menu. They check which section opens first,
 * depending on whether the terms were accepted, and that every menu item shows its fragment and
 * title. They also check that a start with the calendar setting on deletes the calendar events of
 * expired prizes only. Each test builds the activity with setupActivity and then reads the
 * fragment in the container view.
 */
package za.co.welbetec.myopine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;

import za.co.welbetec.myopine.data.DataHandler;
import za.co.welbetec.myopine.fragments.PrizesFragment;
import za.co.welbetec.myopine.fragments.ScannerFragment;
import za.co.welbetec.myopine.fragments.SettingsFragment;
import za.co.welbetec.myopine.fragments.TermsFragment;
import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.preferences.SettingsStorage;
import za.co.welbetec.myopine.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment shown(MainActivity activity) {
        // Fragment commits are applied later on the main looper, so it is run first to let pending
        // transactions take effect.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstStartShowsTermsThenTheScannerOnceAccepted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof TermsFragment);
        assertEquals("Terms", activity.getTitle().toString());

        // Recording an acceptance time before a second setup makes that start show the scanner
        // instead of the terms.
        new SettingsStorage(activity).setAcceptTosTime(System.currentTimeMillis());
        activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof ScannerFragment);
        assertEquals("Scanner", activity.getTitle().toString());
    }

    @Test
    public void menuReachesEverySectionWithItsTitle() {
        // Terms are accepted first so the activity starts on the scanner.
        new SettingsStorage(RuntimeEnvironment.getApplication()).setAcceptTosTime(System.currentTimeMillis());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Class<?>[] fragments = {ScannerFragment.class, PrizesFragment.class, TermsFragment.class, SettingsFragment.class};
        String[] titles = {"Scanner", "My prizes", "Terms", "Settings"};
        // Starting from the scanner, SCANNER is clicked last so that every click changes the shown
        // section.
        for (ItemMenu item : new ItemMenu[]{ItemMenu.PRIZES, ItemMenu.TERMS, ItemMenu.SETTINGS, ItemMenu.SCANNER}) {
            assertTrue(shadowOf(activity).clickMenuItem(item.ordinal()));
            // fragments and titles are indexed by ordinal, so they follow the enum's declaration
            // order.
            assertTrue(item.name(), fragments[item.ordinal()].isInstance(shown(activity)));
            assertEquals(titles[item.ordinal()], activity.getTitle().toString());
        }
    }

    @Test
    public void startWithCalendarOnRemovesTheExpiredPrizesEventsOnly() {
        new SettingsStorage(RuntimeEnvironment.getApplication()).setCalendarEnabled(true);
        DataHandler prizes = new DataHandler();
        Prize expired = new Prize();
        // Three days on either side of now keeps each prize clearly on one side of the expiry
        // check, whatever the time of day.
        expired.expiresDate = DateUtil.formatDate(new Date(System.currentTimeMillis() - 3 * 86_400_000L));
        // Distinct event ids let the assertion tell whose event was deleted.
        expired.eventId = 11;
        prizes.addPrize(expired);
        Prize current = new Prize();
        current.expiresDate = DateUtil.formatDate(new Date(System.currentTimeMillis() + 3 * 86_400_000L));
        current.eventId = 12;
        prizes.addPrize(current);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<Uri> deleted = shadowOf(activity.getContentResolver()).getDeletedUris();
        // Exactly one deletion, the events URI with 11 appended; event 12 of the current prize is
        // left alone.
        assertEquals(List.of(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, "11")), deleted);
    }
}
