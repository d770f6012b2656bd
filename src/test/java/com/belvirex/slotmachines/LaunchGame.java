/*
 * Looks up the launch intent the package manager gives for the app's own package and loads the
 * class it names. It drives that activity up to visible and drains the main looper. It then prints
 * the app's name, version, package and language channel from LDJniHelper, the messages logged
 * under the Umeng tag, and NativeGame.calls.
 */
package com.belvirex.slotmachines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import libcocos2dcpp.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric, the host, launches the manifest's launcher activity through create, start
 * and resume, and this prints what came up. Run with: mvn -q test -Dtest=LaunchGame
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity, so a wrong launcher fails here rather than later.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, launcher).create().start().resume().visible();
        // Idling the main looper runs the Handler work posted during startup, so what is printed
        // below includes its effects.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Launched " + activity.getName());
        System.out.println("App: " + LDJniHelper.getAppName() + " " + LDJniHelper.getAppVersion() + " (" + LDJniHelper.getAppPackageName() + ")");
        System.out.println("Language channel: " + LDJniHelper.getLanguageChannelName());
        System.out.println("Analytics: " + ShadowLog.getLogsForTag("Umeng").stream().map(log -> log.msg).toList());
        System.out.println("Native side was told: " + NativeGame.calls);
    }
}
