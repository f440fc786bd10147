/*
 * Loads the font.ttf asset on first use and then shares that one Typeface; the synchronized
 * getInstance stops concurrent first calls from loading it twice, and only the first caller's
 * context is used.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontsHelper {

    private Typeface fontMain;
    private static FontsHelper sInstance;

    private FontsHelper(Context context) {
        fontMain = Typeface.createFromAsset(context.getAssets(), "font.ttf");
    }

    public static synchronized FontsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontsHelper(context);
        }
        return sInstance;
    }

    public Typeface getFontMain() {
        return fontMain;
    }
}
