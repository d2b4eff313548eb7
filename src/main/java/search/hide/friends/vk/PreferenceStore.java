package search.hide.friends.vk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PreferenceStore {
    private final SharedPreferences preferences;

    PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    String get(String key) {
        return preferences.getString(key, "");
    }

    void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
