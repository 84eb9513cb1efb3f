/*
 * Checks, against the application's own preferences, the calendar setting of SettingsStorage and
 * the id kept by IdStorage.
 */
package za.co.welbetec.myopine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Unset reads as off with the choice still due; false clears both; true turns calendar on and
     * the choice reads as due again, so only an explicit false stops the dialog.
     */
    @Test
    public void calendarSettingHasThreeStates() {
        SettingsStorage settings = new SettingsStorage(context);
        assertFalse(settings.isCalendarEnabled());
        assertTrue(settings.isNeedToShowCalendarSettingSelectionDialog());
        settings.setCalendarEnabled(false);
        assertFalse(settings.isCalendarEnabled());
        assertFalse(settings.isNeedToShowCalendarSettingSelectionDialog());
        settings.setCalendarEnabled(true);
        assertTrue(settings.isCalendarEnabled());
        assertTrue(settings.isNeedToShowCalendarSettingSelectionDialog());
    }

    @Test
    public void idIsMadeOnceAndKept() {
        String id = new IdStorage(context).getId();
        // 36 characters is the length of a hyphenated UUID string; a second IdStorage must read
        // back the same id, not make a new one.
        assertEquals(36, id.length());
        assertEquals(id, new IdStorage(context).getId());
    }
}
