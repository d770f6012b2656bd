/*
 * Sends Umeng analytics events through MobclickAgent and names the device's language channel as a
 * string. Each event overload posts a Runnable to ZeusSlots.runOnUiThread and swallows any
 * exception inside it, so a bad argument drops the event without telling the caller. The overloads
 * differ only in the extra data they send: none, a label, or a map of attributes.
 */
package com.belvirex.slotmachines;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

public class LDJniUmengHelper {
    public static void event(final String eventKey) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MobclickAgent.onEvent(ZeusSlots.getInstance(), eventKey);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The label goes to MobclickAgent as the event's single string value.
     */
    public static void event(final String eventKey, final String label) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MobclickAgent.onEvent(ZeusSlots.getInstance(), eventKey, label);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds the attribute map from pairs at the same index and stops at the shorter array: keys
     * a, b, c with values 1, 2 give {a=1, b=2}. A repeated key keeps its last value. A null array
     * throws inside run and drops the event.
     */
    public static void event(final String eventKey, final String[] stringWithKeys, final String[] stringWithValues) {
        ZeusSlots.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    int count = Math.min(stringWithKeys.length, stringWithValues.length);
                    for (int i = 0; i < count; i++) {
                        map.put(stringWithKeys[i], stringWithValues[i]);
                    }
                    MobclickAgent.onEvent(ZeusSlots.getInstance(), eventKey, map);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the names that LDJniHelper.getLanguageChannelName gives for the same locale, built
     * straight from the locale. For example, hi_IN gives India_Hi, ta_IN gives India, fr_IN gives
     * French and sv_SE gives Other. Other is also the result for a null part or an exception.
     */
    public static String getLanguageChannel() {
        String channel = "Other";
        try {
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            if (language == null || country == null) {
                return channel;
            }
            if (language.equals("en")) {
                if (country.equals("IN")) {
                    return "India_En";
                }
                if (country.equals("ID")) {
                    return "Indonesia_En";
                }
                return "English";
            } else if (language.equals("in")) {
                return "Indonesia";
            } else {
                if (language.equals("fr")) {
                    return "French";
                }
                if (language.equals("it")) {
                    return "Italian";
                }
                if (language.equals("de")) {
                    return "German";
                }
                if (language.equals("es")) {
                    return "Spanish";
                }
                if (language.equals("nl")) {
                    return "Dutch";
                }
                if (language.equals("ru")) {
                    return "Russian";
                }
                if (language.equals("ko")) {
                    return "Korean";
                }
                if (language.equals("ja")) {
                    return "Japanese";
                }
                if (language.equals("hu")) {
                    return "Hungarian";
                }
                if (language.equals("pt")) {
                    return "Portuguese";
                }
                if (language.equals("ar")) {
                    return "Arabic";
                }
                if (language.equals("zh")) {
                    if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
                        return "Chinese_TW";
                    }
                    return "Chinese";
                } else if (!country.equals("IN")) {
                    return channel;
                } else {
                    if (language.equals("hi")) {
                        return "India_Hi";
                    }
                    return "India";
                }
            }
        } catch (Exception e) {
            return channel;
        }
    }
}
