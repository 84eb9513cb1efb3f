/*
 * Puts a prize's expiry into the device calendar as an all-day event, with an optional reminder,
 * and removes such events later. addEventToCalender picks a visible calendar, inserts the event,
 * writes the new event id back onto the prize and saves it through DataHandler; deletion uses that
 * stored id. Calendar permission must be granted at runtime, because SuppressLint only silences
 * lint.
 */
package za.co.welbetec.myopine.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.data.DataHandler;
import za.co.welbetec.myopine.model.Prize;

public class CalendarUtil {

    private static final String DEFAULT_CALENDAR_SELECTION = "visible = 1";
    private static final String SAMSUNG = "samsung";
    /**
     * 24 × 60 × 60 × 1000 milliseconds in one day.
     */
    private static final Long ONE_DAY = 86400000L;

    public static void deleteEvent(Context context, Prize prize){
        deleteEvent(context,prize.eventId);
    }

    private static void deleteEvent(Context context, long eventId){
        // Zero means no event was recorded for the prize, so nothing is deleted.
        if(eventId != 0) {
            Uri uriEvent = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            int rows = context.getContentResolver().delete(uriEvent, null, null);
            Log.i("CalendarUtil", "Rows deleted: " + rows);
        }
    }

    /**
     * Loads expired prizes from DataHandler and deletes each one's calendar event. The prize
     * records themselves are not changed here.
     */
    public static void removeAllExpiredCalendarEvens(Context context){
        DataHandler dataHandler = new DataHandler();
        List<Prize> prizes = dataHandler.getExpiredPrizes();
        if(prizes==null || prizes.isEmpty()){
            Log.i("CalendarUtil", "No expired prizes detected");
            return;
        }
        for(Prize prize : prizes){
            deleteEvent(context,prize);
        }
    }

    @SuppressLint("MissingPermission")
    public static void addEventToCalender(Context context, Prize prize) {
        // -1 means no visible calendar was found, so nothing is inserted and eventId stays as it
        // was.
        long calId = getDefaultCalendarId(context);
        if (calId == -1) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        // The expiry is read in the device's default zone to find its local year and day of year.
        cal.setTime(DateUtil.parseDate(prize.expiresDate));

        Calendar startTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));//Always show in UTC time
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startTimeCalendar.set(Calendar.MINUTE, 0);
        startTimeCalendar.set(Calendar.SECOND, 0);
        startTimeCalendar.set(Calendar.MILLISECOND, 0);
        startTimeCalendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        // YEAR is set before DAY_OF_YEAR so the day is placed in the right year. For example,
        // local day 64 becomes 00:00:00.000 UTC on day 64 of that year, the UTC midnight used for
        // all-day events.
        startTimeCalendar.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));

        Long startMillis = startTimeCalendar.getTimeInMillis();
        // On other devices start and end are equal.
        Long endMillis = startMillis;

        // Samsung devices on API 21/22 get an all-day event that ends one day after the start
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) && Build.MANUFACTURER.equals(SAMSUNG)) {
            endMillis = startTimeCalendar.getTimeInMillis() + ONE_DAY;
        }



        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTimeCalendar.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.ALL_DAY, 1);

        // The title is formatted from a string resource with the venue; the description is
        // formatted with the details and the certificate number.
        values.put(CalendarContract.Events.TITLE, context.getResources().getString(R.string.calendar_event_title, prize.venue));
        values.put(CalendarContract.Events.DESCRIPTION, context.getResources().getString(R.string.calendar_event_description, prize.details, prize.certificateNumber));
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.EVENT_LOCATION, prize.venue);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // Both zones are UTC, matching the UTC-midnight start.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        values.put(CalendarContract.Events.EVENT_END_TIMEZONE, "UTC");
        // The returned URI's last path segment is the new event's numeric id. A null URI means the
        // insert failed, and the prize is then left untouched.
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

        if(uri!=null){
            prize.eventId = Long.parseLong(uri.getLastPathSegment());
            Log.i("CalendarUtil", "Event added: " + prize.eventId);

            // A value of 0 means no reminder. Otherwise an alert reminder is tied to the event id
            // just obtained.
            if(prize.minutesToRemind != 0) {
                // Add Reminder if available
                values = new ContentValues();
                values.put(CalendarContract.Reminders.MINUTES, prize.minutesToRemind);
                values.put(CalendarContract.Reminders.EVENT_ID,  prize.eventId);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                Uri reminderUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
                Log.i("CalendarUtil", reminderUri.getLastPathSegment());
            }

            // Saves eventId so the event can be deleted later, whether or not a reminder was
            // added.
            new DataHandler().updatePrize(prize);
        }
    }

    /**
     * Returns the _ID of the visible calendar with the lowest id, preferring primary calendars
     * from API 17 on. It returns -1 when no calendar matches or the query returns null.
     */
    @SuppressLint("MissingPermission")
    private static long getDefaultCalendarId(Context context) {
        String selection = DEFAULT_CALENDAR_SELECTION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            selection += " AND isPrimary=1";
        }

        // Prefer the primary visible calendar, otherwise fall back to any visible one
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, selection, null, BaseColumns._ID + " ASC");
        // An empty result from the first query triggers a retry on visible calendars only; a null
        // cursor skips the retry and ends with -1.
        if (cursor != null && cursor.getCount() <= 0) {
            cursor.close();
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, DEFAULT_CALENDAR_SELECTION, null, BaseColumns._ID + " ASC");
        }

        long calId = -1;
        if (cursor != null && cursor.moveToNext()) {
            // Only the first row is read, and because of the ascending _ID order that is the
            // lowest id.
            calId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        }
        if (cursor != null) {
            cursor.close();
        }

        return calId;
    }
}
