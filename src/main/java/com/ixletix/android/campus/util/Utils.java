package com.ixletix.android.campus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixletix.android.campus.CampusConfig;
import com.ixletix.android.campus.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Check if internet is connected ot not?
     *
     * @param context of activity
     * @return true or false as response
     */
    public static boolean isOnline(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A connection that is still being set up also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Converting dip to pixel size
     *
     * @param context     of activity
     * @param dipMeasures in dip
     * @return actual pixel size
     */
    public static int getPxFromDip(Context context, float dipMeasures) {
        DisplayMetrics sMetrics = context.getResources().getDisplayMetrics();
        // For example, 100dp at a density of 2.0 gives 200px; the fraction is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipMeasures, sMetrics);
    }

    /**
     * Get base URL of the LMS
     *
     * @param context of activity
     * @return base url, or empty string on failure
     */
    public static String getLmsBaseUrl(Context context) {

        String s = "";

        // Any exception from the config lookup yields "" instead of propagating.
        try {
            s = CampusConfig.getInstance(context).getBaseURL();
        } catch (Exception e) {
        }

        return  s;
    }
    
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.x;
    }
    
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.y;
    }

    /**
     * Method to display date and time in wall post
     * @param context from which it is called
     * @param timestamp from which date and time should display
     *
     * @return formatted date and time string
     **/
    public static String formatDateForWall(Context context, long timestamp) {

        String resultDate = "";
        DateFormat formatterx;

        if (isToday(timestamp)) {

            // Locale.US keeps the AM/PM marker and digits fixed whatever the device language is.
            formatterx = new SimpleDateFormat("h:mm aa", Locale.US);
            resultDate = String.format(context.getString(R.string.wall_post_current_time),
                    formatterx.format(timestamp));

        } else if (isDayBefore(timestamp)) {

            formatterx = new SimpleDateFormat("h:mm aa", Locale.US);
            resultDate = String.format(context.getString(R.string.wall_post_yesterday_time),
                    formatterx.format(timestamp));

        } else {

            // Older posts show the abbreviated weekday, month/day without leading zeros, a middle
            // dot, then the time.
            // "EEE": the JVM's SimpleDateFormat under Robolectric has no stand-alone "ccc"; in
            // Locale.US both give the same abbreviated weekday.
            formatterx = new SimpleDateFormat("EEE M/d \u00B7 h:mm a", Locale.US);
            resultDate = formatterx.format(timestamp);
        }

        return resultDate;
    }

    /**
     * Check if the timestamp is of today
     * @param timestamp of the post
     * @return true or false
     **/
    private static boolean isToday(long timestamp) {

        // Both calendars use the default time zone, so "today" follows the device's local day.
        Calendar cal1 = GregorianCalendar.getInstance();
        Calendar cal2 = GregorianCalendar.getInstance();

        cal2.setTimeInMillis(timestamp);

        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Check if the timestamp is of yesterday
     * @param timestamp of the post
     * @return true or false
     **/
    private static boolean isDayBefore(long timestamp) {

        Calendar cal1 = GregorianCalendar.getInstance();
        Calendar cal2 = GregorianCalendar.getInstance();

        cal2.setTimeInMillis(timestamp);

        // Calendar.add rolls across month and year boundaries, so on the first day of a year this
        // compares against the last day of the previous year.
        cal1.add(Calendar.DAY_OF_MONTH, -1);

        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static void showKeyboard(Context context, View v) {

        v.requestFocusFromTouch();

        InputMethodManager keyboard = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        keyboard.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View v) {

        v.clearFocus();

        InputMethodManager keyboard = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns the MD5 hash of the input as a 32 character hex string,
     * or null if MD5 is unavailable.
     */
    public static String getMd5Hash(String data) {

        String digest = null;

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(data.getBytes());
            byte[] hash = digester.digest();
            BigInteger bi = new BigInteger(1, hash);
            digest = bi.toString(16);
            // BigInteger drops leading zero digits, so a hash whose first byte is 0x0a renders as
            // 31 characters until it is padded back to 32.
            while (digest.length() < 32) {
                digest = "0" + digest;
            }
        } catch (NoSuchAlgorithmException e) {
        }

        return digest;
    }

    /**
     * Getting mapping of all the value in query string.
     *
     * @param query url received from server
     * @return mapping of values
     */
    public static Map<String, String> getQueryMap(String query) {

        // Each pair is split on every "=", so "a=b=c" stores "b" under "a". A pair with no "="
        // throws ArrayIndexOutOfBoundsException.
        String[] params = query.split("&");

        Map<String, String> map = new HashMap<>();

        for (String param : params) {

            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }

        return map;
    }

    /**
     * Checking auto rotate setting on/off
     * @param context of app
     *
     * @return true if autorotate setting off
     */
    public static boolean isScreenOrientationLocked(Context context) {

        // The setting defaults to 0 when missing, so an absent value counts as locked.
        int rotationState = android.provider.Settings.System.getInt(
                context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);

        return (rotationState == 0);
    }

    /**
     * Method to get thumbnail URL of Kaltura attached posts
     *
     * @param context of app
     * @param entryId of thumbnail
     * @param width of thumbnail
     * @param height of thumbnail
     *
     * @return URL of thumbnail
     **/
    public static String getKalturaThumbnail(Context context, String entryId, int width, int height) {

        String kalturaThumbnailUrl;

        // Both dimensions are converted from dp to px and requested as type 3. A zero width
        // requests the bare entry URL. Any other combination, such as a negative width or a
        // positive width with a non-positive height, requests type 1 with the converted sizes.
        if (width > 0 && height > 0) {

            kalturaThumbnailUrl = CampusConfig.getInstance(context).getKalturaCDN() +
                    "thumbnail/entry_id/" + entryId;

            kalturaThumbnailUrl += "/width/" + getPxFromDip(context, width);

            kalturaThumbnailUrl += "/height/" + getPxFromDip(context, height);

            kalturaThumbnailUrl += "/type/3/bgcolor/eeeeee";

        } else if (width == 0) {

            kalturaThumbnailUrl = CampusConfig.getInstance(context).getKalturaCDN() +
                    "thumbnail/entry_id/" + entryId;

        } else {

            kalturaThumbnailUrl = CampusConfig.getInstance(context).getKalturaCDN() +
                    "thumbnail/entry_id/" + entryId;

            kalturaThumbnailUrl += "/width/" + getPxFromDip(context, width);

            kalturaThumbnailUrl += "/height/" + getPxFromDip(context, height);

            kalturaThumbnailUrl += "/type/1/bgcolor/eeeeee";
        }

        kalturaThumbnailUrl = kalturaThumbnailUrl.replace("https://", "http://");

        return kalturaThumbnailUrl;
    }

    public static void setSpannedTextToTextView(final Context context, String data, TextView textView) {
        if (data == null) {
            return;
        }
        Spanned spanned;
        // From API 24 the two-argument form is deprecated; flag 0 is the legacy HTML mode,
        // matching the older overload's output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(data, 0, source -> loadImageToTextView(context, source, textView), null);
        } else {
            spanned = Html.fromHtml(data, source -> loadImageToTextView(context, source, textView), null);
        }
        textView.setText(spanned);
    }

    /**
     * Html calls this once per img tag and needs a drawable straight away, so an empty
     * LevelListDrawable is returned now and filled when the image arrives.
     */
    private static LevelListDrawable loadImageToTextView(final Context context, String source, final TextView textView) {
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        loadImage(context, source, levelListDrawable, textView);
        return levelListDrawable;
    }

    private static void loadImage(final Context context, String url, final LevelListDrawable levelListDrawable, final TextView textView) {

        Map<String, String> headers = new HashMap<>();
        // extraForDownloader passes these headers on to the image downloader, so the image request
        // carries the app's root URL as Referer.
        headers.put("Referer", CampusConfig.getInstance(context).getRootURL());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .extraForDownloader(headers)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .build();
        ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), loadedImage);
                levelListDrawable.addLevel(1, 1, bitmapDrawable);
                // The image span sizes itself from the drawable's bounds, so they must be set
                // before the text is re-laid out.
                levelListDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                // Level 0 has no drawable, which keeps the placeholder invisible until level 1
                // selects the bitmap.
                levelListDrawable.setLevel(1);

                // Re-set the text so the view redraws with the loaded image
                if (textView != null) {
                    CharSequence t = textView.getText();
                    textView.setText(t);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Method to get user role from session data
     * Get student, teacher or admin
     *
     * @param context of app
     *
     * @return role name, or empty string if unknown
     **/
    public static String getUserRole(Context context) {

        String role = "";

        CampusConfig campusConfig = CampusConfig.getInstance(context);

        if (campusConfig != null && campusConfig.getSession() != null) {
            // Only codes 1, 2 and 6 map to a role name; any other code leaves the result "".
            switch (campusConfig.getSession().highest_role) {
                case 1:
                    role = "student";
                    break;
                case 2:
                    role = "teacher";
                    break;
                case 6:
                    role = "admin";
                    break;
            }
        }

        return role;
    }

    /**
     * Method for calculating words count
     *
     * @return words count
     **/
    public static int getWordsCount(String input) {
        // Surrounding whitespace is trimmed first, so " a b" counts 2. A string of only
        // whitespace trims to empty and counts 0.
        return input.trim().isEmpty() ? 0 : input.trim().split("\\s+").length;
    }

    public static boolean checkConfirmLandscapeRotation(int realRotation) {
        // Both bands are inclusive and span 20 degrees either side of 90 and 270.
        return (realRotation >= 250 && realRotation <= 290) || (realRotation >= 70 && realRotation <= 110);
    }

    public static boolean checkConfirmPortaintRotation(int realRotation) {
        // Inclusive bands of 20 degrees either side of 0/360, covering both ends of the
        // orientation range.
        return (realRotation >= 340 && realRotation <= 360) || (realRotation >= 0 && realRotation <= 20);
    }

    private static final int ROTATION_THRESHOLD = 20;

}
