/*
 * End-to-end Robolectric tests of winning a prize. A scanned code opens the survey page, the page
 * hands prize JSON to the bridge, and the reminder screen follows. Continuing opens the details,
 * which may put an all-day event with a reminder into the calendar. Every test starts on the
 * scanner with the terms accepted and camera and location permissions granted. The calendar
 * provider is Robolectric's shadow content resolver, whose recorded inserts the tests inspect.
 */
package za.co.welbetec.myopine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import za.co.welbetec.myopine.ItemMenu;
import za.co.welbetec.myopine.MainActivity;
import za.co.welbetec.myopine.Permissions;
import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.data.DataHandler;
import za.co.welbetec.myopine.model.Prize;
import za.co.welbetec.myopine.preferences.SettingsStorage;
import za.co.welbetec.myopine.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class PrizeFlowTest {

    private static final long DAY = 86_400_000L;

    private MainActivity activity;
    private SettingsStorage settings;

    @Before
    public void startScanner() {
        settings = new SettingsStorage(RuntimeEnvironment.getApplication());
        settings.setAcceptTosTime(System.currentTimeMillis());
        // Granted up front so that no dialog for these permissions interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private Fragment shown() {
        // Runs queued main-thread work, including committed fragment transactions, before reading
        // the container.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Prize prize(String venue, long expiresIn) {
        Prize prize = new Prize();
        prize.venue = venue;
        prize.details = "Dinner for two";
        // Derived from the venue's length, e.g. Bistro gives C-6.
        prize.certificateNumber = "C-" + venue.length();
        prize.wonDate = DateUtil.formatDate(new Date());
        // Expiry is an offset from now, so each test picks how much time is left.
        prize.expiresDate = DateUtil.formatDate(new Date(System.currentTimeMillis() + expiresIn));
        return prize;
    }

    /**
     * Scans a survey code and, as the survey page, hands the prize to the app.
     */
    private Fragment win(Prize prize) {
        ((ScannerFragment) shown()).handleResult(new Result("goto=https://survey.example/s?id=1", null, null, BarcodeFormat.QR_CODE));
        // The scan replaces the scanner with a BrowserFragment whose root view is the WebView.
        WebView web = (WebView) shown().getView();
        // The loaded URL is the scanned one with a uuid parameter appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://survey.example/s?id=1&uuid="));
        ((BrowserFragment) shadowOf(web).getJavascriptInterface("App")).addPrize(new Gson().toJson(prize));
        // shown idles the looper so the transaction committed by the bridge takes effect.
        return shown();
    }

    /**
     * Checks one reminder radio button, presses continue, and returns the details fragment that
     * replaces the reminder screen.
     */
    private PrizeDetailsFragment continueWith(int choice) {
        ((RadioButton) activity.findViewById(choice)).setChecked(true);
        activity.findViewById(R.id.buttonContinue).performClick();
        return (PrizeDetailsFragment) shown();
    }

    @Test
    public void prizeFromThePageIsStoredAndItsReminderOpens() {
        Prize won = prize("Bistro", 30 * DAY);
        assertTrue(win(won) instanceof SetReminderFragment);
        List<Prize> stored = new DataHandler().getPrizes();
        assertEquals(1, stored.size());
        assertEquals("Bistro", stored.get(0).venue);
        // The expected title uses the month name and two-digit day of the expiry in the default
        // locale, e.g. March 05.
        String day = new SimpleDateFormat("MMMM dd", Locale.getDefault()).format(DateUtil.parseDate(won.expiresDate));
        assertEquals(activity.getString(R.string.set_reminder_title, day),
                ((TextView) activity.findViewById(R.id.textViewReminderTitle)).getText().toString());
    }

    @Test
    public void reminderChoicesThereIsNoTimeForAreHidden() {
        // With 36 hours left a day-before reminder fits, while two days or a week before would lie
        // in the past.
        win(prize("Bistro", 36 * 3_600_000L));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radioDayBefore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radio2DayBefore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radioWeekBefore).getVisibility());
    }

    @Test
    public void continueOpensTheDetailsOverMyPrizesWithTheChosenReminder() {
        win(prize("Bistro", 30 * DAY));
        PrizeDetailsFragment details = continueWith(R.id.radioWeekBefore);
        Prize shownPrize = (Prize) details.getArguments().getSerializable("KEY_PRIZE");
        // 159 hours is a week (168) less 9; the two-day choice below likewise gives 48 − 9 = 39
        // hours.
        assertEquals(159 * 60, shownPrize.minutesToRemind);
        assertEquals("Bistro", ((TextView) activity.findViewById(R.id.venue)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // what the back key does (Robolectric's onBackPressed only finishes the activity)
        activity.getFragmentManager().popBackStackImmediate();
        // One pop lands on My prizes, so continuing put the prizes list beneath the details on the
        // stack.
        assertTrue(shown() instanceof PrizesFragment);
    }

    @Test
    public void yesPutsAnAllDayEventWithTheReminderIntoTheCalendar() {
        // A fake calendars query result holding one calendar, id 5, which the event is expected to
        // use.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(List.of(BaseColumns._ID));
        calendars.setResults(new Object[][]{{5L}});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        Prize won = prize("Bistro", 10 * DAY);
        win(won);
        continueWith(R.id.radio2DayBefore);

        // Yes on the calendar question. Calendar permissions were never granted, so this requests
        // them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Granting both delivers the answer to onPermissionsResult, which adds the event.
        Permissions.answer(activity, true);

        Calendar expiry = Calendar.getInstance();
        expiry.setTime(DateUtil.parseDate(won.expiresDate));
        // All-day events start at midnight UTC of the day, so the expected start is built from the
        // expiry's local calendar day.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        // Inserts are recorded in order: the event first, then its reminder.
        ContentValues event = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(day.getTimeInMillis(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1, (int) event.getAsInteger(CalendarContract.Events.ALL_DAY));
        assertEquals(5L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        ContentValues reminder = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals(39 * 60, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        long eventId = new DataHandler().getPrizes().get(0).eventId;
        // The new event's id was written back into the stored prize, and the reminder points to
        // that same event.
        assertTrue(eventId != 0);
        assertEquals(eventId, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertTrue(settings.isCalendarEnabled());
    }

    @Test
    public void noTurnsTheCalendarSettingOffAndIsNotAskedAgain() {
        win(prize("Bistro", 10 * DAY));
        continueWith(R.id.radioDayBefore);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering no also records that the setting question need not be shown again.
        assertFalse(settings.isNeedToShowCalendarSettingSelectionDialog());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        // Back on the scanner to win a second prize in the same activity.
        activity.navigateTo(ItemMenu.SCANNER);
        win(prize("Cafe", 10 * DAY));
        continueWith(R.id.radioDayBefore);
        // The latest dialog is still the first question, so the second prize's details did not
        // ask.
        assertEquals(question, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void myPrizesListsTheStoredPrizesAndATapOpensItsDetails() {
        // Stored directly, without a scan, before the prizes section opens, so the adapter reads
        // both.
        DataHandler prizes = new DataHandler();
        prizes.addPrize(prize("Bistro", 10 * DAY));
        prizes.addPrize(prize("Cafe", 20 * DAY));
        shadowOf(activity).clickMenuItem(ItemMenu.PRIZES.ordinal());
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_prizes_recycler);
        // Measured and laid out at 480 by 800 so the RecyclerView creates and binds its rows
        // before they are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        // Rows follow insertion order, so the second row is Cafe.
        assertEquals("Cafe", ((TextView) list.getChildAt(1).findViewById(R.id.venue)).getText().toString());

        list.getChildAt(1).performClick();
        assertTrue(shown() instanceof PrizeDetailsFragment);
        assertEquals("Cafe", ((TextView) activity.findViewById(R.id.venue)).getText().toString());
        // Opened from the list, the details do not ask the calendar question.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
