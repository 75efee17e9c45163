package com.ixletix.android.campus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the backend replacement and the app as Android does — the
 * manifest's Application, then its MAIN/LAUNCHER activity — prints what the screen shows and
 * writes a screenshot to target/. With -Dcampus.user and -Dcampus.password it also types them
 * into the login form and presses the login button. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        Activity screen = AppDriver.launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        AppDriver.idleFor(1500);

        String user = System.getProperty("campus.user");
        if (user != null) {
            ((TextView) screen.findViewById(R.id.username)).setText(user);
            ((TextView) screen.findViewById(R.id.password)).setText(System.getProperty("campus.password", ""));
            AppDriver.tap(screen.findViewById(R.id.login_button));
            AppDriver.idleFor(3000);
        }
        for (Activity next = AppDriver.followStarted(screen); next != null; next = AppDriver.followStarted(screen)) {
            screen = next;
            AppDriver.idleFor(3000);
        }

        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        File png = AppDriver.screenshot(screen, new File("target/start-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
