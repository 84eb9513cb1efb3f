/*
 * Stores the user's choices for location and the calendar, and the time terms of service were
 * accepted, in its own preference file. The calendar flag is an int with three states: -1 means
 * never chosen, 0 means off and 1 means on.
 */
package za.co.welbetec.myopine.preferences;

import android.content.Context;

public class SettingsStorage extends PreferencesManager {

    private static final String KEY_CALENDAR_ENABLED = "is_calendar_setting_enabled";
    private static final String KEY_LOCATION_ENABLED = "is_location_enabled";
    private static final String KEY_ACCEPT_TOS_TIME = "accept_tos_timestamp";

    public SettingsStorage(Context context) {
        super(context, SettingsStorage.class.getCanonicalName());
    }

    public void setLocationEnabled(boolean flag){
        setBoolean(KEY_LOCATION_ENABLED, flag);
    }

    public void setCalendarEnabled(boolean flag){
        setInt(KEY_CALENDAR_ENABLED, flag ? 1:0);
    }

    public boolean isLocationEnabled(){
        return getBoolean(KEY_LOCATION_ENABLED, false);
    }

    /**
     * An unset flag (-1) reads as off.
     */
    public boolean isCalendarEnabled(){
        return getInt(KEY_CALENDAR_ENABLED, -1) == 1;
    }

    /**
     * True while the user has not chosen yet or has chosen on; only an explicit off (0) suppresses
     * the dialog.
     */
    public boolean isNeedToShowCalendarSettingSelectionDialog(){
        int calendarSetting = getInt(KEY_CALENDAR_ENABLED, -1);
        return calendarSetting == -1 || calendarSetting == 1;
    }

    public void setAcceptTosTime(long millis) {
        setLong(KEY_ACCEPT_TOS_TIME, millis);
    }

    /**
     * Long.MIN_VALUE signals that no acceptance time was ever recorded.
     */
    public long getAcceptTosTime() {
        return getLong(KEY_ACCEPT_TOS_TIME, Long.MIN_VALUE);
    }
}
