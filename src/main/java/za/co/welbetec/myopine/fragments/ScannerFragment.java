/*
 * Runs a live barcode scanner and turns a scanned code containing "goto=" into a URL opened in the
 * in-app browser. onCreateView builds the ZXingScannerView, and either redirects to the terms
 * screen when no acceptance time is stored or requests camera, location and calendar permissions.
 * onResume and onPause start and stop the camera. Results from the live view and from the
 * IntentIntegrator flow both reach the private handleResult(String), which fetches the last
 * location asynchronously before building the URL. A code that does not match restarts the preview
 * so scanning continues.
 */
package za.co.welbetec.myopine.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.text.DecimalFormat;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import za.co.welbetec.myopine.ItemMenu;
import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.callbacks.ILocationCallback;
import za.co.welbetec.myopine.preferences.IdStorage;
import za.co.welbetec.myopine.util.ConnectivityUtils;
import za.co.welbetec.myopine.util.PlayUtil;
import za.co.welbetec.myopine.util.StringUtil;

public class ScannerFragment extends BasePermissionFragment implements ZXingScannerView.ResultHandler {


    private ZXingScannerView mScannerView;
    private FusedLocationProviderClient mLocationProviderClient;
    private IdStorage mIdStorage;

    /**
     * All of these are requested together once the terms are accepted, but onPermissionsResult
     * stores only the calendar outcome.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }


    public ScannerFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The flash item is added only when the device reports a camera flash, so toggleFlash can
        // be reached only on such devices.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            inflater.inflate(R.menu.main, menu);
            MenuItem flash = menu.findItem(R.id.action_flashIcon);
            IconDrawable flashIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_flash).colorRes(R.color.MyWelbetecBlue).actionBarSize();
            flash.setIcon(flashIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_flashIcon) {
            toggleFlash();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void toggleFlash() {
        // Inverts the current flash state; mScannerView is created in onCreateView, which runs
        // before any menu item can be selected.
        mScannerView.setFlash(!mScannerView.getFlash());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mIdStorage = new IdStorage(getActivity());
        getActivity().setTitle(getString(R.string.title_section1));
        mScannerView = new ZXingScannerView(getActivity());
        // Long.MIN_VALUE marks terms that were never accepted; in that case the user is sent to
        // the terms screen and no permissions are requested yet.
        if (getSettingsStorage().getAcceptTosTime() == Long.MIN_VALUE) {
            navigateTo(ItemMenu.TERMS);
        } else {
            requestPermissionIfNeeded(PERMISSIONS);
        }
        // The scanner view is the fragment's entire layout, with no inflated XML.
        return mScannerView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The camera starts on every resume and stops in onPause, so it is held only while the
        // fragment is in the foreground.
        resumeCamera();
    }

    /**
     * Also used by the no-connection alert's button, so that scanning restarts after a URL could
     * not be opened.
     */
    private void resumeCamera() {
        mScannerView.setResultHandler(this);
        mScannerView.setAutoFocus(true);
        mScannerView.setAspectTolerance(0.5f);
        mScannerView.startCamera();
    }

    @Override

    public void handleResult(Result rawResult) {
        // The sound plays for every decoded code, including ones that handleResult(String) later
        // rejects.
        PlayUtil.playScanSound();
        handleResult(rawResult.getText());
    }


    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult seeQRresult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult yields null for request codes that are not its own, so other results
        // only go on to super.
        if (seeQRresult != null) {
            PlayUtil.playScanSound();
            handleResult(seeQRresult.getContents());
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void handleResult(String qRString) {
        // Rejects null, the empty string, the literal text "null", and any code without "goto=".
        if (qRString != null && !qRString.isEmpty() && !qRString.equals("null") && qRString.contains("goto=")) {
            getLocation(location -> {
                // Only the first "goto=" counts and everything after it is kept; for example,
                // "a?goto=b?x=1" yields the link "b?x=1".
                int urlIndex = qRString.indexOf("goto=");
                String link = qRString.substring(urlIndex + "goto=".length());

                String language = getResources().getConfiguration().locale.getLanguage();
                // The current time in whole seconds, passed through StringUtil.getEncodedString,
                // is sent as the code parameter.
                String encryptedTime = StringUtil.getEncodedString(System.currentTimeMillis() / 1000);
                // Every parameter is appended with "&", so the link is expected to already contain
                // a query string.
                String url = link + "&uuid=" + mIdStorage.getId() + "&language=" + language + "&code=" + encryptedTime;
                // Location is optional; when it is null, the lat and long parameters are simply
                // left off.
                if (location != null) {
                    url = url + getUrlLocation(location);
                }
                showBrowserFragment(url);
            });
        } else {
            // The preview restarts only for rejected codes; for an accepted code it stays paused
            // while the fragment is replaced.
            mScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Calls back exactly once: with the fused provider's last location, or with null when location
     * is off in settings, permission is missing, or the lookup fails. A successful lookup can also
     * deliver null when no last location exists. The client is created on first use and then
     * reused.
     */
    @SuppressLint("MissingPermission")
    private void getLocation(ILocationCallback callback) {
        boolean isLocationEnabled = getSettingsStorage().isLocationEnabled();
        if (isLocationEnabled &&
                isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
            && isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (mLocationProviderClient == null) {
                mLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
            }
            mLocationProviderClient
                    .getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (callback != null) {
                            callback.onLocationResult(location);
                        }
                    })
                    .addOnFailureListener(e -> {
                        if (callback != null) {
                            callback.onLocationResult(null);
                        }
                    });
        } else {
            if (callback != null) {
                callback.onLocationResult(null);
            }
        }
    }

    @NonNull
    private String getUrlLocation(@NonNull Location location) {
        // Always six decimals, with no forced integer digit; for example, -26.2041 becomes
        // "-26.204100" and 0.5 becomes ".500000".
        DecimalFormat latLngFormatter = new DecimalFormat("#.000000");
        return "&lat=" + latLngFormatter.format(location.getLatitude()) + "&long=" + latLngFormatter.format(location.getLongitude());
    }

    private void showBrowserFragment(String url) {
        // With no connection, an alert is shown instead, and its button restarts the camera.
        if (ConnectivityUtils.isConnected(getActivity())) {
            replaceFragment(BrowserFragment.newInstance(url), true);
        } else {
            showAlertDialog(getString(R.string.error_no_connection), (dialog, which) -> resumeCamera());
        }
    }

    @Override
    protected void onPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as from a cancelled request, stores false; calendar use is stored
        // as true only when both calendar permissions are granted.
        if (grantResults.length > 0
                && isPermissionGranted(Manifest.permission.READ_CALENDAR)
                && isPermissionGranted(Manifest.permission.WRITE_CALENDAR)) {
            mSettingsStorage.setCalendarEnabled(true);
        } else {
            mSettingsStorage.setCalendarEnabled(false);
        }
    }
}
