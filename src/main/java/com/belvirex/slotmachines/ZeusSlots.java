/*
 * Main cocos2d-x activity of the game. It loads the native library, builds a GL surface with a
 * stencil buffer, and exposes helpers that other code reaches through getInstance: dialogs, local
 * notifications, store and URL links, feedback email, network checks and app metadata. Lifecycle
 * callbacks forward to Umeng analytics, AdManager and ResumeHelper unless m_activityIgnored is
 * set. onDestroy sets the destroyed flag, after which showAlert, showLoading and hideLoading do
 * nothing. Local notifications are alarms whose pending intents use request codes counting up from
 * zero; this is how scheduling finds a free code and cancelling finds each one.
 */
package com.belvirex.slotmachines;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belvirex.slotmachines.Ads.AdManager;
import com.belvirex.slotmachines.billing.BillingManager;
import com.belvirex.slotmachines.helper.ResumeHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ZeusSlots extends Cocos2dxActivity{

    static {
        // Loaded when the class is first initialized, before any native method can be called.
        System.loadLibrary("cocos2dcpp");
    }

    public ZeusSlots() {
        super();
    }

    /**
     * Scans every installed package in turn. Null input, a failing package manager or no match all
     * give false.
     */
    static public boolean isPackageInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }

        try {
            List<PackageInfo> packInfo = Cocos2dxActivity.getContext().getPackageManager().getInstalledPackages(0);

            if (packInfo != null) {
                for (int i=0; i < packInfo.size(); i++) {
                    PackageInfo p = packInfo.get(i);
                    if (p.packageName.equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Remembered so that onResume can reapply the keep-screen-on flag.
     */
    private boolean keepScreenOnRequested = false;
    /**
     * Set in onDestroy and never cleared; the dialog helpers check it so nothing is shown on an
     * activity being torn down.
     */
    private boolean destroyed = false;
    private ProgressDialog loadingDialog = null;
    /**
     * Open alert dialogs, created on the first showAlert. Each dialog removes itself on dismiss,
     * and onDestroy dismisses any still open.
     */
    public List<AlertDialog> alertDialogs = null;

    /**
     * Schedules a local notification showing message in delay seconds. Each takes the lowest
     * request code with no pending intent yet, so cancelAllLocalNotifications finds them all, also
     * after a restart.
     */
    public void scheduleLocalNotification(double delay, String message) {
        // With codes 0 and 1 already pending, the loop stops at 2, which becomes both the request
        // code and the id extra for LocalNotificationReceiver.
        int code = 0;
        while (scheduledNotification(code) != null) {
            code++;
        }
        Intent intent = new Intent(this, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.EXTRA_ID, code);
        intent.putExtra(LocalNotificationReceiver.EXTRA_MESSAGE, message);
        // The code is free at this point, so getBroadcast creates a new pending intent that
        // carries these extras.
        PendingIntent pending = PendingIntent.getBroadcast(this, code, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The delay is in seconds, e.g. 1.5 becomes 1500 ms after the current wall-clock time.
        // RTC_WAKEUP wakes the device when the alarm fires.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (delay * 1000), pending);
    }

    /**
     * Cancels every local notification still scheduled and removes those shown.
     */
    public void cancelAllLocalNotifications() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending;
        // Walks codes upward from zero and stops at the first with no pending intent. Cancelling
        // the PendingIntent as well as the alarm makes later lookups for that code return null, so
        // the code can be reused.
        for (int code = 0; (pending = scheduledNotification(code)) != null; code++) {
            alarms.cancel(pending);
            pending.cancel();
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The pending intent of the local notification scheduled with this request code, or null.
     */
    private PendingIntent scheduledNotification(int code) {
        Intent intent = new Intent(this, LocalNotificationReceiver.class);
        // FLAG_NO_CREATE makes this a lookup: it returns an existing matching intent or null and
        // creates nothing. Extras do not take part in intent matching, so only the request code
        // and receiver class decide.
        return PendingIntent.getBroadcast(this, code, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    public static ZeusSlots getInstance() {
        // Casts the cocos2d-x context, so it is valid only while that context is this activity.
        return (ZeusSlots)getContext();
    }

    public void hideLoading() {
        if (destroyed)
            return;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Nulling the field lets the next showLoading create a new dialog.
            loadingDialog = null;
        }
    }

    /**
     * Tells analytics, finishes the activity and ends the process.
     */
    public void exitGame() {
        // Analytics is told first, because the process is killed right after finish is called.
        killProcess();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void killProcess() {
        try {
            MobclickAgent.onKillProcess(this);
        } catch (Exception e) {

        }
    }

    public String getAppName() {
        try {
            String packageName = getApplication().getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            // Returns the label shown to the user, or null if the lookup fails; getAppVersion and
            // getAppPackageName use the same lookup.
            return packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
        }

        return null;
    }

    public String getAppVersion() {
        try {
            String packageName = getApplication().getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {

        }

        return null;
    }

    public boolean wasDestroyed() {
        return destroyed;
    }

    public String getAppPackageName() {
        try {
            String packageName = getApplication().getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.packageName;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Called with autoHide from onCreate, which also installs the listener, and without it on each
     * focus gain, which only reapplies the flags.
     */
    public void setImmersiveMode(boolean autoHide) {
        try {
            final View decorView = getWindow().getDecorView();

            // hide navigation; from API 16 also fullscreen with stable layout, from API 19 sticky immersive
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // Copied into a final local so the listener can capture it.
            final int immersiveFlags = flags;

            decorView.setSystemUiVisibility(immersiveFlags);

            if (autoHide)
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // re-apply the flags once fullscreen has been left
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(immersiveFlags);
                        }
                    }
                });
        } catch (Exception e) {

        }
    }

    /**
     * True when any active network exists; whether it is actually connected is not checked.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tries the Play Store app URI first. If no activity handles it, startActivity throws and the
     * web URL is opened instead; a failure there is ignored.
     */
    public void openMarketPage(String appName) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appName));
            startActivity(i);
        } catch (Exception anfe) {
            try {
                Intent i2 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appName));
                startActivity(i2);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Uses the same two-step fallback as openMarketPage, for this app's own package.
     */
    public void rateApp() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id="
                            + getInstance().getPackageName()));
            startActivity(i);
        } catch (Exception anfe) {
            try {
                Intent i2 = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getInstance().getPackageName()));
                startActivity(i2);
            } catch (Exception e2) {
            }
        }
    }

    public void sendFeedbackEmail(String address, String subject, String content, String dialogTitle) {
        try {
            String phone = Build.MODEL;

            // Appends the device model, SDK level and release to the user's text, e.g. "OS
            // Version: 33,13".
            String os = "\nOS Version: " + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
            String message =  content + "\nPhone: " + phone + os;

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // A chooser with the given title lets the user pick the mail app.
            startActivity(Intent.createChooser(emailIntent, dialogTitle));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // When m_activityIgnored is set, onCreate stops after the base call, and the other
        // lifecycle methods skip their own work as well.
        if(m_activityIgnored) {
            Log.e("onCreate", "ZeusSlots m_activityIgnored create");
            return;
        }

        // umeng analytics
        try {
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(false);
            // The app key and channel name come from native code. Failures are ignored so the game
            // still starts without analytics.
            UMConfigure.init(this, LDJniHelper.getUmengAppID(), LDJniHelper.getLanguageChannelName(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMGameAgent.init(this);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        } catch (Exception ignore)
        {
        }

        setImmersiveMode(true);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // ZeusSlots should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    public void onDestroy() {
        if(m_activityIgnored) {
            super.onDestroy();
            return;
        }

        // Set first, so dialog helpers called during teardown return early.
        destroyed = true;

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {

        }

        try {
            if (alertDialogs != null) {
                for (AlertDialog dialog : alertDialogs) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                alertDialogs.clear();
            }
        } catch (Exception ignore) {
        }

        // Ads are released before the base onDestroy runs.
        AdManager.onDestroy(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(m_activityIgnored) {
            return;
        }

        try {
            MobclickAgent.onPause(this);
        } catch (Exception ignore) {
        }

        AdManager.onPause(this);
        ResumeHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(m_activityIgnored) {
            return;
        }
        try {
            MobclickAgent.onResume(this);
        } catch (Exception ignore) {
        }
        AdManager.onResume(this);

        BillingManager.getInstance().dispose();

        // Reapplies a keep-screen-on request on every resume.
        if (keepScreenOnRequested)
            setKeepScreenOn(true);
        try {
            // Returns focus to the GL surface when another view, or no view, holds it.
            if (getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance()) {
                if(Cocos2dxGLSurfaceView.getInstance() != null)
                    Cocos2dxGLSurfaceView.getInstance().requestFocus();
            }
        } catch (Exception ignore)
        {}

        ResumeHelper.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags on each focus gain, e.g. after a dialog closes, without
        // adding another listener.
        if (hasFocus) {
            setImmersiveMode(false);
        }
    }

    public void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Records the request for later resumes and applies it now.
     */
    public void setKeepScreenOnRequested(boolean requested) {
        keepScreenOnRequested = requested;
        setKeepScreenOn(requested);
    }

    public void setKeepScreenOn(final boolean keepOn) {
        // Posted to the UI thread because it changes a view, so callers on other threads can use
        // it.
        runOnUiThread(new Runnable() {
            public void run() {
                mGLSurfaceView.setKeepScreenOn(keepOn);
            }
        });
    }

    public void showAlert(final String title, final String message, final String buttonText) {
        if (destroyed)
            return;

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title);

        ad.setMessage(message);
        ad.setPositiveButton(buttonText, null);
        // Each dialog removes itself from alertDialogs when dismissed. The builder only offers
        // setOnDismissListener from API 17, so older versions set the listener on the created
        // dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialogs.remove(dialog);
                }
            });
        }
        AlertDialog dialog = ad.create();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialogs.remove(dialog);
                }
            });
        }

        dialog.show();

        if (alertDialogs == null)
            alertDialogs = new ArrayList<AlertDialog>();

        alertDialogs.add(dialog);
    }

    public void showLoading(String message) {
        if (destroyed)
            return;

        // Only one loading dialog exists at a time; while loadingDialog is set, further calls do
        // nothing.
        if (loadingDialog != null)
            return;

        loadingDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays until hideLoading or onDestroy dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }
}
