/*
 * Builds log tags: with no parts it returns just Tauri, and parts "a", "b" give Tauri/a/b.
 */
package com.cyretra.wallet;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {

        public static String buildTag(String... parts) {
            if (parts.length == 0) {
                return "Tauri";
            }
            return "Tauri" + "/" + TextUtils.join("/", parts);
        }
    }
}
