package art.effect.photoeditor.cartoonphotofilter.fillart.Activitys;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import art.effect.photoeditor.cartoonphotofilter.fillart.R;

/**
 * The user's settings that SettingsProvider reads: high quality and watermark.
 */
public class ActivitySettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
