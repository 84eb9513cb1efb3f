/*
 * Stores the application context statically at start so that code with no Context at hand, such as
 * DataHandler, can reach it.
 */
package za.co.welbetec.myopine;

import android.app.Application;
import android.content.Context;

public class ScannerApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
