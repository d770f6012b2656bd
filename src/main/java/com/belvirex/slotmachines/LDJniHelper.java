/*
 * Bridges native game code and the Android side in both directions. The native declarations are
 * implemented in native code and carry callbacks, such as the rate-dialog choices, and
 * configuration values, such as ad and billing IDs. The Java statics are what that code calls for
 * app details, file operations, the locale channel and UI actions. Calls that touch the UI,
 * billing or analytics are wrapped in a Runnable and handed to
 * ZeusSlots.getInstance().runOnUiThread. App details, network state and file work run on the
 * calling thread. Every method except the file, locale and installed-app helpers needs
 * ZeusSlots.getInstance() to return an instance.
 */
package com.belvirex.slotmachines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.belvirex.slotmachines.billing.BillingManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class LDJniHelper {
    /**
     * Codes 0 to 20 for the language channels. getLanguageChannel returns one of 1 to 20, using
     * Other (20) for any locale it does not match and on an exception. getLanguageChannelName
     * turns a code back into its name.
     */
    public static int kLDLanguageChannel_None = 0;
    public static int kLDLanguageChannel_English = 1;
    public static int kLDLanguageChannel_Russian = 2;
    public static int kLDLanguageChannel_French = 3;
    public static int kLDLanguageChannel_Italian = 4;
    public static int kLDLanguageChannel_India = 5;
    public static int kLDLanguageChannel_India_En = 6;
    public static int kLDLanguageChannel_India_Hi = 7;
    public static int kLDLanguageChannel_Indonesia = 8;
    public static int kLDLanguageChannel_Indonesia_En = 9;
    public static int kLDLanguageChannel_German = 10;
    public static int kLDLanguageChannel_Spanish = 11;
    public static int kLDLanguageChannel_Dutch = 12;
    public static int kLDLanguageChannel_Korean = 13;
    public static int kLDLanguageChannel_Japanese = 14;
    public static int kLDLanguageChannel_Hungarian = 15;
    public static int kLDLanguageChannel_Portuguese = 16;
    public static int kLDLanguageChannel_Chinese = 17;
    public static int kLDLanguageChannel_Chinese_TW = 18;
    public static int kLDLanguageChannel_Arabic = 19;
    public static int kLDLanguageChannel_Other = 20;

    /**
     * Calling any native method before its library is loaded throws UnsatisfiedLinkError. This one
     * and didPressRateLaterButton are called from the buttons in showAlertRate.
     */
    public static native void didPressRateButton();

    public static native void didPressRateLaterButton();

    public static native int getCurrentLanguage();

    public static native void updateAllLocalizedPriceFailed(String s);

    public static native void didUpdateAllLocalizedPrice(String[] productIds, String[] prices);

    public static native void purchaseProductFailed(String productId, String s1, int resultCode);

    public static native void didPurchaseProduct(String productId, String s1);

    public static native boolean isConsumableProduct(String productId);

    public static native String getGooglePlayIABBase64Key();

    public static native String getGooglePlayIABPaySecretKey();

    public static native String getUmengAppID();

    public static native String getUnityGameIDs();

    public static native int getTargetAudience();

    public static native boolean isIAPUseSystemUI();

    public static native String getDefaultAdmobAppID();

    public static native String getDefaultAdmobBannerID();

    public static native String getDefaultAdmobInterstitialID();

    public static native String getDefaultAdmobVideoID();

    public static native String getFacebookAdInterstitialID();

    public static native String getFacebookAdVideoID();

    public static native String getAdmobMediationInterstitialID();

    public static native String getAdmobMediationVideoID();

    public static native String getAdmobMediationHighInterstitialID();

    public static native String getAdmobMediationHighVideoID();

    public static native boolean isBackgroundSoundOn();

    public static native String getLocalizedString(String key, String withDefaultValue);

    public static native void jniPurchaseCompletedQuantity(String productId, String transactionId, int quantity, boolean isQuantityAllowed);

    public static native void jniPurchaseCompletedMutiProducts(String[] productIds, String transactionId, int quantity, boolean isQuantityAllowed);

    /**
     * App details are read straight from ZeusSlots on the calling thread, not posted to the UI
     * thread.
     */
    public static String getAppVersion() {
        return ZeusSlots.getInstance().getAppVersion();
    }

    public static String getAppPackageName() {
        return ZeusSlots.getInstance().getAppPackageName();
    }

    public static String getAppName() {
        return ZeusSlots.getInstance().getAppName();
    }

    /**
     * Gets the code from getLanguageChannel and returns the matching name, so an en_IN locale
     * gives 6 and then India_En. The names equal those LDJniUmengHelper.getLanguageChannel builds
     * directly from the same locale. Falls back to None for an unmatched code or an exception.
     */
    public static String getLanguageChannelName() {
        String name = "None";
        int channel = 0;
        try {
            channel = LDJniHelper.getLanguageChannel();
            if (channel == LDJniHelper.kLDLanguageChannel_English) {
                return "English";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Russian) {
                return "Russian";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_French) {
                return "French";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Italian) {
                return "Italian";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_India) {
                return "India";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_India_En) {
                return "India_En";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_India_Hi) {
                return "India_Hi";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Indonesia) {
                return "Indonesia";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Indonesia_En) {
                return "Indonesia_En";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_German) {
                return "German";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Spanish) {
                return "Spanish";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Dutch) {
                return "Dutch";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Korean) {
                return "Korean";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Japanese) {
                return "Japanese";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Hungarian) {
                return "Hungarian";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Portuguese) {
                return "Portuguese";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Chinese) {
                return "Chinese";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Chinese_TW) {
                return "Chinese_TW";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Arabic) {
                return "Arabic";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_Other) {
                return "Other";
            }
            if (channel == LDJniHelper.kLDLanguageChannel_None) {
                return "None";
            }
            return name;
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * Creates path and any missing parents with mkdirs and returns its result. isDirectory is
     * false whenever exists is false, so the test amounts to nothing existing at path. An existing
     * file or folder gives false, not true.
     */
    public static boolean CreateFolderAtPath(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.isDirectory()) {
            Log.d("尝试创建目录2:" + path, "!!");
            return dir.mkdirs();
        }
        return false;
    }

    /**
     * True if anything, file or folder, exists at path; isDirectory can only add a case that
     * exists already covers.
     */
    public static boolean IsFileExistAtPath(String path) {
        File file = new File(path);
        Log.d("判断目录:" + path, "!!");
        return file.exists() || file.isDirectory();
    }

    /**
     * Returns false if either path is null or nothing exists at oldPath. Otherwise returns
     * File.renameTo's result, whose handling of an existing newPath or of a move across file
     * systems depends on the platform.
     */
    public static boolean RenameFolderAtPath(String oldPath, String newPath) {
        Log.d("重命名:16842794", "!!");
        if (oldPath == null || newPath == null) {
            return false;
        }
        File file = new File(oldPath);
        if (!file.exists() && !file.isDirectory()) {
            return false;
        }
        File newFile = new File(newPath);
        return file.renameTo(newFile);
    }

    /**
     * Returns true whatever the deletion achieved, including when nothing exists at path.
     */
    public static boolean DeleteFolderAtPath(String path) {
        Log.d("删除:" + path, "!!");
        deleteAllFilesOfDir(new File(path));
        return true;
    }

    /**
     * Deletes path and everything under it depth first, since File.delete fails on a non-empty
     * folder. Each child folder is emptied before it is deleted, and failures are ignored rather
     * than reported.
     */
    public static void deleteAllFilesOfDir(File path) {
        if (!path.exists()) {
            return;
        }
        // listFiles gives null for an entry that cannot be listed; its delete is still tried.
        File[] files = path.isFile() ? null : path.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteAllFilesOfDir(file);
            }
        }
        // Runs after the children are gone; for a plain file it is the only step.
        path.delete();
    }

    /**
     * Copies the bytes of srcPath to dstPath. Returns false if the source is missing, is not a
     * regular file or cannot be read, and on any I/O exception.
     */
    public static boolean keyedArchiverCopyFile(String srcPath, String dstPath) {
        try {
            File src = new File(srcPath);
            File dst = new File(dstPath);
            if (!src.exists()) {
                return false;
            }
            if (!src.isFile()) {
                return false;
            }
            if (!src.canRead()) {
                return false;
            }
            // Removes an existing destination first. If that delete fails, FileOutputStream still
            // opens the file and writes from the start.
            if (dst.exists()) {
                dst.delete();
            }
            // Both streams are closed on every path, an I/O exception included.
            try (FileInputStream in = new FileInputStream(src);
                 FileOutputStream out = new FileOutputStream(dst)) {
                // Copies in chunks of at most 1024 bytes. A 2500-byte file can take reads of 1024,
                // 1024 and 452 bytes, after which read returns -1 and the loop ends.
                byte[] buffer = new byte[1024];
                while (true) {
                    int readChars = in.read(buffer);
                    if (readChars <= 0) {
                        break;
                    }
                    out.write(buffer, 0, readChars);
                }
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes a single file or empty folder. The boolean from delete is dropped and any exception
     * is swallowed, so the caller learns nothing of the outcome.
     */
    public static void deleteFile(String path) {
        try {
            new File(path).delete();
        } catch (Exception e) {
        }
    }

    /**
     * Maps the default locale to a channel code. English splits by country: en_IN gives 6, en_ID
     * gives 9 and other English locales give 1. For zh, TW, HK or MO gives 18 and any other
     * country gives 17. An unlisted language gives 20 unless the country is IN; there hi gives 7
     * and others, such as ta, give 5.
     */
    public static int getLanguageChannel() {
        try {
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            // Logs the country and language at error level on every call.
            Log.e("Language", "Country:" + country + ",Language:" + language);
            if (language == null || country == null) {
                return kLDLanguageChannel_Other;
            }
            if (language.equals("en")) {
                if (country.equals("IN")) {
                    return kLDLanguageChannel_India_En;
                }
                if (country.equals("ID")) {
                    return kLDLanguageChannel_Indonesia_En;
                }
                return kLDLanguageChannel_English;
            } else if (language.equals("in")) {
                return kLDLanguageChannel_Indonesia;
            } else {
                if (language.equals("fr")) {
                    return kLDLanguageChannel_French;
                }
                if (language.equals("it")) {
                    return kLDLanguageChannel_Italian;
                }
                if (language.equals("de")) {
                    return kLDLanguageChannel_German;
                }
                if (language.equals("es")) {
                    return kLDLanguageChannel_Spanish;
                }
                if (language.equals("nl")) {
                    return kLDLanguageChannel_Dutch;
                }
                if (language.equals("ru")) {
                    return kLDLanguageChannel_Russian;
                }
                if (language.equals("ko")) {
                    return kLDLanguageChannel_Korean;
                }
                if (language.equals("ja")) {
                    return kLDLanguageChannel_Japanese;
                }
                if (language.equals("hu")) {
                    return kLDLanguageChannel_Hungarian;
                }
                if (language.equals("pt")) {
                    return kLDLanguageChannel_Portuguese;
                }
                if (language.equals("ar")) {
                    return kLDLanguageChannel_Arabic;
                }
                if (language.equals("zh")) {
                    // Tests the country, as isTraditionalChineseLanguage and
                    // LDJniUmengHelper.getLanguageChannel do, so a script tag such as zh_TW_#Hant
                    // still gives Chinese_TW.
                    if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
                        return kLDLanguageChannel_Chinese_TW;
                    }
                    return kLDLanguageChannel_Chinese;
                } else if (!country.equals("IN")) {
                    return kLDLanguageChannel_Other;
                } else {
                    if (language.equals("hi")) {
                        return kLDLanguageChannel_India_Hi;
                    }
                    return kLDLanguageChannel_India;
                }
            }
        } catch (Exception e) {
            return kLDLanguageChannel_Other;
        }
    }

    /**
     * True only for zh with country TW, HK or MO, the same locales for which getLanguageChannel
     * returns Chinese_TW.
     */
    public static boolean isTraditionalChineseLanguage() {
        boolean traditional = false;
        try {
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            if (language != null && language.equals("zh") && country != null && (country.equals("TW") || country.equals("HK") || country.equals("MO"))) {
                traditional = true;
            }
            return traditional;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This and the UI actions below capture their arguments as finals and wrap the work in a
     * Runnable for ZeusSlots.runOnUiThread. None of them returns anything about the outcome to its
     * caller.
     */
    public static void openAppStore(final String appID) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().openMarketPage(appID);
            }
        });
    }

    public static void openRateUrl() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().rateApp();
            }
        });
    }

    public static void cancelAllLocalNotifications() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().cancelAllLocalNotifications();
            }
        });
    }

    public static void scheduleLocalNotification(final double delay, final String message) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().scheduleLocalNotification(delay, message);
            }
        });
    }

    public static void showAlert(final String title, final String message, final String buttonText) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().showAlert(title, message, buttonText);
            }
        });
    }

    /**
     * Forwards to setKeepScreenOnRequested and swallows any exception, so a failure here goes
     * unnoticed, unlike in most of the other UI actions.
     */
    public static void idleTimerDisabled(final boolean disabled) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZeusSlots.getInstance().setKeepScreenOnRequested(disabled);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Answered on the calling thread from ZeusSlots, like isInternetConnectionAvailable below.
     */
    public static boolean isLocalWiFiAvailable() {
        return ZeusSlots.getInstance().isWifiConnected();
    }

    public static boolean isInternetConnectionAvailable() {
        return ZeusSlots.getInstance().isNetworkAvailable();
    }

    public static void openSupportMail(final String to, final String cc, final String subject, final String body) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().sendFeedbackEmail(to, cc, subject, body);
            }
        });
    }

    public static void showWaitingScreen(final String message) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().showLoading(message);
            }
        });
    }

    public static void dismissWaitingScreen() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().hideLoading();
            }
        });
    }

    public static void gameExit() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().exitGame();
            }
        });
    }

    /**
     * Same as LDJniUmengHelper.event(String) except that an exception from MobclickAgent is not
     * caught here.
     */
    public static void umengReportEvent(final String eventKey) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(ZeusSlots.getInstance(), eventKey);
            }
        });
    }

    /**
     * Shows a two-button rate prompt titled with the app name; the message and both button labels
     * come from the caller.
     */
    public static void showAlertRate(final String message, final String cancelButtonTitle, final String sureButtonTitle) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The positive button, labelled sureButtonTitle, reports didPressRateButton and
                // then posts openRateUrl. The negative one, labelled cancelButtonTitle, reports
                // didPressRateLaterButton. Dismissing the dialog any other way reports neither.
                new AlertDialog.Builder(ZeusSlots.getInstance()).setTitle(ZeusSlots.getInstance().getAppName()).setMessage(message).setPositiveButton(sureButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LDJniHelper.didPressRateButton();
                        LDJniHelper.openRateUrl();
                    }
                }).setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LDJniHelper.didPressRateLaterButton();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Starts a BillingManager product-details query for the given IDs on the UI thread; nothing is
     * returned here.
     */
    public static void requestLocalizedPrice(final String[] productIds) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().queryProductDetails(productIds);
            }
        });
    }

    public static void initIAP() {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().ensureHelper();
            }
        });
    }

    /**
     * Passes true as the second argument of BillingManager.purchase for every product.
     */
    public static void purchaseProduct(final String productId) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().purchase(productId, true);
            }
        });
    }

    public static void openUrl(final String url) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZeusSlots.getInstance().openUrl(url);
            }
        });
    }

    /**
     * Uses the static ZeusSlots.isPackageInstalled, so it needs no instance. Any exception gives
     * false.
     */
    public static boolean isInstalledApp(String stringPkgName) {
        try {
            return ZeusSlots.isPackageInstalled(stringPkgName);
        } catch (Exception e) {
            return false;
        }
    }
}
