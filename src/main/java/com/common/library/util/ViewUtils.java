/*
 * Stateless helpers for money text, phone masking, unit conversion, keyboard and drawable setup,
 * the app version, and saving a picture to the gallery. Helpers that take no context read
 * BaseApp.application.
 */
package com.common.library.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.common.library.BaseApp;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ViewUtils {
    /** Money text with two decimals. */
    public static String format(double value) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below, gives
        // "2.67", not "2.68".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** An amount typed with a decimal point, cut to at most two decimals. */
    public static String getNewValue(String value) {
        int point = value.indexOf('.');
        // Truncates, never rounds: in "12.3456" the point is at 2 and the length 7 is over 5, so
        // it becomes "12.34"; "12.3" and "12" are unchanged. value must not be null.
        return point >= 0 && value.length() > point + 3 ? value.substring(0, point + 3) : value;
    }

    /** A phone number with its middle four digits hidden. */
    public static String eryPhone(String phone) {
        // null or anything shorter than 11 characters is returned as is. "13812345678" becomes
        // "138****5678", and any characters past the eleventh are kept.
        if (phone == null || phone.length() < 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is done.
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void setDrawableLeft(Drawable drawable, TextView textView) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size; the other three sides are cleared.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public static void setDrawableRight(Drawable drawable, TextView textView) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /** The installed app's version name. */
    public static String getVersionName() {
        try {
            // Requires BaseApp.application to be set.
            return BaseApp.application.getPackageManager()
                    .getPackageInfo(BaseApp.application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Adds the bitmap to the gallery as a PNG (Pictures) and toasts the outcome. */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from API level Q; on older versions MediaStore chooses the
            // location.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        boolean saved = false;
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // Counts as saved only when the stream opened and compress reported success;
                    // PNG ignores the quality value.
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            saved = false;
        }
        // A null URI, a failed compress or any exception all end in the failure toast.
        ToastUtils.show(saved ? "保存成功" : "保存失败");
    }
}
