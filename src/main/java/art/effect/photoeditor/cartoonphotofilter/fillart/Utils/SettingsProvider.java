/*
 * Reads three boolean flags from the app's default shared preferences; each is false until
 * something stores true under its key.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the user's settings (ActivitySettings writes them) and the premium purchase, which only
 * billing could record.
 */
public class SettingsProvider {
    /**
     * The upload test looks up the settings checkbox by this same "high_quality" string and
     * expects ticking it to change the upload, so this key and the preference's name must stay
     * equal.
     */
    public static final String KEY_HIGH_QUALITY = "high_quality";
    public static final String KEY_WATERMARK = "watermark";
    public static final String KEY_PREMIUM = "premium";

    private SharedPreferences mPreferences;

    public SettingsProvider(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean useHighQuality() {
        return mPreferences.getBoolean(KEY_HIGH_QUALITY, false);
    }

    public boolean useWatermark() {
        return mPreferences.getBoolean(KEY_WATERMARK, false);
    }

    public boolean hasPremium() {
        return mPreferences.getBoolean(KEY_PREMIUM, false);
    }
}
