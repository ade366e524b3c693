package com.jalralin.instashot;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources speak the language the user chose in the editor.
 */
public class InstashotContextWrapper extends ContextWrapper {

    public InstashotContextWrapper(Context base) {
        super(base);
    }

    /** Wraps {@code context} with {@code locale}; a null locale keeps the context's own. */
    public static Context wrap(Context context, Locale locale) {
        if (context == null || locale == null) {
            return context;
        }
        // A copy of the current configuration, so only the locale changes and the base context's
        // own configuration is left as it is.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new InstashotContextWrapper(context.createConfigurationContext(config));
    }
}
