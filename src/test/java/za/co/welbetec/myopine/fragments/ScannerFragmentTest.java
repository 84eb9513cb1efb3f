/*
 * Drives ScannerFragment inside MainActivity under Robolectric and follows where a scanned code
 * leads. A code is handed to handleResult, or to onActivityResult as an external scanner's reply,
 * and the test then reads the URL that the BrowserFragment's WebView last loaded. The goto
 * parameter of the scanned link becomes that address, extended with the stored id, language, an
 * encoded scan time and, when allowed, location. Camera tests register a shadow camera and grant
 * its permission so the ZXingScannerView can really preview.
 */
package za.co.welbetec.myopine.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import za.co.welbetec.myopine.MainActivity;
import za.co.welbetec.myopine.Permissions;
import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.preferences.IdStorage;
import za.co.welbetec.myopine.preferences.SettingsStorage;
import za.co.welbetec.myopine.util.StringUtil;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

    private static final String CODE = "https://scan.example/?x=1&goto=https://survey.example/s?id=7";

    private Application app;
    private SettingsStorage settings;

    @Before
    public void acceptTerms() {
        app = RuntimeEnvironment.getApplication();
        settings = new SettingsStorage(app);
        settings.setAcceptTosTime(1000L);
    }

    private MainActivity start() {
        // setupActivity takes the activity through create, start and resume; idling the main
        // looper afterwards runs work it posted, such as fragment transactions, so the container
        // is filled on return.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private MainActivity startWithCamera() {
        // Robolectric knows no camera until one is registered; together with the CAMERA permission
        // this lets the scanner view open camera 0 and start a preview.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return start();
    }

    private static ScannerFragment scanner(Activity activity) {
        return (ScannerFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String openedUrl(Activity activity) {
        // Idles first so the BrowserFragment has replaced the scanner; the result is the last URL
        // the shadow WebView was told to load.
        ShadowLooper.idleMainLooper();
        BrowserFragment browser = (BrowserFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        return shadowOf((WebView) browser.getView()).getLastLoadedUrl();
    }

    @Test
    public void asksForPermissionsAndCalendarSettingFollowsTheAnswer() {
        MainActivity activity = start();
        // No permission is granted yet, so the first start asks for five; denying them also
        // settles the calendar choice, so its selection dialog is no longer due.
        String[] asked = Permissions.answer(activity, false);
        assertEquals(5, asked.length);
        assertFalse(settings.isNeedToShowCalendarSettingSelectionDialog());

        // A second start asks again because nothing was granted, and a grant this time turns the
        // calendar setting on.
        activity = start();
        Permissions.answer(activity, true);
        assertTrue(settings.isCalendarEnabled());
    }

    @Test
    public void scannedCodeOpensTheLinkWithIdLanguageCodeAndLocation() {
        settings.setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.9249);
        location.setLongitude(18.4241);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        MainActivity activity = start();

        // The code part is the scan time in seconds, encoded; taking the second before the scan
        // lets the check accept that second or the next one.
        long before = System.currentTimeMillis() / 1000;
        scanner(activity).handleResult(new Result(CODE, null, null, BarcodeFormat.QR_CODE));
        String url = openedUrl(activity);

        // Expected order: the survey link's own query, then uuid, language and code, with lat and
        // long last.
        String prefix = "https://survey.example/s?id=7&uuid=" + new IdStorage(app).getId() + "&language=en&code=";
        assertTrue(url, url.startsWith(prefix));
        String code = url.substring(prefix.length(), url.indexOf("&lat="));
        assertTrue(code.equals(StringUtil.getEncodedString(before)) || code.equals(StringUtil.getEncodedString(before + 1)));
        // Coordinates are written with six decimals, so -33.9249 appears as -33.924900.
        assertTrue(url, url.endsWith("&lat=-33.924900&long=18.424100"));
    }

    @Test
    public void withLocationOffTheLinkHasNoLocation() {
        // The location permissions are granted but the location setting is never turned on, so
        // that setting alone must keep lat and long out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = start();
        scanner(activity).handleResult(new Result(CODE, null, null, BarcodeFormat.QR_CODE));
        assertFalse(openedUrl(activity).contains("&lat="));
    }

    @Test
    public void externalScannerResultTakesTheSameRoad() {
        MainActivity activity = start();
        // SCAN_RESULT is the extra in which the ZXing scanner app returns its text.
        Intent data = new Intent().putExtra("SCAN_RESULT", CODE);
        scanner(activity).onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, data);
        assertTrue(openedUrl(activity).startsWith("https://survey.example/s?id=7&uuid="));
    }

    @Test
    public void codeWithoutGotoOpensNothingAndScanningGoesOn() {
        MainActivity activity = startWithCamera();
        ZXingScannerView view = (ZXingScannerView) scanner(activity).getView();
        // mCameraWrapper is private in ZXingScannerView, so reflection reaches the wrapper and
        // through it the android Camera whose preview state is checked.
        CameraWrapper camera = ReflectionHelpers.getField(view, "mCameraWrapper");
        // the view stops its preview before it hands on a result
        view.stopCameraPreview();
        // With no goto parameter nothing opens: the scanner must stay in the container and its
        // camera preview must be running again.
        scanner(activity).handleResult(new Result("https://survey.example/s?id=7", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ScannerFragment);
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
    }

    @Test
    public void offlineShowsTheNoConnectionDialogAndScanningResumes() {
        MainActivity activity = startWithCamera();
        ZXingScannerView view = (ZXingScannerView) scanner(activity).getView();
        // The camera is stopped so that the flash check at the end can only pass if the dialog's
        // button restarts it.
        view.stopCamera();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        scanner(activity).handleResult(new Result(CODE, null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_no_connection), shadowOf(dialog).getMessage().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ScannerFragment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the flash answers only while the camera runs
        view.setFlash(true);
        assertTrue(view.getFlash());
    }

    @Test
    public void flashItemTogglesTheFlash() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = startWithCamera();
        ZXingScannerView view = (ZXingScannerView) scanner(activity).getView();
        // Each click flips the flash, so the second click turns it back off.
        shadowOf(activity).clickMenuItem(R.id.action_flashIcon);
        assertTrue(view.getFlash());
        shadowOf(activity).clickMenuItem(R.id.action_flashIcon);
        assertFalse(view.getFlash());
    }
}
