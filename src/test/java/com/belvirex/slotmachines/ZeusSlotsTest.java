/*
 * Checks the launcher activity's launch and lifecycle in Robolectric, using the game activity and
 * controller inherited from GameTest. Analytics are read from log lines tagged Umeng, native
 * callbacks from nativeCalls, and screen state from the decor view's system UI flags, the GL view
 * and Robolectric's dialog shadows. Tests reset ShadowLog just before the step under test, so only
 * that step's log lines are compared.
 */
package com.belvirex.slotmachines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.SkuDetails;
import com.belvirex.slotmachines.Ads.AdManager;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game activity's launch and lifecycle. */
public class ZeusSlotsTest extends GameTest {
    /**
     * The exact system UI visibility the activity must set when it goes immersive; tests compare
     * with equality, so one extra or missing flag fails them.
     */
    private static final int IMMERSIVE_FLAGS = 1798 | 0x1000;

    /**
     * Messages of every log entry tagged Umeng since the last ShadowLog.reset, in logging order;
     * callers compare whole lists, so order and duplicates matter.
     */
    static List<String> analytics() {
        return ShadowLog.getLogsForTag("Umeng").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchFromTheManifestBuildsTheGlViewStartsAnalyticsAndGoesImmersive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The manifest's launcher must be ZeusSlots itself, so the rest of the test exercises the
        // real entry point.
        assertSame(ZeusSlots.class, launched);
        // Clears earlier log entries so the analytics checks below see only this launch.
        ShadowLog.reset();

        // setup() drives create, start, postCreate, resume and visible in one call.
        ZeusSlots started = (ZeusSlots) Robolectric.buildActivity(launched, launcher).setup().get();

        Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
        // The GL view singleton must be the first child of the content frame, proving the activity
        // installed it as its content.
        assertSame(glView, ((android.view.ViewGroup) started.findViewById(android.R.id.content)).getChildAt(0));
        // The six EGL config sizes are compared as an exact array, so changing any requested size
        // fails this test.
        assertArrayEquals(new int[]{5, 6, 5, 0, 16, 8}, glView.eglConfigSizes);
        assertTrue(analytics().contains("init umeng-app-id English 1"));
        assertTrue(analytics().contains("UMGameAgent.init"));
        assertEquals(IMMERSIVE_FLAGS, started.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void anIgnoredInstanceSkipsSetupAndLifecycleWork() {
        ActivityController<ZeusSlots> second = Robolectric.buildActivity(ZeusSlots.class);
        // Being not the task root is the only difference from the launched game, and it is what
        // makes this instance the ignored one.
        shadowOf(second.get()).setIsTaskRoot(false);
        ShadowLog.reset();

        // Runs a full lifecycle to check that none of its steps does setup or teardown work for
        // the ignored instance.
        second.setup().pause().stop().destroy();

        assertTrue(second.get().isFinishing());
        // getContext still returns the inherited game, so the second create did not replace the
        // shared Cocos2dx context.
        assertSame(game, Cocos2dxActivity.getContext());
        assertTrue(analytics().isEmpty());
        // Zero means this instance never applied the immersive flags.
        assertEquals(0, second.get().getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(second.get().wasDestroyed());
    }

    @Test
    public void resumeRestoresScreenFocusAndHeldNativeCallbacksAndReconnectsBilling() throws Exception {
        LDJniHelper.idleTimerDisabled(true);
        LDJniHelper.initIAP();
        // Lets the posted work from the two calls above run, including the billing stub's posted
        // connection answer, before the lifecycle steps.
        runPosted();
        Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
        // Turned off here so the assertion after resume proves that resume turned it back on.
        glView.setKeepScreenOn(false);
        ShadowLog.reset();

        controller.pause();
        // Reported while paused, so nothing may reach native code until resume delivers the held
        // callback.
        AdManager.onUserANRRateDetected(3);
        assertTrue(nativeCalls().isEmpty());
        // Focus is dropped so the assertion after resume shows resume requested it again.
        glView.clearFocus();
        controller.resume();

        assertEquals(List.of("jniAdANRRateDetected(3)"), nativeCalls());
        assertTrue(glView.getKeepScreenOn());
        assertTrue(glView.isFocused());
        // Only the two lifecycle events reach analytics, in this order.
        assertEquals(List.of("onPause", "onResume"), analytics());
        // the resume ended the billing connection: the next call reconnects
        PlayStoreStandIn.listed.add(new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$1\"}"));
        // Had the manager not reconnected, the stub would answer SERVICE_DISCONNECTED with no
        // details, and the expected didUpdateAllLocalizedPrice call would not appear.
        LDJniHelper.requestLocalizedPrice(new String[]{"coins"});
        assertEquals(List.of("jniAdANRRateDetected(3)", "didUpdateAllLocalizedPrice([coins], [$1])"), nativeCalls());
    }

    @Test
    public void destroyDismissesTheDialogsAndWindowFocusReappliesImmersive() {
        // Clears the flags first, so the focus change alone must restore them.
        game.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        game.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE_FLAGS, game.getWindow().getDecorView().getSystemUiVisibility());

        LDJniHelper.showWaitingScreen("Loading");
        LDJniHelper.showAlert("Title", "Message", "OK");
        // The alert was shown after the waiting screen, so it is the latest dialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        controller.pause().stop().destroy();

        assertFalse(alert.isShowing());
        // Covers the waiting screen too: no dialog shown during the test may still be open.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()));
        LDJniHelper.showAlert("After", "destroy", "OK");
        // After destroy, showAlert creates no dialog, so the latest is still the dismissed alert.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }
}
