/*
 * Calls LDJniHelper's and LDJniUmengHelper's static methods the way native code does, then reads
 * results back from Robolectric shadows. These cover the package manager, started activities,
 * dialogs, connectivity, alarms, notifications and the process. Native callbacks are checked
 * through GameTest's nativeCalls() and analytics through ZeusSlotsTest.analytics(). File tests
 * work inside a temporary folder. The locale test restores the default locale in a finally block
 * so later tests keep it.
 */
package com.belvirex.slotmachines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;

/** The calls the native game makes into LDJniHelper and LDJniUmengHelper. */
public class LDJniHelperTest extends GameTest {
    /**
     * A fresh directory per test, removed afterwards, so the file tests cannot see each other's
     * leftovers.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appInfoComesFromTheManifest() {
        assertEquals("Zeus Slots", LDJniHelper.getAppName());
        assertEquals("1.0", LDJniHelper.getAppVersion());
        assertEquals("com.belvirex.slotmachines", LDJniHelper.getAppPackageName());
    }

    @Test
    public void languageChannelFollowsTheDeviceLocale() {
        // Each row pairs a language tag with the channel it must map to, and the tag doubles as
        // the assertion message. Indian and Indonesian English get their own channels, and
        // Traditional Chinese covers the Hant script and the HK and MO regions. Hindi differs from
        // other Indian languages, and unknown or empty tags map to Other.
        String[][] cases = {
                {"en-US", "English"}, {"en-IN", "India_En"}, {"en-ID", "Indonesia_En"},
                {"fr-FR", "French"}, {"ru-RU", "Russian"}, {"pt-BR", "Portuguese"}, {"ar-EG", "Arabic"},
                {"zh-CN", "Chinese"}, {"zh-Hant-TW", "Chinese_TW"}, {"zh-HK", "Chinese_TW"}, {"zh-MO", "Chinese_TW"},
                {"hi-IN", "India_Hi"}, {"ta-IN", "India"}, {"sv-SE", "Other"}, {"", "Other"}};
        Locale before = Locale.getDefault();
        try {
            for (String[] c : cases) {
                Locale.setDefault(Locale.forLanguageTag(c[0]));
                assertEquals(c[0], c[1], LDJniHelper.getLanguageChannelName());
                assertEquals(c[0], c[1], LDJniUmengHelper.getLanguageChannel());
                // Only the Chinese_TW rows count as Traditional Chinese.
                assertEquals(c[0], c[1].equals("Chinese_TW"), LDJniHelper.isTraditionalChineseLanguage());
            }
            Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
            // The numeric channel constant is checked once, for a Traditional Chinese locale.
            assertEquals(LDJniHelper.kLDLanguageChannel_Chinese_TW, LDJniHelper.getLanguageChannel());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void filesAreCreatedFoundRenamedCopiedAndDeleted() throws Exception {
        String root = folder.getRoot().getPath();
        // Creating nested folders succeeds once. A second create on the existing path returns
        // false.
        assertTrue(LDJniHelper.CreateFolderAtPath(root + "/saves/slot"));
        assertFalse(LDJniHelper.CreateFolderAtPath(root + "/saves/slot"));
        assertTrue(LDJniHelper.IsFileExistAtPath(root + "/saves/slot"));
        assertFalse(LDJniHelper.IsFileExistAtPath(root + "/missing"));

        // After the rename the old path is gone, so renaming it again fails. A null source returns
        // false instead of throwing.
        assertTrue(LDJniHelper.RenameFolderAtPath(root + "/saves", root + "/archive"));
        assertFalse(LDJniHelper.RenameFolderAtPath(root + "/saves", root + "/other"));
        assertFalse(LDJniHelper.RenameFolderAtPath(null, root + "/other"));

        // These raw bytes are copied onto an existing ten-byte file. The exact equality check
        // proves the copy is byte for byte and leaves the destination at six bytes.
        byte[] notUtf8 = {(byte) 0xff, (byte) 0xfe, 0, (byte) 0x80, 'a', (byte) 0xc3};
        File src = new File(root, "archive/slot/data.bin");
        Files.write(src.toPath(), notUtf8);
        File dst = new File(root, "copy.bin");
        Files.write(dst.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        assertTrue(LDJniHelper.keyedArchiverCopyFile(src.getPath(), dst.getPath()));
        assertArrayEquals(notUtf8, Files.readAllBytes(dst.toPath()));
        // A missing source and a directory source both return false.
        assertFalse(LDJniHelper.keyedArchiverCopyFile(root + "/missing", dst.getPath()));
        assertFalse(LDJniHelper.keyedArchiverCopyFile(root + "/archive", dst.getPath()));

        LDJniHelper.deleteFile(dst.getPath());
        assertFalse(dst.exists());
        // an entry that exists but cannot be listed, here a socket, goes with the rest
        ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(root + "/archive/slot/game.sock")).close();
        // The recursive delete takes the slot folder, its data file and the socket together.
        assertTrue(LDJniHelper.DeleteFolderAtPath(root + "/archive"));
        assertFalse(new File(root, "archive").exists());
    }

    /**
     * Registers an outside handler for exactly this VIEW url, so only intents carrying that url
     * resolve.
     */
    private void handle(String url) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.handler";
        handler.activityInfo.name = "com.handler.View";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);
    }

    @Test
    public void storePagesTryTheMarketFirstThenTheWebStore() {
        // With activity checks on, starting an intent that nothing handles throws. This makes the
        // fallback order observable.
        shadowOf(game.getApplication()).checkActivities(true);
        handle("market://details?id=com.other.app");
        handle("http://play.google.com/store/apps/details?id=com.belvirex.slotmachines");

        // The market url resolves for com.other.app, so it is used. For this app only the http url
        // resolves, so openRateUrl falls back to it, and no third activity starts.
        LDJniHelper.openAppStore("com.other.app");
        assertEquals("market://details?id=com.other.app", shadowOf(game).getNextStartedActivity().getDataString());
        LDJniHelper.openRateUrl();
        assertEquals("http://play.google.com/store/apps/details?id=com.belvirex.slotmachines", shadowOf(game).getNextStartedActivity().getDataString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void ratePromptButtonsTellNativeCode() {
        // The arguments are message, later button and rate button. The title comes from the app
        // label.
        LDJniHelper.showAlertRate("Enjoying the game?", "Maybe later", "Rate now");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zeus Slots", shadowOf(prompt).getTitle().toString());
        assertEquals("Enjoying the game?", shadowOf(prompt).getMessage().toString());
        assertEquals("Rate now", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button reports to native code and then opens this app's market page.
        assertEquals(List.of("didPressRateButton()"), nativeCalls());
        assertEquals("market://details?id=com.belvirex.slotmachines", shadowOf(game).getNextStartedActivity().getDataString());

        LDJniHelper.showAlertRate("Enjoying the game?", "Maybe later", "Rate now");
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maybe later", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button only reports and opens nothing.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("didPressRateButton()", "didPressRateLaterButton()"), nativeCalls());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void alertShowsTitleMessageAndButton() {
        LDJniHelper.showAlert("Bonus", "You won 500 coins", "Collect");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Bonus", shadowOf(alert).getTitle().toString());
        assertEquals("You won 500 coins", shadowOf(alert).getMessage().toString());
        assertEquals("Collect", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void waitingScreenShowsOnceAndIsDismissed() {
        LDJniHelper.showWaitingScreen("Connecting");
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A second call while the dialog is up shows no new dialog and keeps the first message.
        LDJniHelper.showWaitingScreen("Again");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(waiting.isShowing());
        assertEquals("Connecting", shadowOf(waiting).getMessage().toString());

        LDJniHelper.dismissWaitingScreen();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void idleTimerKeepsTheScreenOn() {
        // The flag maps to keepScreenOn on the GL surface view.
        LDJniHelper.idleTimerDisabled(true);
        assertTrue(Cocos2dxGLSurfaceView.getInstance().getKeepScreenOn());
        LDJniHelper.idleTimerDisabled(false);
        assertFalse(Cocos2dxGLSurfaceView.getInstance().getKeepScreenOn());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi counts for both checks, mobile only for internet, and no active network for
        // neither.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(LDJniHelper.isInternetConnectionAvailable());
        assertTrue(LDJniHelper.isLocalWiFiAvailable());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(LDJniHelper.isInternetConnectionAvailable());
        assertFalse(LDJniHelper.isLocalWiFiAvailable());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(LDJniHelper.isInternetConnectionAvailable());
        assertFalse(LDJniHelper.isLocalWiFiAvailable());
    }

    @Test
    public void supportMailOpensASendChooserWithPhoneAndOs() {
        // The arguments are address, subject, body and chooser title.
        LDJniHelper.openSupportMail("help@example.com", "Feedback", "Coins not credited", "Send mail");

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The device model and the SDK level with release are appended to the body on their own
        // lines.
        assertEquals("Coins not credited\nPhone: " + Build.MODEL + "\nOS Version: " + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlViewsTheUrl() {
        LDJniHelper.openUrl("https://example.com/news");

        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void installedAppsAreFound() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        // Matching is by exact package name. A prefix does not match, and null returns false.
        shadowOf(game.getPackageManager()).installPackage(other);

        assertTrue(LDJniHelper.isInstalledApp("com.other.game"));
        assertFalse(LDJniHelper.isInstalledApp("com.other"));
        assertFalse(LDJniHelper.isInstalledApp(null));
    }

    @Test
    public void localNotificationsAreScheduledShownAndCancelled() {
        long now = ShadowSystem.currentTimeMillis();
        // Delays are in seconds and may be fractional, so 1.5 becomes 1500 ms and 60 becomes 60000
        // ms. The 1.5-second alarm, though scheduled second, is at index 0.
        LDJniHelper.scheduleLocalNotification(60, "Free coins are waiting");
        LDJniHelper.scheduleLocalNotification(1.5, "Spin again");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(now + 1500, scheduled.get(0).getTriggerAtMs());
        assertEquals(now + 60000, scheduled.get(1).getTriggerAtMs());

        // Firing the 60-second alarm delivers its broadcast to LocalNotificationReceiver once
        // posted work runs.
        alarms.fireAlarm(scheduled.get(1));
        runPosted();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Zeus Slots", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Free coins are waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ZeusSlots.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling clears both the alarm still pending and the notification already shown.
        LDJniHelper.cancelAllLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void gameExitTellsAnalyticsFinishesAndEndsTheProcess() {
        // The shadow only records the process kill.
        LDJniHelper.gameExit();

        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ZeusSlotsTest.analytics().contains("onKillProcess"));
    }

    @Test
    public void analyticsEventsReachUmeng() {
        LDJniHelper.umengReportEvent("spin");
        LDJniUmengHelper.event("bonus");
        LDJniUmengHelper.event("level", "5");
        // Keys and values are paired by position. Three keys and two values give two entries, and
        // a null key array sends no event, so the last four entries end with the win event.
        LDJniUmengHelper.event("win", new String[]{"a", "b", "c"}, new String[]{"1", "2"});
        LDJniUmengHelper.event("lost", null, new String[]{"1"});

        List<String> events = ZeusSlotsTest.analytics();
        assertEquals(List.of("onEvent spin", "onEvent bonus", "onEvent level 5", "onEvent win {a=1, b=2}"), events.subList(events.size() - 4, events.size()));
    }
}
