/*
 * Test helper that plays the user's reply to the last runtime permission request an activity
 * started under Robolectric. It grants or denies every requested permission alike and returns the
 * names that were asked for.
 */
package za.co.welbetec.myopine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * The user's answer to the permission dialog that the activity's fragment opened last.
 */
public final class Permissions {

    /**
     * Extra keys under which the request intent lists the permission names and the reply carries
     * the grant results.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Returns the permissions that were asked for.
     */
    public static String[] answer(Activity activity, boolean grant) {
        // The permission request is started as an activity for result, and its intent lists the
        // names asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(NAMES);
        if (grant) {
            // Granting also marks the permissions as granted in the application, so later
            // checkSelfPermission calls return granted.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The reply goes back through the activity to the fragment whose request is answered.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        return names;
    }
}
