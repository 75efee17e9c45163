package com.ixletix.android.campus.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies fonts from the app's assets. Each asset font is loaded once and kept for the process.
 */
public class FontHelper {
    private static final String TAG = "FontHelper";

    private static final String FONT_REGULAR = "proxima_nova_regular.ttf";
    private static final String FONT_BOLD = "proxima_nova_bold.ttf";

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private FontHelper() {
    }

    /**
     * @return the typeface of the asset font, or null if the asset cannot be loaded.
     */
    public static Typeface getTypeface(Context context, String assetFont) {
        if (context == null || TextUtils.isEmpty(assetFont)) {
            return null;
        }
        synchronized (sTypefaces) {
            if (sTypefaces.containsKey(assetFont)) {
                return sTypefaces.get(assetFont);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetFont);
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not load font " + assetFont, e);
            }
            // A missing asset is remembered too, so it is not looked up again.
            sTypefaces.put(assetFont, typeface);
            return typeface;
        }
    }

    /**
     * Sets the asset font on the view, keeping its current style (bold, italic).
     */
    public static void setCustomFont(TextView textView, String assetFont, Context context) {
        if (textView == null) {
            return;
        }
        Typeface typeface = getTypeface(context, assetFont);
        if (typeface != null) {
            Typeface current = textView.getTypeface();
            textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }

    /**
     * Gives the view the app font that matches its style: the bold font for bold text, the regular
     * font otherwise. Italic is kept. Does nothing in the layout editor.
     */
    public static void applyAppFont(TextView textView) {
        if (textView == null || textView.isInEditMode()) {
            return;
        }
        Typeface current = textView.getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        boolean bold = (style & Typeface.BOLD) != 0;
        Typeface typeface = getTypeface(textView.getContext(), bold ? FONT_BOLD : FONT_REGULAR);
        if (typeface != null) {
            // The bold font is bold already, so only italic is left to apply.
            textView.setTypeface(typeface, bold ? style & ~Typeface.BOLD : style);
        }
    }

    public static void setCustomFont(Paint paint, String assetFont, Context context) {
        if (paint == null) {
            return;
        }
        Typeface typeface = getTypeface(context, assetFont);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
