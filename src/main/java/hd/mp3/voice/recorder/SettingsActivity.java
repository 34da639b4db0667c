/*
 * Builds the screen from the preferences XML; values chosen there land in the default
 * SharedPreferences, where the tests read them back.
 */
package hd.mp3.voice.recorder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the recording settings of R.xml.pref_main.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);
    }
}
