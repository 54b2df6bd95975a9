/*
 * Reads the stored branding JSON from the app's private settings file and gives null when it is
 * absent or can't be parsed.
 */
package co.ixvefen;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * The store's branding texts and icons (keys such as txt_13, img_7), as the store settings left
 * them in the app's settings under "teks_icon".
 */
public class BrandUtls {
    public static JSONObject getTeksnIcon(Activity activity) {
        try {
            return new JSONObject(activity.getSharedPreferences(GueUtils.PREFS, Context.MODE_PRIVATE).getString("teks_icon", ""));
        } catch (Exception e) {
            // Every parse failure ends here, so callers must check for null.
            return null;
        }
    }
}
