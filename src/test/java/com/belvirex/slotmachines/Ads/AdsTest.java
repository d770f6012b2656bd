/*
 * Drives the ad code through AdManager's and AdBanner's static entry points and through
 * InterstitialGroup, AdQueue and AdmobAdapter directly. The tests check the ordered native calls
 * and the AdMob log. Each test starts from GameTest's fresh game. startAds runs posted work so SDK
 * initialization has finished. since(n) skips the first n recorded calls, so its offset grows as
 * each test goes on.
 */
package com.belvirex.slotmachines.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvirex.slotmachines.Ads.mediation.AdmobAdapter;
import com.belvirex.slotmachines.GameTest;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** Ads through AdManager, its queues, AdBanner and the AdMob stand-in. */
public class AdsTest extends GameTest {
    /**
     * A rewarded video reports this when it is ready. Preparing through AdManager yields two of
     * them.
     */
    private static final String CACHED = "jniAdVideoDidCache(10)";

    /** Starts ads as the native game does, with a fast ANR level, and lets AdMob initialize. */
    private static void startAds() {
        // The first argument sets the mediation and the second the ANR rate, as the getters in the
        // first test show.
        AdManager.staticInit(1, 1);
        runPosted();
    }

    /**
     * from counts calls to skip. For example, since(1) after startAds drops its
     * jniAdANRRateDetected(1).
     */
    private static List<String> since(int from) {
        List<String> calls = nativeCalls();
        return calls.subList(from, calls.size());
    }

