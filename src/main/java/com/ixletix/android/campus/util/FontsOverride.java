package com.ixletix.android.campus.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the framework's default typefaces (Typeface.SERIF, SANS_SERIF, MONOSPACE,
 * DEFAULT...) with an asset font, so every view using that family gets the app font.
 */
public final class FontsOverride {
    private static final String TAG = "FontsOverride";

    private FontsOverride() {
    }

    /**
     * @param staticTypefaceFieldName name of the static Typeface field to replace, e.g. "SERIF".
     * @param fontAssetName           font file in the assets, e.g. "proxima_nova_regular.ttf".
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface regular = FontHelper.getTypeface(context, fontAssetName);
        if (regular != null) {
            replaceFont(staticTypefaceFieldName, regular);
        }
    }

    private static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Log.e(TAG, "Could not replace typeface " + staticTypefaceFieldName, e);
        }
    }
}
