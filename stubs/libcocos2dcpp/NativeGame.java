package libcocos2dcpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game library libcocos2dcpp (the engine and the game's C++ code, not in
 * this repo). The shadows beside it route the Java side's native methods here: each call into
 * native code is recorded in order with its arguments, and the getters answer the plain settings
 * below.
 */
public class NativeGame {
    public static final String UMENG_APP_ID = "umeng-app-id";
    public static final String ADMOB_BANNER_ID = "admob-banner-id";
    public static final String ADMOB_INTERSTITIAL_ID = "admob-interstitial-id";
    public static final String ADMOB_VIDEO_ID = "admob-video-id";

    /** Calls into native code, such as "purchaseProductFailed(coins, , 1)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** What isConsumableProduct answers. */
    public static boolean consumableProducts = true;

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i > 0 ? ", " : "").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
        }
        calls.add(call.append(')').toString());
    }
}
