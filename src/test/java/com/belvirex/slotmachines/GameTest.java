package com.belvirex.slotmachines;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.belvirex.slotmachines.Ads.AdBanner;
import com.belvirex.slotmachines.Ads.AdManager;
import com.belvirex.slotmachines.Ads.mediation.AdmobAdapter;
import com.belvirex.slotmachines.Ads.mediation.UnityGdprConsent;
import com.belvirex.slotmachines.billing.BillingManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import libcocos2dcpp.NativeGame;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Launches the game as Android does, after clearing what an earlier test left in the game's
 * singletons, the native game's record and the store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<ZeusSlots> controller;
    protected ZeusSlots game;

    @Before
    public void launchGame() throws Exception {
        setStatic(BillingManager.class, "instance", null);
        setStatic(AdManager.class, "__sharedAdManagerInstance", null);
        setStatic(AdBanner.class, "__sharedAdBannerInstance", null);
        setStatic(AdmobAdapter.class, "sdkInitialized", false);
        setStatic(AdmobAdapter.class, "sdkInitializing", false);
        setStatic(AdmobAdapter.class, "anrLevel", 0);
        setStatic(UnityGdprConsent.class, "consentGiven", false);
        NativeGame.calls.clear();
        NativeGame.consumableProducts = true;
        PlayStoreStandIn.listed.clear();
        PlayStoreStandIn.owned.clear();
        PlayStoreStandIn.acknowledged.clear();
        PlayStoreStandIn.nextFlowResult = null;
        PlayStoreStandIn.nextFlowPurchases = null;
        controller = Robolectric.buildActivity(ZeusSlots.class).setup();
        game = controller.get();
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what was posted to the main looper, which plays the GL thread too, delayed work included. */
    protected static void runPosted() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.getNextScheduledTaskTime().isZero()) {
            looper.runToEndOfTasks();
        }
    }

    /** Calls into native code so far, after running what was posted. */
    protected static List<String> nativeCalls() {
        runPosted();
        return new ArrayList<>(NativeGame.calls);
    }
}
