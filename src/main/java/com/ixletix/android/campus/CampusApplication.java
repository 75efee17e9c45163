package com.ixletix.android.campus;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.orm.SugarContext;
import com.orm.SugarDb;
import com.ixletix.android.campus.util.CampusLogger;
import com.ixletix.android.campus.util.ImageLoaderHelper;

import io.fabric.sdk.android.Fabric;

public class CampusApplication extends MultiDexApplication {
    private static final String TAG = CampusApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Crashlytics is built with its core disabled, so no crash reports are sent; if the
            // Fabric classes are missing at runtime, the error is logged and startup continues.
            Fabric.with(this,
                    new Crashlytics.Builder()
                            .core(new CrashlyticsCore.Builder()
                                    .disabled(true).build())
                            .build(),
                    new Crashlytics());
        } catch (NoClassDefFoundError e) {
            CampusLogger.logE(TAG, e.toString());
        }

        // Sugar must be initialised before a SugarDb is created; getDB() opens the database at
        // launch rather than on the first query.
        SugarContext.init(getApplicationContext());
        SugarDb db = new SugarDb(this.getApplicationContext());
        db.getDB();

        ImageLoaderHelper.initialize(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }
}
