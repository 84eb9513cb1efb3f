/*
 * Settings screen that shows when the terms were accepted and the app version, with switches that
 * turn calendar and location use on or off. Switching one off stores false at once. Switching one
 * on requests its runtime permissions and stores true at once only when requestPermissionIfNeeded
 * returns true; otherwise onPermissionsResult later stores true or turns the switch back off.
 * onResume re-syncs both switches from permission state and the stored flags while their listeners
 * are detached, so the sync neither writes settings nor requests permissions.
 */
package za.co.welbetec.myopine.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import za.co.welbetec.myopine.R;

public class SettingsFragment extends BasePermissionFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * Returned for both name and code when the package info lookup fails.
     */
    private static final String DEFAULT_VERSION_VALUE = "0";

    private TextView terms;
    private Switch mCalendarAccessSwitch;
    private Switch mLocationAccessSwitch;
    private TextView mAppVersionTv;


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        terms = (TextView) view.findViewById(R.id.terms);
        mCalendarAccessSwitch = (Switch) view.findViewById(R.id.switchAllowCalendarAccess);
        mLocationAccessSwitch = (Switch) view.findViewById(R.id.switchAllowLocationAccess);
        mAppVersionTv = (TextView) view.findViewById(R.id.tvAppVersion);
        setAppVersion();
        // Month/day/year with a 24-hour time, applied to the stored acceptance time in
        // milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        terms.setText(getString(R.string.settings_agreed_to_terms_time, simpleDateFormat.format(new Date(getSettingsStorage().getAcceptTosTime()))));
        getActivity().setTitle(R.string.title_section4);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are removed so the setChecked calls below do not reach onCheckedChanged.
        mCalendarAccessSwitch.setOnCheckedChangeListener(null);
        mLocationAccessSwitch.setOnCheckedChangeListener(null);

        // Either location permission is enough to show the stored flag; with neither, the switch
        // shows off and the stored flag is left untouched.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mLocationAccessSwitch.setChecked(getSettingsStorage().isLocationEnabled());
        } else {
            mLocationAccessSwitch.setChecked(false);
        }

        // Both calendar permissions are required; if either is missing, the switch keeps its
        // current state.
        if (isPermissionGranted(Manifest.permission.READ_CALENDAR) && isPermissionGranted(Manifest.permission.WRITE_CALENDAR)) {
            mCalendarAccessSwitch.setChecked(getSettingsStorage().isCalendarEnabled());
        }

        mCalendarAccessSwitch.setOnCheckedChangeListener(this);
        mLocationAccessSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchAllowCalendarAccess:
                if (!isChecked) {
                    getSettingsStorage().setCalendarEnabled(false);
                } else {
                    // When the call returns false, the stored flag is left unchanged here and
                    // onPermissionsResult decides the outcome.
                    if (requestPermissionIfNeeded(CALENDAR_PERMISSIONS)) {
                        getSettingsStorage().setCalendarEnabled(true);
                    }
                }
                break;

            case R.id.switchAllowLocationAccess:
                if (!isChecked) {
                    getSettingsStorage().setLocationEnabled(false);

                } else {
                    if (requestPermissionIfNeeded(LOCATION_PERMISSIONS)) {
                        getSettingsStorage().setLocationEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each permission is handled separately: a denial turns its switch off without firing the
        // listener, and a grant stores the flag as true. For example, with READ_CALENDAR granted
        // and WRITE_CALENDAR denied, the first entry stores calendar use as true and the second
        // turns the switch off.
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if ((permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Detaching around setChecked keeps this revert from writing false to settings
                    // through onCheckedChanged.
                    mLocationAccessSwitch.setOnCheckedChangeListener(null);
                    mLocationAccessSwitch.setChecked(false);
                    mLocationAccessSwitch.setOnCheckedChangeListener(this);
                } else if ((permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_CALENDAR) || permissions[i].equalsIgnoreCase(Manifest.permission.READ_CALENDAR))
                        && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    mCalendarAccessSwitch.setOnCheckedChangeListener(null);
                    mCalendarAccessSwitch.setChecked(false);
                    mCalendarAccessSwitch.setOnCheckedChangeListener(this);
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    getSettingsStorage().setLocationEnabled(true);
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_CALENDAR) || permissions[i].equalsIgnoreCase(Manifest.permission.READ_CALENDAR)) {
                    getSettingsStorage().setCalendarEnabled(true);
                }
            }
        }
    }

    private void setAppVersion() {
        // Shows the version name and the version code, each falling back to "0".
        mAppVersionTv.setText(getString(R.string.settings_app_version, SettingsFragment.versionName(getContext()), SettingsFragment.versionCode(getContext())));
    }

    /**
     * The integer versionCode is returned as a decimal string.
     */
    public static String versionCode(final Context context) {
        try {
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            return DEFAULT_VERSION_VALUE;
        }
    }

    public static String versionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return DEFAULT_VERSION_VALUE;
        }
    }
}
