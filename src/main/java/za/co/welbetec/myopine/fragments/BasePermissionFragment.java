/*
 * Base for fragments that need runtime permissions, the stored settings and navigation through
 * MainActivity. requestPermissionIfNeeded asks only for the permissions not yet granted and
 * returns whether the caller may go ahead now. When it returns false, the user's answer arrives in
 * onRequestPermissionsResult, which forwards it to the overridable onPermissionsResult. The
 * navigation helpers cast the host, so these fragments must live in a MainActivity.
 */
package za.co.welbetec.myopine.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import za.co.welbetec.myopine.ItemMenu;
import za.co.welbetec.myopine.MainActivity;
import za.co.welbetec.myopine.preferences.SettingsStorage;

public abstract class BasePermissionFragment extends Fragment {

    /**
     * One code serves every request from this class; results that carry any other code are
     * ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    protected SettingsStorage mSettingsStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so subclasses can use it only after calling super.onCreate.
        mSettingsStorage = new SettingsStorage(getActivity());
    }

    public SettingsStorage getSettingsStorage() {
        return mSettingsStorage;
    }

    protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
        ((MainActivity) getActivity()).replaceFragment(fragment, addToBackStack);
    }

    protected void navigateTo(ItemMenu item) {
        ((MainActivity) getActivity()).navigateTo(item);
    }

    protected boolean isPermissionGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission is granted already; otherwise asks for the missing ones, and the
     * answer reaches onPermissionsResult.
     */
    protected boolean requestPermissionIfNeeded(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested, so the result arrays cover just those; e.g.
        // asking for two with one already granted yields one entry.
        requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes fall through without any callback.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            onPermissionsResult(permissions, grantResults);
        }
    }

    protected void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