    @Test
    public void initWritesConsentInitializesAdmobAndRunsPreparesQueuedMeanwhile() {
        AdManager.staticInit(2, 1);
        // The prepare is issued before initialization runs. The expected list shows it held and
        // replayed after the ANR report.
        AdManager.staticPrepareInterstitial(false);

        assertEquals(List.of("jniAdANRRateDetected(1)", "jniAdInterstitialDidCache(10)"), nativeCalls());
        assertEquals("true", game.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null));
        assertEquals(2, AdManager.getAdMediation());
        assertEquals(1, AdManager.getUserANRRate());
        assertFalse(AdManager.isAdDisable());
    }

    @Test
    public void anrRateFourDisablesAds() {
        startAds();
        // Level 4 turns ads off, so both prepares afterward add no native call.
        AdManager.onUserANRRateDetected(4);
        runPosted();

        assertTrue(AdManager.isAdDisable());
        AdManager.staticPrepareInterstitial(false);
        AdManager.staticPrepareAdVideo(false);
        assertEquals(List.of("jniAdANRRateDetected(1)", "jniAdANRRateDetected(4)"), nativeCalls());
    }

    @Test
    public void interstitialIsCachedShownDismissedAndReloaded() {
        startAds();
        AdManager.staticPrepareInterstitial(false);
        assertEquals(List.of("jniAdInterstitialDidCache(10)"), since(1));

        assertTrue(AdManager.staticShowInterstitial(true));

        // The show runs to dismissal within posted work, and the dismissal starts a new load,
        // hence the trailing cache call.
        assertEquals(List.of("jniAdInterstitialDidShow(10)", "jniAdInterstitialDidDismiss(10)", "jniAdInterstitialDidCache(10)"), since(2));

        // AdMob failing to present the ad ends the show as a dismissal
        InterstitialGroup group = new InterstitialGroup();
        AdmobAdapter unshown = new AdmobAdapter();
        group.addItem(unshown);
        group.prepare(false);
        runPosted();
        unshown.onInterstitialShowFailed();
        // The offset is 6: one ANR call, one cache call, three show calls, and the cache call from
        // this group's prepare.
        assertTrue(since(6).contains("jniAdInterstitialDidDismiss(10)"));
    }

    @Test
    public void interstitialGroupFallsBackToTheNextAdAndDropsAStaleOne() {
        startAds();
        InterstitialGroup group = new InterstitialGroup();
        // An empty unit id keeps this adapter from filling, so the group falls through to the
        // second adapter and reports one cache call.
        AdmobAdapter unfilled = new AdmobAdapter() {{ interstitialUnitId = ""; }};
        AdmobAdapter filled = new AdmobAdapter();
        group.addItem(unfilled);
        group.addItem(filled);

        group.prepare(false);
        assertEquals(List.of("jniAdInterstitialDidCache(10)"), since(1));
        assertTrue(filled.isReady() && group.hasReadyItem());

        // After 51 minutes the test expects the loaded ad to count as stale. hasReadyItem turns
        // false, and show fails without any native call.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(51));
        assertFalse(group.hasReadyItem());
        assertFalse(group.show(false));
        assertEquals(List.of("jniAdInterstitialDidCache(10)"), since(2));
    }

    @Test
    public void rewardedVideoIsCachedShownCompletedDismissedAndReloaded() {
        startAds();
        AdManager.staticPrepareAdVideo(false);
        assertEquals(List.of(CACHED, CACHED), since(1));
        assertTrue(AdManager.staticIsAdVideoCached());

        // a second prepare while the videos are ready re-reports them and is no failure
        AdManager.staticPrepareAdVideo(false);
        assertEquals(List.of(CACHED, CACHED), since(3));

        assertTrue(AdManager.staticShowAdVideo(true));
        // The offset is 5: the ANR call plus four cache calls from the two prepares.
        assertEquals(List.of("jniAdVideoDidShow(10)", "jniAdVideoCompleted(10)", "jniAdVideoDidDismiss(10)", CACHED), since(5));
    }

    @Test
    public void videoRewardCompletesInEitherOrderButNotAlone() {
        startAds();
        AdQueue queue = new AdQueue();
        AdmobAdapter video = new AdmobAdapter();
        queue.addAd(video);

        // Each callback is reported in the order it happens. Close, reward, reward, close map to
        // dismiss, completed, completed, dismiss. The filter drops the other calls.
        video.onVideoClosed();
        video.onVideoRewarded(null);
        video.onVideoRewarded(null);
        video.onVideoClosed();

        assertEquals(List.of("jniAdVideoDidDismiss(10)", "jniAdVideoCompleted(10)", "jniAdVideoCompleted(10)", "jniAdVideoDidDismiss(10)"),
                since(1).stream().filter(call -> call.contains("Completed") || call.contains("Dismiss")).collect(Collectors.toList()));
    }

    @Test
    public void videoQueueFallsBackExpiresAndReportsWhenNothingServes() {
        startAds();
        AdQueue nothing = new AdQueue();
        // An empty video unit id means the only ad cannot load, so the queue reports one cache
        // failure.
        nothing.addAd(new AdmobAdapter() {{ videoUnitId = ""; }});
        nothing.advanceQueue(false);
        assertEquals(List.of("jniAdVideoDidCacheFailed()"), since(1));

        AdQueue fallback = new AdQueue();
        fallback.addAd(new AdmobAdapter() {{ videoUnitId = ""; }});
        fallback.addAd(new AdmobAdapter());
        fallback.advanceQueue(false);
        assertEquals(List.of(CACHED), since(2));

        AdQueue expiring = new AdQueue();
        AdmobAdapter slow = new AdmobAdapter();
        AdmobAdapter next = new AdmobAdapter();
        expiring.addAd(slow);
        expiring.addAd(next);
        // Three advances, the last after three minutes, leave each adapter cached once and both
        // ready.
        expiring.advanceQueue(false);
        expiring.advanceQueue(false);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        expiring.advanceQueue(false);
        assertEquals(List.of(CACHED, CACHED), since(3));
        assertTrue(slow.isAdReady() && next.isAdReady());

        // a lone ad whose request expired is requested again
        AdQueue lone = new AdQueue();
        lone.addAd(new AdmobAdapter());
        lone.advanceQueue(false);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        // The offset is 5: the ANR call plus four calls from the earlier queues.
        lone.advanceQueue(false);
        assertEquals(List.of(CACHED, CACHED), since(5));
    }

    @Test
    public void bannerShownBeforeInitIsDeferredThenDisplayedAndDismissed() {
        // Nothing is run before the show, so the banner is deferred until nativeCalls() runs the
        // posted initialization.
        AdManager.staticInit(1, 1);
        AdBanner.staticShowBanner();
        assertFalse(AdBanner.staticIsBannerDisplaying());
        // The height report comes before the display call.
        assertEquals(List.of("jniAdANRRateDetected(1)", "jniAdBannerDidGetHeight(50.0)", "jniAdBannerWillDisplay()"), nativeCalls());
        assertTrue(AdBanner.staticIsBannerDisplaying());

        AdBanner.staticDismissBanner();
        assertEquals(List.of("jniAdBannerWillDismiss()"), since(3));
        assertFalse(AdBanner.staticIsBannerDisplaying());
    }

    @Test
    public void aDismissBeforeInitCancelsTheDeferredBanner() {
        AdManager.staticInit(1, 1);
        AdBanner.staticShowBanner();
        // A dismiss before the deferred show runs cancels it. Only the dismiss is reported, with
        // no height or display call.
        AdBanner.staticDismissBanner();

        assertEquals(List.of("jniAdANRRateDetected(1)", "jniAdBannerWillDismiss()"), nativeCalls());
        assertFalse(AdBanner.staticIsBannerDisplaying());
    }

    @Test
    public void bannerIsPausedResumedAndDestroyedWithTheGame() {
        startAds();
        AdBanner.staticShowBanner();
        runPosted();
        assertTrue(AdBanner.staticIsBannerDisplaying());

        // This lifecycle yields only four AdView log entries. Stop adds none, and destroy removes
        // the banner so it no longer displays.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(List.of("AdView pause admob-banner-id", "AdView resume admob-banner-id", "AdView pause admob-banner-id", "AdView destroy admob-banner-id"),
                ShadowLog.getLogsForTag("AdMob").stream().map(log -> log.msg).collect(Collectors.toList()));
        assertFalse(AdBanner.staticIsBannerDisplaying());
    }
}
