// Stand-in for hjq MultiLanguages (served only from JitPack): the app's chosen language, kept in
// preferences and applied to each context it wraps. Members as this app calls them.
package com.hjq.language;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

public final class MultiLanguages {
    private static final String PREFS = "language_setting";
    private static final String KEY = "key_language";

    private MultiLanguages() {
    }

    /** The context with the app language applied, for attachBaseContext. */
    public static Context attach(Context base) {
        Locale locale = getAppLanguage(base);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocales(new LocaleList(locale));
        return new ContextWrapper(base.createConfigurationContext(config));
    }

    /** Saves the app language; true when it changed, so the caller restarts its screens. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        boolean changed = !locale.equals(getAppLanguage(context));
        prefs(context).edit().putString(KEY, locale.toLanguageTag()).apply();
        Locale.setDefault(locale);
        return changed;
    }

    public static Locale getAppLanguage(Context context) {
        String tag = prefs(context).getString(KEY, null);
        return tag != null ? Locale.forLanguageTag(tag) : getSystemLanguage(context);
    }

    public static Locale getSystemLanguage(Context context) {
        return context.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean equalsLanguage(Locale a, Locale b) {
        return a.getLanguage().equals(b.getLanguage());
    }

    public static boolean equalsCountry(Locale a, Locale b) {
        return equalsLanguage(a, b) && a.getCountry().equals(b.getCountry());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
