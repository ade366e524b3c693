/*
 * Holds cover JSON as a plain string and uses only the base Gson setup.
 */
package com.jalralin.workspace.config;

import android.content.Context;

public class CoverConfig extends BaseProfileConfig {

    public CoverConfig(Context context) {
        super(context);
    }
}
