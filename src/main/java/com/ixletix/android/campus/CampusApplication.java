/*
 * Sets up process-wide services once when the application process starts: crash reporting through
 * Fabric with the Crashlytics core built disabled, the Sugar ORM context and its database, the
 * shared image loader, and a connectivity receiver. The receiver turns each connectivity broadcast
 * into a ConnectionStateChangeEvent on the default EventBus. onTerminate releases the Sugar
 * context.
 */
package com.ixletix.android.campus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.orm.SugarContext;
import com.orm.SugarDb;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.model.event.ConnectionStateChangeEvent;
import com.ixletix.android.campus.util.ImageLoaderHelper;

import de.greenrobot.event.EventBus;
import io.fabric.sdk.android.Fabric;

public class CampusApplication extends MultiDexApplication {
    private static final String TAG = CampusApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        // Only NoClassDefFoundError is caught, so if the Crashlytics classes cannot be loaded,
        // startup logs the error and goes on with the rest of the setup.
        try {
            Fabric.with(this,
                    new Crashlytics.Builder()
                            .core(new CrashlyticsCore.Builder()
                                    .disabled(true).build())
                            .build());
        } catch (NoClassDefFoundError e) {
            CampusLogger.logE(TAG, e.toString());
        }

        SugarContext.init(getApplicationContext());
        // Sugar is initialised first so that this helper can open the database during startup.
        SugarDb db = new SugarDb(this.getApplicationContext());
        db.getDB();

        ImageLoaderHelper.initialize(getApplicationContext());

        // the screens that read ConnectionStateChangeEvent hear of every connectivity change
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event is built with no arguments, so subscribers must query the current
                // network state themselves.
                EventBus.getDefault().post(new ConnectionStateChangeEvent());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }
}
