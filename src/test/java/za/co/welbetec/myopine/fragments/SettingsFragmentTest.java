/*
 * Opens the settings screen through MainActivity's menu with terms accepted, then checks the texts
 * it shows and that each switch writes its SettingsStorage flag, the calendar switch only once its
 * permission request has an answer.
 */
package za.co.welbetec.myopine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.welbetec.myopine.ItemMenu;
import za.co.welbetec.myopine.MainActivity;
import za.co.welbetec.myopine.Permissions;
import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.preferences.SettingsStorage;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * A fixed time in milliseconds, so the acceptance text can be rebuilt exactly.
     */
    private static final long ACCEPTED = 1_700_000_000_000L;

    private SettingsStorage settings;
    private MainActivity activity;

    @Before
    public void openSettings() {
        settings = new SettingsStorage(RuntimeEnvironment.getApplication());
        settings.setAcceptTosTime(ACCEPTED);
        // the scanner's permissions are granted, so that the only request is the settings' own
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.setupActivity(MainActivity.class);
        // The menu item is found by the ordinal of ItemMenu.SETTINGS, so the menu's ids follow
        // that enum's order.
        shadowOf(activity).clickMenuItem(ItemMenu.SETTINGS.ordinal());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTermsTimeAndVersion() {
        assertEquals("Settings", activity.getTitle().toString());
        // Formatted with the JVM's default zone and locale, so it matches only while the screen
        // uses the same pattern and zone.
        String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(ACCEPTED));
        assertEquals("Terms accepted on " + time, ((TextView) activity.findViewById(R.id.terms)).getText().toString());
        assertEquals("Version 1.0 (1)", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
    }

    @Test
    public void calendarSwitchAsksForPermissionThenTurnsTheSettingOnAndOff() {
        Switch calendar = (Switch) activity.findViewById(R.id.switchAllowCalendarAccess);
        // Checking the switch only asks for the calendar permission; a grant is what turns the
        // setting on.
        calendar.setChecked(true);
        Permissions.answer(activity, true);
        assertTrue(settings.isCalendarEnabled());
        // Unchecking needs no request and clears the setting at once.
        calendar.setChecked(false);
        assertFalse(settings.isCalendarEnabled());
    }

    @Test
    public void deniedCalendarPermissionTurnsTheSwitchBackOff() {
        Switch calendar = (Switch) activity.findViewById(R.id.switchAllowCalendarAccess);
        calendar.setChecked(true);
        // A denial must both uncheck the switch and leave the setting off.
        Permissions.answer(activity, false);
        assertFalse(calendar.isChecked());
        assertFalse(settings.isCalendarEnabled());
    }

    @Test
    public void locationSwitchTurnsTheSettingOnAndOff() {
        Switch location = (Switch) activity.findViewById(R.id.switchAllowLocationAccess);
        // This switch writes straight through, with no request to answer.
        location.setChecked(true);
        assertTrue(settings.isLocationEnabled());
        location.setChecked(false);
        assertFalse(settings.isLocationEnabled());
    }
}
